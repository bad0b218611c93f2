/*
 * Stand-in for Universal Image Loader's ImageScaleType (com.nostra13.universalimageloader), the changed
 * copy that the app calls: how a decoded image is sized to its view.
 */
package com.nostra13.universalimageloader.core.assist;

/** How an image is sized down to the view that shows it. */
public enum ImageScaleType {
	/** Sub-sampled by a power of 2 while it stays at least the view's size. */
	IN_SAMPLE_POWER_OF_2,
	/** Sub-sampled, then scaled down to fit the view's size exactly. */
	EXACTLY
}
