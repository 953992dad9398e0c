/*
 * Keeps a ViewPager and the TouchImageView on its current page from competing for horizontal
 * drags. Each touch or intercept call measures the finger's displacement from the last
 * ACTION_DOWN. The pager acts only if the image allows paging, or if the image sits against an
 * edge and the drag heads toward the neighbouring page. mCurrentView is shared state and must
 * point at the visible page's image before touches arrive.
 */
package com.syrovio.paint.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 用于兼容ViewPage和TouchView的滑动冲突
 *
 */
public class GalleryViewPager extends ViewPager {
	/**
	 * Start point of the gesture, set on ACTION_DOWN and read on every later move or release.
	 */
	PointF last;
	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 按下时记录起点，抬起或移动时返回相对起点的位移
	private float[] handleMotionEvent(MotionEvent event) {
		float[] result = null;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			PointF curr = new PointF(event.getX(0), event.getY(0));
			result = new float[] { curr.x - last.x, curr.y - last.y };
			break;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// The pager receives every ACTION_UP, whatever the checks below decide.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onTouchEvent(event);
		}
		float[] r = handleMotionEvent(event);
		// Example: the image is at its right edge and the finger is dragged 30 px left, so r[0] =
		// -30 and the pager gets the move and can page forward; dragging right instead keeps the
		// event for the image.
		if (mCurrentView.pagerCanScroll()) {
			result = super.onTouchEvent(event);
		} else if (r != null && mCurrentView.onRightSide && r[0] < 0) {
			result = super.onTouchEvent(event);
		} else if (r != null && mCurrentView.onLeftSide && r[0] > 0) {
			result = super.onTouchEvent(event);
		} else if (r == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			result = super.onTouchEvent(event);
		}
		return result;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		// Same routing as onTouchEvent, but any exception thrown here is printed and yields false,
		// so the pager does not intercept.
		try {
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				super.onInterceptTouchEvent(event);
			}
			float[] r = handleMotionEvent(event);
			if (mCurrentView.pagerCanScroll()) {
				result = super.onInterceptTouchEvent(event);
			} else if (r != null && mCurrentView.onRightSide && r[0] < 0) {
				result = super.onInterceptTouchEvent(event);
			} else if (r != null && mCurrentView.onLeftSide && r[0] > 0) {
				result = super.onInterceptTouchEvent(event);
			} else if (r == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
				result = super.onInterceptTouchEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
