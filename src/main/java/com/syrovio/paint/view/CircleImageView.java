/*
 * An ImageView drawn inside a circle. onDraw clips the normal image drawing to a circle centred in
 * the view, then strokes a ring on top when border_width is positive.
 */
package com.syrovio.paint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syrovio.paint.R;

/**
 * 圆形的ImageView：图片裁成内切圆，外圈画border_width宽、border_color色的边框。
 */
public class CircleImageView extends ImageView {
	private final Path clipPath = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius comes from the shorter side, so a non-square view still gets a circle. For
		// example, a 100×80 view gives centre (50,40) and radius 40.
		float radius = Math.min(cx, cy);
		clipPath.reset();
		// The clip is inset by the full border width so the image ends where the ring begins; with
		// width 4 and radius 40, the image circle has radius 36.
		clipPath.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
		// save and restore confine the clip to the image drawing, so the ring drawn afterwards is
		// not clipped away.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// A stroke is centred on its path, so radius minus half the width places the ring
			// between 36 and 40 in the example above (drawn at 38).
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
