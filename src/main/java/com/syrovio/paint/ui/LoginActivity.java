/*
 * Both the login form and the register dialog send through submit. submit refuses empty fields and
 * any new request while one is running; doPost then posts the form with FinalHttp. On success the
 * user and session go into Constants, and the name and password are saved to the "user"
 * preferences before goOn closes the screen. The cancel text also reaches goOn, but without
 * logging in.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面, also the register dialog. With the "logo" extra (from the start) it goes on to the
 * tabs; without it (from the person tab) it returns there.
 */
public class LoginActivity extends Activity {
	private EditText etName;
	private EditText etPasswd;
	private Dialog registerDialog;
	/**
	 * Set when a post starts and cleared in either callback, so repeated taps cannot send a second
	 * request.
	 */
	private boolean isBusy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		etName = (EditText) findViewById(R.id.user_name);
		etPasswd = (EditText) findViewById(R.id.user_passwd);

		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login passes a null nickname, which is how submit tells it from registering.
				submit(Constants.UserLoginUrl, etName.getText().toString(), etPasswd.getText().toString(), null);
			}
		});

		findViewById(R.id.tv_login_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel takes the same route as a successful login but stores nothing.
				goOn();
			}
		});

		findViewById(R.id.tv_login_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegister();
			}
		});
	}

	/**
	 * 注册: username, nickname and password; a new user is logged in at once.
	 */
	private void showRegister() {
		// Every tap builds a new dialog; the field holds the latest, which goOn dismisses.
		registerDialog = new Dialog(this, R.style.CustomDialog);
		registerDialog.setContentView(R.layout.activity_register);
		final EditText etPhone = (EditText) registerDialog.findViewById(R.id.et_register_phone);
		final EditText etNick = (EditText) registerDialog.findViewById(R.id.et_register_nick);
		final EditText etRegPasswd = (EditText) registerDialog.findViewById(R.id.et_register_passwd);
		registerDialog.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone field is sent as the username. The nickname is passed non-null even
				// when empty, so the register request always includes it.
				submit(Constants.UserRegisterUrl, etPhone.getText().toString(), etRegPasswd.getText().toString(),
						etNick.getText().toString());
			}
		});
		registerDialog.show();
	}

	/**
	 * Sends the name and password (and, when registering, the nickname) unless one of the two is
	 * empty or a request is running.
	 */
	private void submit(String url, String name, String passwd, String nickname) {
		// The empty check comes before the busy check, so empty fields warn even during a request.
		// A busy tap with both fields filled does nothing and shows no message.
		if (name.equals("") || passwd.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入用户名和密码", Toast.LENGTH_SHORT).show();
		} else if (!isBusy) {
			AjaxParams params = new AjaxParams();
			params.put("username", name);
			params.put("password", passwd);
			if (nickname != null) {
				params.put("nickname", nickname);
			}
			doPost(url, params, name, passwd);
		}
	}

	/**
	 * Login and register answer alike: code "1" with uinfo and sessionid; "01" the name is taken.
	 */
	private void doPost(String url, AjaxParams params, final String name, final String passwd) {
		// Set before posting, so any tap that arrives during the request is ignored by submit.
		isBusy = true;
		new FinalHttp().post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Cleared before parsing, so an answer that throws below still lets the user try
				// again.
				isBusy = false;
				try {
					JSONObject jobg = new JSONObject(t);
					// A code of "1" logs in and "01" warns that the name is taken. Any other code,
					// say "0", shows the wrong-name-or-password message. A missing code key throws
					// into the catch, so nothing is shown at all.
					if (jobg.getString("code").equals("1")) {
						Constants.mUser = JsonParser.ParserUser(jobg.getString("uinfo"));
						Constants.mSession = jobg.getString("sessionid");
						Constants.isRefreUser = true;
						// 保存用户名和密码, read by LogoActivity on the next start
						SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
						// The name typed in is saved under the key userId, next to the password.
						editor.putString("userId", name);
						editor.putString("password", passwd);
						// commit writes synchronously, so both values are stored before goOn
						// finishes the activity.
						editor.commit();
						goOn();
					} else if (jobg.getString("code").equals("01")) {
						Toast.makeText(getApplicationContext(), "用户名已存在", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				isBusy = false;
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void goOn() {
		if (registerDialog != null) {
			registerDialog.dismiss();
		}
		// Without the logo extra the default 0 applies, and the activity only finishes, returning
		// to the screen beneath it.
		if (getIntent().getIntExtra("logo", 0) == 1) {
			startActivity(new Intent(this, MainTabActivity.class));
		}
		finish();
	}
}
