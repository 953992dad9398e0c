/*
 * Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (xUtils is served by no registry).
 * Hands the work on to the FinalBitmap stand-in: same loading image, failed image and download.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

public class BitmapUtils {

	private final FinalBitmap finalBitmap;

	public BitmapUtils(Context context) {
		finalBitmap = FinalBitmap.create(context);
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		finalBitmap.configLoadingImage(resId);
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		finalBitmap.configLoadfailImage(resId);
		return this;
	}

	public void display(ImageView container, String uri) {
		finalBitmap.display(container, uri);
	}
}
