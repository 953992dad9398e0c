/*
 * Collects a name, a wish text and one of three background types, checks them on the send tap and
 * posts them to the bless-wall endpoint. The radio listener keeps typeBless current, the send
 * click copies the two fields into blessName and blessContent, and sendBless reads all three.
 * isSending blocks a second send until the request answers. A reply with "success" true sets
 * BlessWallActivity.isRefresh and then closes the screen.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.view.ProcessLoading;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BlessWallSendActivity extends Activity {

	private TextView tvTitle;
	private TextView tvBack;
	private TextView tvForward;
	private EditText etContent;
	private EditText etName;

	private RadioGroup rGroup;
	private RadioButton rbtnType1;
	private RadioButton rbtnType2;
	private RadioButton rbtnType3;

	// 祝福内容
	private String blessContent;
	// 祝福姓名
	private String blessName;
	// 祝福底图类型 1、2、3
	private String typeBless = "1";
	/**
	 * Created once in findViews with its sending title. It is shown when a request starts and
	 * hidden by both callbacks.
	 */
	protected ProcessLoading processLoading;
	/**
	 * True from a validated send tap until the request succeeds or fails. While it is true,
	 * further taps on send do nothing.
	 */
	private boolean isSending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blesswallsend);

		findViews();
		setListener();

	}

	private void findViews() {
		View includes = findViewById(R.id.include_sendbless);
		tvTitle = (TextView) includes.findViewById(R.id.tv_titletext_title);
		tvTitle.setText("潘多拉");
		tvBack = (TextView) includes.findViewById(R.id.tv_titletext_back);
		tvForward = (TextView) includes.findViewById(R.id.tv_titletext_done);
		tvForward.setText("发送");

		etContent = (EditText) findViewById(R.id.et_sendbless_content);
		etName = (EditText) findViewById(R.id.et_sendbless_name);

		rGroup = (RadioGroup) findViewById(R.id.rgroup_blesssend);
		rbtnType1 = (RadioButton) findViewById(R.id.rbtn_blesssend_type1);
		rbtnType2 = (RadioButton) findViewById(R.id.rbtn_blesssend_type2);
		rbtnType3 = (RadioButton) findViewById(R.id.rbtn_blesssend_type3);
		processLoading = new ProcessLoading(BlessWallSendActivity.this);
		processLoading.setTitle("正在发送...");
		// Maps the checked button to "1", "2" or "3". If the user never changes the selection, the
		// default "1" stays. An id that matches none of the three keeps the previous value.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbtnType1.getId()) {
					typeBless = "1";
				} else if (checkedId == rbtnType2.getId()) {
					typeBless = "2";
				} else if (checkedId == rbtnType3.getId()) {
					typeBless = "3";
				}
			}
		});
	}

	private void setListener() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and only the first failure is shown: empty name, empty
				// content, name over 15 chars, content over 150. For example, a 16-character name
				// with empty content reports the empty content. Lengths are String.length, so they
				// count UTF-16 units.
				if (!isSending) {
					blessName = etName.getText().toString();
					blessContent = etContent.getText().toString();
					if (blessName.equals("")) {
						Toast.makeText(getApplicationContext(), "请填写姓名", Toast.LENGTH_SHORT)
								.show();
					} else if (blessContent.equals("")) {
						Toast.makeText(getApplicationContext(), "请填写愿望^_^",
								Toast.LENGTH_SHORT).show();
					} else if (blessName.length() > 15) {
						Toast.makeText(getApplicationContext(), "姓名超过15个字",
								Toast.LENGTH_SHORT).show();
					} else if (blessContent.length() > 150) {
						Toast.makeText(getApplicationContext(), "内容超过150个字",
								Toast.LENGTH_SHORT).show();
					} else {
						// Set before the call so that a tap arriving while the request runs is
						// ignored.
						isSending = true;
						// 保存
						sendBless();
					}
				}
			}
		});
	}

	/**
	 * Posts uname, content and bg. Only a JSON reply whose "success" is true closes the screen;
	 * any other reply says so, resets the sending state and leaves the input in place.
	 */
	private void sendBless() {
		processLoading.show();

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uname", blessName);
		params.put("content", blessContent);
		params.put("bg", typeBless);

		fh.post(Constants.SendBlessUrl, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					// A reply that is not JSON or has no "success" key throws JSONException. It is
					// printed and told to the user, and the code below still resets the state.
					JSONObject jo = new JSONObject(t.toString());
					if (jo.getBoolean("success")) {
						Toast.makeText(getApplicationContext(), "许愿成功！",
								Toast.LENGTH_SHORT).show();
						// Sets the static flag on BlessWallActivity before this screen closes.
						BlessWallActivity.isRefresh = true;
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "许愿失败！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "许愿失败！",
							Toast.LENGTH_SHORT).show();
				}
				isSending = false;
				processLoading.dismiss();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure resets the state and hides the dialog without a message, so
				// the typed input stays for another try.
				isSending = false;
				processLoading.dismiss();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics tracking: onResume here is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
