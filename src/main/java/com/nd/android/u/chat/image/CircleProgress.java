/*
 * Draws on every invalidate from setMainProgress: a full gray ring, then a blue arc that starts at
 * the top and runs clockwise, then the number in the middle, all fitted to the shorter side.
 */
package com.nd.android.u.chat.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度：灰色底环上按百分比画蓝色圆弧，中间显示百分数
 */
public class CircleProgress extends View {
	private static final float STROKE = 6f;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(STROKE);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(24f);
	}

	/**
	 * @param progress 0~100
	 */
	public void setMainProgress(int progress) {
		// Clamped so the sweep stays within one turn: 150 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The inset equals the stroke width and the stroke straddles the oval, so the ring stays
		// inside the square measured from the top-left corner.
		mOval.set(STROKE, STROKE, size - STROKE, size - STROKE);
		mRingPaint.setColor(Color.GRAY);
		canvas.drawArc(mOval, 0, 360, false, mRingPaint);
		mRingPaint.setColor(0xFF1E88E5);
		// -90 degrees is the top; progress 25 sweeps 360 * 25 / 100 = 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);
		// Lowering the baseline by a third of the text size roughly centers the digits: size 24
		// moves it down 8 pixels.
		canvas.drawText(mProgress + "%", size / 2, size / 2 + mTextPaint.getTextSize() / 3, mTextPaint);
	}
}
