/*
 * Draws a row of page-indicator dots over the bottom of a bound View, with each enum constant
 * supplying its own drawing style. draw asks the Indicator for the bound View, selected position,
 * count and spacing, loads a normal and a selected drawable, and places one per index. Spot first
 * paints a translucent white strip 30dp tall and right-aligns the dots; SchoolSpot draws only the
 * dots, centered. Both add the view's scrollX so the dots follow the visible area, and both read
 * MainTabActivity.mContext for dp conversion.
 */
package com.syrovio.paint.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.syrovio.paint.R;
import com.syrovio.paint.ui.MainTabActivity;

/**
 * 指示器效果
 *
 */
public enum IndicatorBar {
	/**
	 * 小点样式
	 */
	Spot {
		@Override
		public void draw(Indicator indicator, Canvas canvas) {

			Paint paint = new Paint();
			View bindView = indicator.getBindView();

			paint.setColor(Color.WHITE);
			// Alpha 100 of 255 makes the strip roughly 40% opaque white.
			paint.setAlpha(100); // 背景色半透明

			// 绘制半透明背景色 getBackgroundBounds(bindView)
			canvas.drawRect(getBackgroundBounds(bindView), paint);

			paint.setAlpha(255); // 取消透明，绘制实体部分

			int currentIndex = indicator.getIndicatorPosition(); // 当前选中项
			int numIndicator = indicator.getIndicatorCount();// View数目
			int space = indicator.getHrizontalSpace(); // 指示器间隔
			Drawable dImark = bindView.getResources().getDrawable(
					R.drawable.common_admark);
			Drawable dImark_pre = bindView.getResources().getDrawable(
					R.drawable.common_admark_pre);
			// Centered start: for view width 720, dot width 20, space 10 and 3 dots the bar is 80
			// wide, so left is scrollX + 320.
			int left = bindView.getScrollX()
                    + ((bindView.getMeasuredWidth() - calculateIndicatorBarWidth(
                    dImark, space, numIndicator)) >> 1);

            // Half the gap between the 30dp strip and the selected dot's height, so the dots sit
            // vertically centered in the strip.
            int r_bottm = (Misc.dip2px(30, MainTabActivity.mContext) - dImark_pre
                    .getIntrinsicHeight()) / 2;
			for (int i = 0; i < numIndicator; i++) {
				Drawable d = (i == currentIndex) ? dImark_pre : dImark;
				// Adding half the view width minus half the bar width and 10dp right-aligns the
				// row: in the 720/80 example the first dot starts at 640 - 10dp and the last ends
				// at 720 - 10dp.
				d.setBounds(
						left
								+ (d.getIntrinsicWidth() + indicator
										.getHrizontalSpace())
								* i
								+ bindView.getMeasuredWidth()
								/ 2
								- calculateIndicatorBarWidth(dImark,
										space, numIndicator) / 2 - Misc.dip2px(10, MainTabActivity.mContext),
						bindView.getMeasuredHeight() - d.getIntrinsicHeight()
                                - r_bottm//存在着上下的不同边距
                        ,
						left
								+ (d.getIntrinsicWidth() + indicator
										.getHrizontalSpace())
								* i
								+ d.getIntrinsicWidth()
								+ bindView.getMeasuredWidth()
								/ 2
								- calculateIndicatorBarWidth(dImark,
										space, numIndicator) / 2
								- Misc.dip2px(10, MainTabActivity.mContext),
						bindView.getMeasuredHeight() - r_bottm//存在着上下的不同边距
                );
				d.draw(canvas);
			}
		}

		// n dot widths plus n - 1 gaps, taken from the unselected drawable; with zero dots it
		// returns -space and the loop draws nothing.
		private int calculateIndicatorBarWidth(Drawable dImark,
				int hrizontalSpace, int numIndicator) {
			int itemWidth = dImark.getIntrinsicWidth();
			return itemWidth * numIndicator + (numIndicator - 1)
					* hrizontalSpace;
		}

		// Spans the visible width at the current scroll offset and the bottom 30dp of the view.
		private Rect getBackgroundBounds(View bindView) {
			return new Rect(bindView.getScrollX(),
					bindView.getMeasuredHeight()
							- Misc.dip2px(30, MainTabActivity.mContext),
					bindView.getScrollX()
							+ bindView.getMeasuredWidth(),
					bindView.getMeasuredHeight());
		}

	},

	/**
	 * 学校区样式
	 */
	SchoolSpot {
		@Override
		public void draw(Indicator indicator, Canvas canvas) {
			View bindView = indicator.getBindView();
			int currentIndex = indicator.getIndicatorPosition(); // 当前选中项
			int numIndicator = indicator.getIndicatorCount();// Indicator数目
			int space = indicator.getHrizontalSpace(); // 指示器间隔
			Drawable dImark = bindView.getResources().getDrawable(
					R.drawable.common_admark);
			Drawable dImark_pre = bindView.getResources().getDrawable(
					R.drawable.common_admark_pre);
			int left = bindView.getScrollX()
					+ ((bindView.getMeasuredWidth() - calculateIndicatorBarWidth(
							dImark, space, numIndicator)) >> 1);
			int r_bottm = (Misc.dip2px(30, MainTabActivity.mContext) - dImark_pre
					.getIntrinsicHeight()) / 2;
			for (int i = 0; i < numIndicator; i++) {
				Drawable d = (i == currentIndex) ? dImark_pre : dImark;
				d.setBounds(
						left
								+ (d.getIntrinsicWidth() + indicator
										.getHrizontalSpace())
								* i,
						bindView.getMeasuredHeight() - d.getIntrinsicHeight()
								- r_bottm,
						left
								+ (d.getIntrinsicWidth() + indicator
										.getHrizontalSpace())
								* i
								+ d.getIntrinsicWidth(),
						bindView.getMeasuredHeight() - r_bottm);
				d.draw(canvas);
			}

		}

		private int calculateIndicatorBarWidth(Drawable dImark,
				int hrizontalSpace, int numIndicator) {
			int itemWidth = dImark.getIntrinsicWidth();
			return itemWidth * numIndicator + (numIndicator - 1)
					* hrizontalSpace;
		}
	};

	public abstract void draw(Indicator indicator, Canvas canvas);

}
