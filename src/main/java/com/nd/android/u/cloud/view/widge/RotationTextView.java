/*
 * TextView that draws its text turned 30 degrees counter-clockwise about the view's centre, like a
 * stamp.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 斜着显示文字的TextView（印章样式）
 */
public class RotationTextView extends TextView {
	private static final float DEGREES = -30f;

	public RotationTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Rotates about the centre so the text stays in the middle; save and restore keep the
		// rotation from affecting anything drawn after.
		canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
