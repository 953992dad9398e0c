/*
 * Splash screen that fades the logo in over 1.5 seconds and then routes the user when the fade
 * ends. A first launch goes to the guide. A later launch with no saved user id or password goes to
 * login. Saved credentials are posted to the login URL: success opens the main tabs, and any other
 * outcome falls back to login. While the fade runs, push is initialised and a stored temporary
 * address may replace Constants.RootUrl. A successful login fills the shared Constants.mUser and
 * Constants.mSession, which the other screens send with their requests.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.syrovio.paint.R;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始界面,判断是否进入new features/main interface/guide interface
 */

public class LogoActivity extends InstrumentedActivity {
	/**
	 * Loaded from the "first_pref" preferences in goNextActivity. It defaults to true, so a fresh
	 * install counts as a first run.
	 */
	private boolean isFirstIn = false;
	private ImageView imgLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_logo);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		//设置动画
		AlphaAnimation alphaAnim=new AlphaAnimation(0.3f,1f);
		// Opacity rises from 0.3 to 1 over 1500 ms. The listener below starts navigation only when
		// this fade ends, so the logo stays on screen for that long before any screen change.
		alphaAnim.setDuration(1500);
		imgLogo.startAnimation(alphaAnim);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// 判断程序是否第一次运行
				goNextActivity();
			}
		});
		// 初始化极光推送
		initJpush();
		
		// 检测是否使用临时ip
		SharedPreferences pref = getSharedPreferences("temporaryip", MODE_PRIVATE);
		// "none" marks that no override is stored; any other stored value becomes the root address
		// used by later requests.
		String temporaryIp = pref.getString("ip", "none");
		if (!temporaryIp.equals("none")) {
			Constants.RootUrl = temporaryIp;
		}
	}

	private void initUmeng() {
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		MobclickAgent.setDebugMode(true);
		UmengUpdateAgent.update(this);
	}

	/**
	 * 初始化极光推送
	 * 
	 */
	private void initJpush() {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	/**
	 * 判断程序是否第一次运行
	 */
	private void goNextActivity() {
		SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
		// On a first run the flag is set to false and committed before leaving for the guide, so
		// later launches skip the guide.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			// 不是第一次运行，判断是否登录过
			goHome();
		} else {
			// 是第一次运行
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isFirstIn", false);
			editor.commit();
			goGuide();
		}
	}

	/**
	 * 跳转到主界面
	 */
	private void goHome() {
		// 判断是否登录过
		SharedPreferences userSaved = getSharedPreferences("user", MODE_PRIVATE);
		// Both values default to empty. If either is empty, LoginActivity opens with the extra
		// "logo" set to 1 instead of an automatic login.
		String userId = userSaved.getString("userId", "");
		String passWord = userSaved.getString("password", "");
		if (userId.equals("") || passWord.equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("logo", 1);
			startActivity(intent);
			finish();
		} else {
			doLogin(userId, passWord);
		}
	}
	
	/**
	 * 跳转到引导界面
	 */
	private void goGuide() {
		Intent intent = new Intent(this, UserGuideActivity.class);
		startActivity(intent);
		finish();
	}

	/*
	 * 验证用户名和密码
	 */
	private void doLogin(String userName, String userPasswd) {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("username", userName);
		params.put("password", userPasswd);
		// Posts the stored user name and password as "username" and "password". The outcome
		// decides between the main tabs and the login screen.
		finalHttp.post(Constants.UserLoginUrl, params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jobg = new JSONObject(t);
							// Only a "code" of "1" counts as success; any other code sends the
							// user to LoginActivity, the same as a network failure.
							if (jobg.getString("code").equals("1")) {
								Constants.mUser = JsonParser.ParserUser(jobg.getString("uinfo"));
								// Kept in Constants so later screens can send it as their
								// "sessionid" parameter.
								Constants.mSession = jobg.getString("sessionid");
								Intent intent = new Intent(LogoActivity.this,
										MainTabActivity.class);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(LogoActivity.this,
										LoginActivity.class);
								intent.putExtra("logo", 1);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response is passed to onFailure, so it also ends on the
							// login screen instead of leaving the splash open.
							onFailure(e, 0, e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Intent intent = new Intent(LogoActivity.this,
								LoginActivity.class);
						intent.putExtra("logo", 1);
						startActivity(intent);
						finish();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 推送
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 推送
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

}
