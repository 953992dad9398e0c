/*
 * Stand-in for the JPush SDK's helper cn.jpush.android.c.k (the JPush Android SDK is served by no
 * registry). Only the members DownloadTask and the d stand-in use: a message's folder under the
 * app's files dir.
 */
package cn.jpush.android.c;

import android.content.Context;

import java.io.File;

public final class k {

	/** files/push/<msgId>/ (made if missing), ending with a separator. */
	public static String a(Context context, String msgId) {
		return folder(new File(context.getFilesDir(), "push"), msgId);
	}

	/** files/push/rich/<msgId>/ for a page kept with its resource files. */
	public static String b(Context context, String msgId) {
		return folder(new File(context.getFilesDir(), "push" + File.separator + "rich"), msgId);
	}

	private static String folder(File parent, String msgId) {
		File dir = new File(parent, msgId);
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
}
