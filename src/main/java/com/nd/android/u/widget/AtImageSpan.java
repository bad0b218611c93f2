/*
 * Marks @-mention image spans with their own ImageSpan subtype, passing drawable, source and
 * alignment through unchanged.
 */
package com.nd.android.u.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class AtImageSpan extends ImageSpan {

	public AtImageSpan(Drawable b, String source, int verticalAlignment) {
		super(b, source, verticalAlignment);
	}
}
