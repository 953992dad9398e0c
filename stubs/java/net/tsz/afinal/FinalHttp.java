/*
 * Stand-in for afinal's net.tsz.afinal.FinalHttp (afinal is served by no registry).
 * Sends the request with HttpURLConnection on a background thread and hands the answer to the
 * callback on the main thread: the body (UTF-8) to onSuccess; an HTTP status >= 400 or an
 * exception to onFailure(t, status or 0, message).
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

	private static final int TIMEOUT = 15000;
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/** GET with the params in the query string. */
	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		String query = params.getParamString();
		if (query.length() > 0) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		send(url, null, callBack);
	}

	/** POST, urlencoded or (when the params hold a File) multipart. */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send(url, params, callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void send(final String url, final AjaxParams body, final AjaxCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", body.getContentType());
					try (OutputStream out = conn.getOutputStream()) {
						body.writeBody(out);
					}
				}
				final int status = conn.getResponseCode();
				if (status >= 400) {
					final String msg = conn.getResponseMessage();
					conn.disconnect();
					main.post(() -> callBack.onFailure(new IOException("HTTP " + status + " " + msg), status, msg));
					return;
				}
				final String text;
				try (InputStream in = conn.getInputStream()) {
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				conn.disconnect();
				main.post(() -> callBack.onSuccess((T) text));
			} catch (final Exception e) {
				main.post(() -> callBack.onFailure(e, 0, e.getMessage()));
			}
		});
	}
}
