/*
 * Turns a dp value into whole pixels using the display density.
 */
package com.nd.android.u.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class DisplayUtil {
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 11dp at density
		// 1.5 gives 16.5 + 0.5, which is 17.
		return (int) (dipValue * scale + 0.5f);
	}
}
