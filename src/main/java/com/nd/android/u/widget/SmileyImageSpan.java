/*
 * An ImageSpan subtype that adds only its own class, passing drawable, source and alignment
 * through unchanged.
 */
package com.nd.android.u.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class SmileyImageSpan extends ImageSpan {

	public SmileyImageSpan(Drawable b, String source, int verticalAlignment) {
		super(b, source, verticalAlignment);
	}
}
