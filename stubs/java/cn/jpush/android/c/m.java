/*
 * Stand-in for the JPush SDK's helper cn.jpush.android.c.m (the JPush Android SDK is served by no
 * registry). Only the member DownloadTask uses.
 */
package cn.jpush.android.c;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class m {

	/** Writes content to path in UTF-8; false when it could not. */
	public static boolean a(String path, String content, Context context) {
		try {
			Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			Log.w("JPush", "write failed: " + path, e);
			return false;
		}
	}
}
