/*
 * A custom view that draws seven equal bars across its width. The first getLitBars() of them are
 * white and the rest gray, and the view redraws whenever setVolume stores a new clamped level.
 */
package com.common.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loudness of a recording as a row of bars: setVolume takes the recorder's max amplitude
 * (0 to 32767) and lights as many of the bars as it is loud.
 */
public class VolumeView extends View {
	private static final int BARS = 7;
	private static final int MAX_AMPLITUDE = 32767;
	private final Paint onPaint = new Paint();
	private final Paint offPaint = new Paint();
	private int volume;

	public VolumeView(Context context) {
		this(context, null);
	}

	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onPaint.setColor(Color.WHITE);
		offPaint.setColor(Color.GRAY);
	}

	public void setVolume(int volume) {
		// Input outside the range is clamped: 40000 becomes 32767 and -5 becomes 0.
		this.volume = Math.max(0, Math.min(volume, MAX_AMPLITUDE));
		invalidate();
	}

	/** The bars lit: none for silence, all for the loudest. */
	int getLitBars() {
		// Rounds up so any sound lights a bar: 1 gives ceil(0.0002) = 1, 16384 gives ceil(3.5001)
		// = 4, and 32767 gives 7.
		return (int) Math.ceil(volume * (double) BARS / MAX_AMPLITUDE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int lit = getLitBars();
		// The width is cut into 13 equal slots, 7 bars with 6 gaps; bar i starts at slot 2i, so a
		// 130 px view draws 10 px bars at 0, 20, ... 120.
		float w = getWidth() / (float) (BARS * 2 - 1);
		for (int i = 0; i < BARS; i++) {
			float left = i * 2 * w;
			canvas.drawRect(left, 0, left + w, getHeight(), i < lit ? onPaint : offPaint);
		}
	}
}
