package com.nd.android.u.chat.ui.widge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 涂鸦的一笔：从起点开始的一条路径，由子类决定画笔(颜色笔或橡皮)
 */
public abstract class Action {
	protected final Path mPath = new Path();
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected Action(float x, float y, int size, int color) {
		mPath.moveTo(x, y);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(size);
		mPaint.setColor(color);
	}

	public void draw(Canvas canvas) {
		canvas.drawPath(mPath, mPaint);
	}

	public void quadTo(float x1, float y1, float x2, float y2) {
		mPath.quadTo(x1, y1, x2, y2);
	}

	public void lineTo(float x, float y) {
		mPath.lineTo(x, y);
	}
}
