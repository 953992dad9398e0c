package com.syrovio.paint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A page of GalleryViewPager. The image is never zoomed, so it always touches both side edges
 * and the pager may always scroll.
 */
public class TouchImageView extends ImageView {
	/**
	 * Both flags start true and nothing here changes them.
	 */
	public boolean onLeftSide = true;
	public boolean onRightSide = true;

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean pagerCanScroll() {
		// Always true, so the pager is never blocked by this page.
		return true;
	}
}
