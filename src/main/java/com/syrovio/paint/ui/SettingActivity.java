/*
 * Settings screen with three rows: profile, feedback and logout. The profile row opens
 * LoginActivity when Constants.mUser is null and SelfInfoActivity otherwise. Logout clears the
 * saved credentials and the in-memory session and sets Constants.isRefreUser, so the person tab
 * reloads on its next refresh. It then returns RESULT_OK to the caller.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.utils.Constants;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置: edit profile, feedback, log out. TabPerson starts it for a result, so the host refreshes
 * the person page when it closes.
 */
public class SettingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		View titleLayout = findViewById(R.id.include_setting_title);
		((TextView) titleLayout.findViewById(R.id.tv_titlecommon)).setText("设置");
		titleLayout.findViewById(R.id.img_titlecommon_forward).setVisibility(View.GONE);
		titleLayout.findViewById(R.id.img_titlecommon_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.rlayout_setting_selfinfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check runs on every click, so after logging in elsewhere the same row leads
				// to the profile.
				if (Constants.mUser == null) {
					startActivity(new Intent(SettingActivity.this, LoginActivity.class));
				} else {
					startActivity(new Intent(SettingActivity.this, SelfInfoActivity.class));
				}
			}
		});

		findViewById(R.id.rlayout_setting_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
			}
		});

		findViewById(R.id.rlayout_setting_quit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出登录: forget the saved login and the session
				SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
				editor.remove("userId");
				editor.remove("password");
				// commit writes synchronously before the screen finishes, so the two keys are
				// already gone when the "user" preferences are next read.
				editor.commit();
				Constants.mUser = null;
				Constants.mSession = null;
				// Read by MainTabActivity.refreshPerson, which then calls resetUser on the person
				// tab.
				Constants.isRefreUser = true;
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
