/*
 * Stand-in for the JPush SDK's helper cn.jpush.android.c.a (the JPush Android SDK is served by no
 * registry). Only the member DownloadTask uses.
 */
package cn.jpush.android.c;

import android.content.Context;

public final class a {

	/** The detail DownloadTask reports with a page that could not be downloaded. */
	public static String b(Context context, String url) {
		return "download failed: " + url;
	}
}
