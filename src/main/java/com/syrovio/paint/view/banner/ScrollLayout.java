/*
 * Abstract looping image banner built from three recycled child views laid side by side (previous,
 * current, next), with the scroll normally resting on the middle one. A swipe, fling or the
 * auto-advance timer animates the Scroller to a neighbour. The child on the far side is then
 * removed, refilled by the adapter with the image two steps ahead and re-added on the other end,
 * while mPosition moves by one and the view jumps back to screen 1 with no visible change. Height
 * is the width times the ratio string held in the view's tag. Subclasses load each image and draw
 * the indicator.
 */
package com.syrovio.paint.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.syrovio.paint.utils.AsyncImage;
import com.syrovio.paint.utils.Indicator;
import com.syrovio.paint.utils.Math2;

/**
 * 循环滑动的图片轮播控件，高度由tag中的高宽比决定。
 */

public abstract class ScrollLayout extends RelativeLayout implements Indicator {

	private final static int MAX_CACHE_SIZE = 3;
	/**
	 * Delay between automatic advances; also used whenever the timer is restarted after a touch,
	 * focus or visibility change.
	 */
	private static final long AUTO_NEXT_MILLISECOND = 6500L;
	private Scroller mScroller;
	private int mTouchSlop;
	/**
	 * Index of the child currently scrolled into view, kept between 0 and the last child by
	 * setToScreen and scrollToScreen.
	 */
	private int mCurScreen;
	private float mLastMotionX;
	private float mLastMotionY;
	private float mStartMotionX;
	private float mStartMotionY;

	/**
	 * Offset from mPosition to the image loaded into a recycled child, since the new far-side
	 * child sits two steps from the current middle; computePosition moves mPosition by only one
	 * step for each.
	 */
	private static final int COMPUTE_TYPE_RIGHT = 2;
	private static final int COMPUTE_TYPE_LEFT = -2;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Fling threshold in px per second, since velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private int mTouchState = TOUCH_STATE_REST;
	private OnViewChangeListener mOnViewChangeListener;

	private ImageAdapter adapter = new ImageAdapter();

	/**
	 * Logical index of the middle image. It grows or shrinks without bound and is reduced by
	 * Math2.computeRemainder against the image count whenever it is used as an index.
	 */
	private int mPosition = 0;

	private boolean isScroll = true;

