/*
 * Stand-in for the JPush SDK's cn.jpush.android.service.ServiceInterface (the JPush Android SDK is
 * served by no registry). Plain stand-in: the message reports DownloadTask and ServiceTask make are
 * logged; there is no push service to send them to.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.util.Log;

public class ServiceInterface {

	private static final String TAG = "ServiceInterface";

	public static void a(String msgId, int code, Context context) {
		Log.d(TAG, "report " + msgId + " " + code);
	}

	public static void a(String msgId, int code, String detail, Context context) {
		Log.d(TAG, "report " + msgId + " " + code + " " + detail);
	}
}
