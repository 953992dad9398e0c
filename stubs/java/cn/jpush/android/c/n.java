/*
 * Stand-in for the JPush SDK's helper cn.jpush.android.c.n (the JPush Android SDK is served by no
 * registry). Only the members DownloadTask uses: fetching a page as text.
 */
package cn.jpush.android.c;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class n {

	/** The page at url as UTF-8 text, trying up to tries times with timeoutMs per connect/read; null when every try failed. */
	public static String a(String url, int tries, long timeoutMs) {
		for (int i = 0; i < tries; i++) {
			try {
				URLConnection conn = new URL(url).openConnection();
				conn.setConnectTimeout((int) timeoutMs);
				conn.setReadTimeout((int) timeoutMs);
				try (InputStream in = conn.getInputStream()) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (IOException e) {
				Log.w("JPush", "fetch failed: " + url, e);
			}
		}
		return null;
	}

	/** True when a(url, ...) fetched nothing. */
	public static boolean a(String content) {
		return content == null || content.length() == 0;
	}
}
