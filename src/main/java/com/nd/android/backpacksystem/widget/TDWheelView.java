/*
 * Adds a switch for cyclic scrolling to TDGallery, plus a two-argument setSelection that behaves
 * like the one-argument one.
 */
package com.nd.android.backpacksystem.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A picking wheel: a TDGallery that may turn round without end. */
public class TDWheelView extends TDGallery {

	public TDWheelView(Context context) {
		super(context);
	}

	public TDWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollCycle(boolean scrollCycle) {
		// wrap reads the flag on every layout, so a relayout is needed for the strip to show or
		// hide wrapped rows.
		mScrollCycle = scrollCycle;
		requestLayout();
	}

	/** Selects position; the wheel has no motion to show, so animate only names the caller's wish. */
	public void setSelection(int position, boolean animate) {
		setSelection(position);
	}
}
