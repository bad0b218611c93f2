/*
 * Draws a fixed grey track ring and a red arc over it. setMax and setProgress store their values
 * and invalidate, so onDraw computes the arc from both values on every draw.
 */
package com.nd.android.backpacksystem.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise from the top as the progress goes from 0 to max. */
public class CircularSeekBar extends View {
	private int mMax = 100;
	private int mProgress;
	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircularSeekBar(Context context) {
		this(context, null);
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is 4 dp for both paints, turned into pixels with the display density.
		float stroke = 4 * context.getResources().getDisplayMetrics().density;
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(stroke);
		mTrackPaint.setColor(Color.LTGRAY);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		mProgressPaint.setColor(Color.rgb(0xE0, 0x40, 0x40));
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mTrackPaint.getStrokeWidth() / 2;
		// Inset by half the stroke, so the ring's outer edge touches the view bounds instead of
		// being clipped.
		mOval.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawOval(mOval, mTrackPaint);
		// With max at 0 or below only the track is drawn, which also avoids dividing by zero.
		if (mMax > 0) {
			// Progress above max is capped to a full circle; for example 25 of 100 sweeps 90
			// degrees, and 150 of 100 sweeps 360.
			float sweep = 360f * Math.min(mProgress, mMax) / mMax;
			// -90 degrees starts the arc at the top, and the positive sweep runs clockwise.
			canvas.drawArc(mOval, -90, sweep, false, mProgressPaint);
		}
	}
}
