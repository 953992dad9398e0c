package com.syrovio.paint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when a scroll runs into the bottom or the top edge.
 */
public class MyScrollView extends ScrollView {
	private OnOverScrollPullListener onOverScrollPullListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnOverScrollPullLintener(OnOverScrollPullListener listener) {
		onOverScrollPullListener = listener;
	}

	/**
	 * clampedY is set when the scroll was stopped by an edge: the bottom when scrollY is past 0,
	 * otherwise the top.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Called only when a scroll is clamped at an edge and a listener is set. It can fire
		// repeatedly while a pull continues at that edge.
		if (clampedY && onOverScrollPullListener != null) {
			// At the top scrollY is 0, so false means the top edge.
			onOverScrollPullListener.onOverScrollPullListener(scrollY > 0);
		}
	}

	public interface OnOverScrollPullListener {
		void onOverScrollPullListener(boolean isBottom);
	}
}
