/*
 * Maps row index to minValue + index and formats it with String.format when a format is given,
 * else as a plain decimal. With min 1, max 12 and format "%02d" there are 12 rows, and row 0 reads
 * "01".
 */
package com.nd.android.u.wheel;

import android.content.Context;

/**
 * The numbers from min to max, each shown in the format.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
