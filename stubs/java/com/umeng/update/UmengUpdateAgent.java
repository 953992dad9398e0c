/*
 * Stand-in for Umeng's com.umeng.update.UmengUpdateAgent (the Umeng SDK is served by no
 * registry). Plain stand-in: settings are logged and the update check finds no update.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	public static void setUpdateCheckConfig(boolean check) {
		Log.d(TAG, "setUpdateCheckConfig " + check);
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
	}

	public static void update(Context context) {
		Log.d(TAG, "update: no update");
	}
}
