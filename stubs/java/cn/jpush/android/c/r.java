/*
 * Stand-in for the JPush SDK's helper cn.jpush.android.c.r (the JPush Android SDK is served by no
 * registry). Only the member DownloadTask calls when a download gives up; the stand-in logs it.
 */
package cn.jpush.android.c;

import android.util.Log;

public final class r {

	public static void b() {
		Log.d("JPush", "download task ended without the page");
	}
}
