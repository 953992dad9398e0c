/*
 * Stand-in for the JPush SDK's helper cn.jpush.android.c.ac (the JPush Android SDK is served by no
 * registry). Only the member ServiceTask uses.
 */
package cn.jpush.android.c;

public final class ac {

	/** True when s is null or empty. */
	public static boolean a(String s) {
		return s == null || s.length() == 0;
	}
}
