/*
 * Stand-in for the JPush SDK's message class cn.jpush.android.a.h (the JPush Android SDK is served
 * by no registry). Only the members that DownloadTask and ServiceTask use; the
 * push service is not rebuilt and nothing in the app creates an h or starts those tasks.
 */
package cn.jpush.android.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

final class h {

	/** The message id. */
	String c;
	/** What the message carries. */
	final Content ac_2 = new Content();

	/** True when the page comes with resource files; it is then kept in its own folder (k.b). */
	boolean f() {
		return !ac_2.k.isEmpty();
	}

	/** Called by the tasks once their files are in place; the stand-in has no service to hand on to. */
	static void access$1700(h owner, h next, Context context) {
		Log.d("JPush", "message files ready; no push service to show them");
	}

	static final class Content {
		/** Addresses of the two files ServiceTask fetches, and the paths it saved them at. */
		String b;
		String h_2;
		String l;
		String m;
		/** Whether DownloadTask downloads the page at j before handing on. */
		boolean i;
		String j;
		/** The page's resource files, relative to the page's folder address. */
		final ArrayList<String> k = new ArrayList<String>();
		/** Where DownloadTask saved the page. */
		String n;
	}
}
