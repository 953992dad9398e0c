/*
 * Stand-in for the JPush SDK's helper cn.jpush.android.a.l (the JPush Android SDK is served by no
 * registry). Only the member DownloadTask and ServiceTask use.
 */
package cn.jpush.android.a;

final class l {

	/** True when s is a non-empty http or https address. */
	static boolean a(String s) {
		return s != null && s.matches("(?i)https?://.+");
	}
}
