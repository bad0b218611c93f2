package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 调色盘：一排色相色块，下面一排深浅，点中后把颜色交给 OnColorChangedListener
 */
public class UniversalColorView extends View {
	public interface OnColorChangedListener {
		void colorChanged(Object object, int color_type, int color);
	}

	/** 回调中的 color_type：调色盘取的颜色 */
	public static final int COLOR_TYPE_PALETTE = 0;
	private static final int COLUMNS = 12;
	private static final int HEIGHT = 240;

	private final OnColorChangedListener mListener;
	private final Paint mPaint = new Paint();
	private int mCurrentColor;

	public UniversalColorView(Context context, OnColorChangedListener listener, int color) {
		super(context);
		mListener = listener;
		mCurrentColor = color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), HEIGHT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getWidth() / COLUMNS;
		float rowHeight = getHeight() / 3f;
		for (int row = 0; row < 3; row++) {
			for (int i = 0; i < COLUMNS; i++) {
				mPaint.setColor(colorAt(row, i));
				canvas.drawRect(i * cell, row * rowHeight, (i + 1) * cell, (row + 1) * rowHeight, mPaint);
			}
		}
		mPaint.setColor(mCurrentColor);
		canvas.drawRect(0, getHeight() - 8, getWidth(), getHeight(), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			int column = Math.min(COLUMNS - 1, Math.max(0, (int) (event.getX() * COLUMNS / getWidth())));
			int row = Math.min(2, Math.max(0, (int) (event.getY() * 3 / getHeight())));
			mCurrentColor = colorAt(row, column);
			invalidate();
			if (mListener != null) {
				mListener.colorChanged(this, COLOR_TYPE_PALETTE, mCurrentColor);
			}
		}
		return true;
	}

	/**
	 * 第 0 行纯色，第 1 行浅色，第 2 行深色；最后一列为灰阶
	 */
	private static int colorAt(int row, int column) {
		float[] values = { 0.5f, 0.75f, 0.25f };
		if (column == COLUMNS - 1) {
			int v = (int) (255 * values[row]);
			return Color.rgb(v, v, v);
		}
		float hue = 360f * column / (COLUMNS - 1);
		return row == 1 ? Color.HSVToColor(new float[] { hue, 0.4f, 1f })
				: Color.HSVToColor(new float[] { hue, 1f, row == 0 ? 1f : 0.5f });
	}
}
