/*
 * Stand-in for the JPush SDK's downloader cn.jpush.android.a.d (the JPush Android SDK is served by
 * no registry). Only the members DownloadTask and ServiceTask use: files are fetched with
 * HttpURLConnection into the message's folder (cn.jpush.android.c.k).
 */
package cn.jpush.android.a;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import cn.jpush.android.c.k;

final class d {

	private static final int TIMEOUT = 5000;

	/** Saves url as msgId + suffix in the message's folder: the file's path, or "" when it failed. */
	static String a(String url, String msgId, String suffix, Context context) {
		String path = k.a(context, msgId) + msgId + suffix;
		return save(url, path) ? path : "";
	}

	/** Saves each of names, fetched from baseUrl + name, under the message's folder; false at the first failure. */
	static boolean a(ArrayList<String> names, Context context, String baseUrl, String msgId, boolean rich) {
		String folder = rich ? k.b(context, msgId) : k.a(context, msgId);
		for (String name : names) {
			if (!save(baseUrl + name, folder + name)) {
				return false;
			}
		}
		return true;
	}

	private static boolean save(String url, String path) {
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			File file = new File(path);
			file.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (IOException e) {
			Log.w("JPush", "download failed: " + url, e);
			return false;
		}
	}
}
