/*
 * An ImageView that clips its drawing to a circle centred in the view, with a radius of half the
 * shorter side, so a non-square view shows a centred circle with the rest left blank.
 */
package com.evvenex.u.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(商家图标)
 */
public class RoundImageView extends ImageView {
	private Path mPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Before the first layout there is no size, and nothing is drawn.
		if (width == 0 || height == 0) {
			return;
		}
		// 以控件中心为圆心,短边的一半为半径裁剪
		mPath.reset();
		// A 100 x 60 view gives a circle of radius 30 centred at (50, 30).
		mPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f,
				Path.Direction.CW);
		// The clip sits between save and restoreToCount, so it only affects this view's own image
		// drawing.
		int count = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
	}
}
