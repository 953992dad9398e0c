/*
 * Gallery with only the two standard constructors, which let it be declared in layouts; it adds no
 * behaviour of its own.
 */
package com.syrovio.paint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 广告横幅使用的Gallery。
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
