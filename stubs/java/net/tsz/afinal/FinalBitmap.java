/*
 * Stand-in for afinal's net.tsz.afinal.FinalBitmap (afinal is served by no registry).
 * display() shows the loading image, downloads the picture on a background thread, decodes it
 * with BitmapFactory and sets it on the main thread. If the download or the decoding fails the
 * view keeps the loading image, or shows the load-failed image when one is configured.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static final String TAG = "FinalBitmap";
	private static final int TIMEOUT = 15000;
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/** The last uri asked for each view (main thread only), so a recycled list cell gets its own picture. */
	private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();
	private int loadingImage;
	private int loadFailImage;

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	/** Used by the BitmapUtils stand-in (xUtils' configDefaultLoadFailedImage). */
	public FinalBitmap configLoadfailImage(int resId) {
		loadFailImage = resId;
		return this;
	}

	/**
	 * Every call downloads the picture again: afinal's FinalBitmap caches pictures in memory and
	 * on disk, but this stub keeps no cache.
	 */
	public void display(final ImageView imageView, final String uri) {
		imageView.setImageResource(loadingImage);
		requested.put(imageView, uri);
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			Bitmap decoded = null;
			try {
				URLConnection conn = new URL(uri).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				byte[] bytes;
				try (InputStream in = conn.getInputStream()) {
					bytes = in.readAllBytes();
				}
				decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (IOException e) {
				Log.w(TAG, "load failed: " + uri, e);
			}
			final Bitmap bitmap = decoded;
			main.post(() -> {
				if (!uri.equals(requested.get(imageView))) {
					return;
				}
				requested.remove(imageView);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else if (loadFailImage != 0) {
					imageView.setImageResource(loadFailImage);
				}
			});
		});
	}
}