	public void setIsScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Clears the skip-draw flag, so the framework calls draw() on this ViewGroup and the
		// indicator overlay gets painted.
		setWillNotDraw(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus)
			startAutoNext();
		else
			removeCallbacks(this.autoNext);
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);
		spot(this, canvas);
	}

	@Override
	public View getBindView() {
		return this;
	}

	@Override
	public int getIndicatorPosition() {
		return getMiddleVisibilityPosition();
	}

	@Override
	public int getIndicatorCount() {
		return adapter.getCount();
	}

	@Override
	public String getText() {
		return ((AsyncImage) adapter.getItem(getMiddleVisibilityPosition())).getTitle();
	}

	protected abstract void spot(View v, Canvas canvas);

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int childLeft = 0;
		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// Re-applies the scroll for mCurScreen after each layout. setToScreen calls made before
		// the view had a width scrolled to 0, and this step puts the chosen child in view once
		// sizes are known.
		scrollTo(mCurScreen * getMeasuredWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// The tag must hold a number as a String, or parsing throws. For example, width 640 with
		// "0.453125" gives a height of 290 px, forced EXACTLY on this view and every child.
		int measureHeight = (int) (width * Float.parseFloat((String) this.getTag()));
		int makeMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);

		heightMeasureSpec = makeMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds the scroll to the nearest screen. With width 1000, scrollX 1600 gives 2, a
		// forward page; scrollX 1400 gives 1, so the view springs back to the current child.
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		if (destScreen > mCurScreen)
			postNext();
		else if (destScreen < mCurScreen)
			postPrev();
		else
			snapToScreen(destScreen);
	}

	public void snapToScreen(int whichScreen) {
		if (!isScroll)
			setToScreen(whichScreen);
		else
			scrollToScreen(whichScreen);
	}

	public synchronized void scrollToScreen(int whichScreen) {
		// Clamped to the existing children; mCurScreen is updated when the animation starts, not
		// when it ends.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			// Duration is 0.8 ms per pixel, so a 1000 px move takes 800 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, (int) (Math.abs(delta) * SCROLLING_DURATION));
			mCurScreen = whichScreen;
			invalidate();
		}
	}

	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void setCurScreen(int currentScreen) {
		this.mCurScreen = currentScreen;
	}

	private static final float SCROLLING_DURATION = 0.8f;

	/**
	 * 弹出下一张
	 */
	public void showNext() {
		if (adapter == null || adapter.getCount() <= 0)
			return;
		removeCallbacks(autoNext);

		// Rotates without waiting. The left child is dropped and the view jumps to the old middle,
		// now at index 0. It then animates to the old right child and refills the dropped view
		// with the image two ahead.
		View preView = getChildAt(0);

		removeView(preView);
		setToScreen(0);
		snapToScreen(1);

		addView(adapter.getView(computeLoadPosition(mPosition, COMPUTE_TYPE_RIGHT), preView, this));
		postDelayed(autoNext, AUTO_NEXT_MILLISECOND);

		if (mOnViewChangeListener != null)
			mOnViewChangeListener.OnViewChange(computeValidPosition(mPosition));
	}

	/**
	 * 弹出上一张
	 */
	public void showPrev() {
		if (adapter == null || adapter.getCount() <= 0)
			return;

		removeCallbacks(autoNext);

		// Mirror of showNext. The right child is refilled with the image two behind and inserted
		// at index 0, so jumping to screen 2 keeps the old middle in place before the animation
		// moves left to screen 1.
		View preView = getChildAt(2);
		removeView(preView);
		addView(adapter.getView(computeLoadPosition(mPosition, COMPUTE_TYPE_LEFT), preView, this), 0);
		setToScreen(2);
		snapToScreen(1);
		postDelayed(autoNext, AUTO_NEXT_MILLISECOND);

		if (mOnViewChangeListener != null)
			mOnViewChangeListener.OnViewChange(computeValidPosition(mPosition));
	}

	/**
	 * 滚动到下一张
	 */
	public void postNext() {

		if (adapter == null || adapter.getCount() <= 0)
			return;

		snapToScreen(mCurScreen + 1);

		// Polls the scroller off the UI thread until the animation ends, then rotates the children
		// on the UI thread. The rotation must wait, or removing a child mid-animation would make
		// the scroll jump. The scroller is only touched under this view's lock.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (computeScrollerOffset()) {
					Thread.yield();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
					}
				}
				post(new Runnable() {
					@Override
					public void run() {

						// Reports mPosition + 1 because mPosition only advances inside
						// computeLoadPosition below.
						if (mOnViewChangeListener != null)
							mOnViewChangeListener.OnViewChange(computeValidPosition(mPosition + 1));

						View preView = getChildAt(0);
						removeView(preView);
						addView(adapter.getView(computeLoadPosition(mPosition, COMPUTE_TYPE_RIGHT), preView, ScrollLayout.this));
						setToScreen(1);
					}
				});
			}
		}).start();
	}

	/**
	 * 滚动到上一张
	 */
	public void postPrev() {
		if (adapter == null || adapter.getCount() <= 0)
			return;

		snapToScreen(mCurScreen - 1);

		// Same wait-then-rotate as postNext, mirrored: the right child becomes the new left child,
		// refilled with the image two behind.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (computeScrollerOffset()) {

					Thread.yield();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
					}
				}
				post(new Runnable() {
					@Override
					public void run() {
						if (mOnViewChangeListener != null)
							mOnViewChangeListener.OnViewChange(computeValidPosition(mPosition - 1));

						View preView = getChildAt(2);
						removeView(preView);
						addView(adapter.getView(computeLoadPosition(mPosition, COMPUTE_TYPE_LEFT), preView, ScrollLayout.this), 0);
						setToScreen(1);
					}
				});
			}
		}).start();
	}

	private void computePosition(int type) {
		switch (type) {
		case COMPUTE_TYPE_LEFT:
			mPosition--;
			break;
		case COMPUTE_TYPE_RIGHT:
			mPosition++;
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the image index for a newly recycled child and shifts mPosition by one as a side
	 * effect. For example, mPosition 3 going right asks for 5 before reduction and leaves
	 * mPosition at 4.
	 */
	private int computeLoadPosition(int position, int type) {
		int loadPostion = position + type;
		computePosition(type);
		return Math2.computeRemainder(loadPostion, adapter.getCount());
	}

	private int computeValidPosition(int position) {
		return Math2.computeRemainder(position, adapter.getCount());
	}

	/**
	 * Lets the polling threads advance the Scroller under the same lock as computeScroll and
	 * scrollToScreen.
	 */
	private synchronized boolean computeScrollerOffset() {
		return mScroller.computeScrollOffset();
	}

	@Override
	public synchronized void computeScroll() {
		// Called by the framework while drawing; moves the content along the animation and
		// requests another frame until the Scroller reports that it is finished.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	private VelocityTracker mVelocityTracker;

	// 按下时的坐标
	PointF downP = new PointF();
	// 当前触摸坐标
	PointF curP = new PointF();

	/**
	 * Accumulated absolute x and y movement since the down point, used to decide whether the drag
	 * is mostly vertical.
	 */
	private float xDistance, yDistance, xLast, yLast;

	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		// Keeps the parent from stealing the drag; released below once vertical motion dominates.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		curP.x = event.getX();
		curP.y = event.getY();

		if (canHandleTouch == false) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		// Shifted by the view width so that a touch at the left edge does not read as 0, the value
		// that marks no recorded start point.
		float x = getMeasuredWidth() + event.getX();
		final float y = event.getY();
		Log.e("View", "x=" + x + "action=" + action);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(autoNext);
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = mStartMotionX = x;
			mLastMotionY = mStartMotionY = y;
			downP.x = event.getX();
			downP.y = event.getY();
			// 初始化滑动判断对象
			yDistance = xDistance = 0f;
			xLast = event.getX();
			yLast = event.getY();

			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no start point, as happens when onInterceptTouchEvent takes the gesture
			// mid-drag and no down arrives here, starts the drag from this event.
			if (mStartMotionX == 0.0f || mStartMotionY == 0.0f) {
				removeCallbacks(autoNext);
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastMotionX = mStartMotionX = x;
				mLastMotionY = mStartMotionY = y;
			} else {
				// A finger moving left gives a positive delta, and scrollBy then shows more of the
				// next child.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				mLastMotionY = y;

				final float x1 = event.getX();
				final float y1 = event.getY();
				final float dx = x1 - xLast;
				final float dy = y1 - yLast;
				xDistance += Math.abs(dx);
				yDistance += Math.abs(dy);
				xLast = x1;
				yLast = y1;
				// 纵向滑动为主时交给父控件处理
				if (xDistance < yDistance) {
					// For example, after 5 px sideways and 12 px down, the parent may take over
					// and this view stops scrolling.
					this.getParent().requestDisallowInterceptTouchEvent(false);
					return false;

				}
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			// A release within 10 px of the down point counts as a tap. It still snaps, recycles
			// the tracker and restarts the auto-advance below.
			if (Math.abs(downP.x - curP.x) < 10 && Math.abs(downP.y - curP.y) < 10) {
				onSingleTouch();
			}

			// Velocity is in px per second. A rightward fling over 600 goes back a page and a
			// leftward one goes forward, each only when a child exists on that side; otherwise the
			// nearer screen wins.
			VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0)
				postPrev();
			else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1)
				postNext();
			else
				snapToDestination();
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			postDelayed(autoNext, AUTO_NEXT_MILLISECOND);

			// Zeroed so that a later move without a down re-initialises the drag.
			mStartMotionX = mLastMotionX = 0.0f;
			mStartMotionY = mLastMotionY = 0.0f;
			break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (canHandleTouch == false) {
			return false;
		}

		final int action = ev.getAction();

		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST))
			return true;
		float x = getMeasuredWidth() + ev.getX();

		final float y = ev.getY();

		Log.e("View", "x=" + x);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A down while the Scroller is still animating is intercepted at once, so onTouchEvent
			// can stop the animation.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			// Horizontal travel beyond the system touch slop turns the gesture into a banner drag.
			if (xDiff > mTouchSlop)
				mTouchState = TOUCH_STATE_SCROLLING;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	protected abstract void onload(ImageView imageView, AsyncImage image);

	private Runnable autoNext = new AutoNextTask();

	public void startAutoNext() {
		removeCallbacks(autoNext);
		postDelayed(autoNext, AUTO_NEXT_MILLISECOND);
	}

	public void stopAutoNext() {
		removeCallbacks(autoNext);
	}

	public void updateImages(AsyncImage[] images) {
		// Null or empty input hides the banner and leaves the previous images in the adapter.
		if (images == null || images.length == 0) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		adapter.images = images;
		initCache();
		startAutoNext();
	}

	private void initCache() {
		reset();
		removeAllViews();

		// Children are built as the last image, image 0 and image 1 (reduced by the count). Screen
		// 1 is then shown, so image 0 sits in the middle with a neighbour ready on each side.
		View view = adapter.getView(adapter.getCount() - 1, null, this);
		addView(view);

		for (int i = 0; i < MAX_CACHE_SIZE - 1; i++) {
			view = adapter.getView(computeValidPosition(i), null, this);
			addView(view);
		}

		setToScreen(1);
	}

	private void reset() {
		mPosition = 0;
		mLastMotionX = 0.0f;
		mLastMotionY = 0.0f;
		mTouchState = TOUCH_STATE_REST;

		if (mOnViewChangeListener != null)
			mOnViewChangeListener.OnViewChange(mPosition);

	}

	private class AutoNextTask implements Runnable {
		@Override
		public void run() {
			// An exception from showNext is printed instead of propagating, and the reschedule on
			// the next line is skipped.
			try {
				showNext();
				postDelayed(this, AUTO_NEXT_MILLISECOND);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final class ImageAdapter extends BaseAdapter {

		private AsyncImage[] images = new AsyncImage[0];
		int index = 0;

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return images[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (images.length == 0) {
				return convertView;
			} else {

				// Reuse path: a recycled child keeps its ImageHolder tag, so new views are created
				// only here.
				if (convertView == null) {

					ImageView imageView = obtain(position);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

					ImageHolder holder = new ImageHolder();
					holder.imageView = imageView;
					convertView = imageView;
					convertView.setTag(holder);
				}

				ImageHolder holder = (ImageHolder) convertView.getTag();
				ImageView imageView = holder.imageView;
				if (images[position] != null) {

					AsyncImage image = images[position];

					String url = image.getUrl();

					// Images with an empty raw URL are not loaded, leaving whatever the view last
					// showed.
					if (!TextUtils.isEmpty(url))
						onload(imageView, image);
				}
				return convertView;
			}
		}

		public ImageView obtain(int position) {
			ImageView imageView = new ImageView(getContext());
			// Sized to the banner's current measured size; getView then replaces the FIT_XY scale
			// type set here with CENTER_CROP.
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight()));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}
	}

	public static final class ImageHolder {
		ImageView imageView;
	}

	@Override
	public int getHrizontalSpace() {
		return 14;
	}

	public static long getAutoNextMillisecond() {
		return AUTO_NEXT_MILLISECOND;
	}

	public int getFirstVisibilityPosition() {
		return computeValidPosition(mPosition - 1);
	}

	public int getMiddleVisibilityPosition() {
		return computeValidPosition(mPosition);
	}

	public int getLastVisibilityPosition() {
		return computeValidPosition(mPosition + 1);
	}

	public Runnable getAutoNext() {
		return autoNext;
	}

	/**
	 * 判断索引position对应的视图是否可见
	 * 
	 * @param position
	 *            索引页测序
	 * @return True可见。False不可见
	 */
	public boolean isVisibilityPosition(int position) {
		position = computeValidPosition(position);

		if (position == getLastVisibilityPosition() || position == getMiddleVisibilityPosition() || position == getFirstVisibilityPosition())
			return true;
		else
			return false;
	}

	public ImageAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			removeCallbacks(getAutoNext());
			postDelayed(getAutoNext(), AUTO_NEXT_MILLISECOND);
		} else {
			removeCallbacks(getAutoNext());
		}
	}

	public boolean isCanHandleTouch() {
		return canHandleTouch;
	}

	public void setCanHandleTouch(boolean canHandleTouch) {
		this.canHandleTouch = canHandleTouch;
	}

	/*********** handle touch event **************************************************************/

	private boolean canHandleTouch = true;

	public void onSingleTouch() {
		if (onSingleTouchListener != null)
			onSingleTouchListener.onSingleTouch();
	}

	public static interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	public static interface OnViewChangeListener {
		public void OnViewChange(int position);
	}

	OnSingleTouchListener onSingleTouchListener;

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

}
