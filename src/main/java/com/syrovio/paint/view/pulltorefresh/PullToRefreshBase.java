package com.syrovio.paint.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds a scrolling view and calls its listener when the user pulls past its top or its bottom:
 * a drag that starts with the view at that edge and is released more than the touch slop
 * further toward it (down at the top, up at the bottom). The mode says which edges may refresh.
 * After a call the view is refreshing until onRefreshComplete; no pull fires meanwhile.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Each constant carries whether a pull may refresh at the start edge and at the end edge. No
	 * constant allows the start edge alone.
	 */
	public static enum Mode {
		/** Pull down at the top and pull up at the bottom. */
		BOTH(true, true),
		/** Pull up at the bottom only. */
		PULL_FROM_END(false, true),
		/** Old name of PULL_FROM_END. */
		PULL_UP_TO_REFRESH(false, true);

		private final boolean start;
		private final boolean end;

		Mode(boolean start, boolean end) {
			this.start = start;
			this.end = end;
		}

		boolean permitsPullFromStart() {
			return start;
		}

		boolean permitsPullFromEnd() {
			return end;
		}
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing = false;
	private boolean mScrollingWhileRefreshingEnabled = false;
	private int mTouchSlop;
	private float mDownY;
	private boolean mReadyForPullStart;
	private boolean mReadyForPullEnd;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// The slop is scaled to screen density, so a pull must travel the same physical distance
		// on every device.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context, attrs);
		// The inner view is built from this view's attributes, so it would otherwise take the XML
		// id as well. Without this, findViewById for that id could return the inner view instead
		// of this wrapper.
		mRefreshableView.setId(View.NO_ID);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The inner view, made with this view's XML attributes (divider, numColumns, …).
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * With false (the default) the inner view takes no touches while refreshing.
	 */
	public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	/**
	 * Watches the gesture on its way to the inner view, which still gets every event so it
	 * scrolls as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Events are swallowed before anything else runs. Neither the inner view nor the pull
		// tracking sees them until onRefreshComplete.
		if (mRefreshing && !mScrollingWhileRefreshingEnabled) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Readiness is sampled once, at ACTION_DOWN. A drag that reaches the edge only midway
			// does not count, and the mode gate keeps PULL_FROM_END from ever firing
			// onPullDownToRefresh.
			mReadyForPullStart = mMode.permitsPullFromStart() && isReadyForPullStart();
			mReadyForPullEnd = mMode.permitsPullFromEnd() && isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_UP:
			// Only the down and up positions count; moves in between are ignored. Example: down at
			// y 300 and up at y 100 gives dy -200, a pull up whenever the slop is below 200.
			float dy = ev.getY() - mDownY;
			if (!mRefreshing && mOnRefreshListener != null) {
				// The start edge is checked first. When both edges are ready, as with content
				// shorter than the view, the drag's direction decides which edge refreshes.
				if (mReadyForPullStart && dy > mTouchSlop) {
					// The flag is set before the callback. A listener that calls onRefreshComplete
					// synchronously then leaves the view idle instead of being overwritten.
					mRefreshing = true;
					mOnRefreshListener.onPullDownToRefresh(this);
				} else if (mReadyForPullEnd && -dy > mTouchSlop) {
					mRefreshing = true;
					mOnRefreshListener.onPullUpToRefresh(this);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
