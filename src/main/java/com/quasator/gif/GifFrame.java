/*
 * Pairs one decoded bitmap with its display time in milliseconds.
 */
package com.quasator.gif;

import android.graphics.Bitmap;

/**
 * One decoded frame of a GIF and how long it shows, in milliseconds.
 */
public class GifFrame {
	private final Bitmap image;
	/**
	 * Left writable because GifCacheManager sets it once the next frame's delay is known.
	 */
	public int delay;

	public GifFrame(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
	}

	public Bitmap getBitmap() {
		return image;
	}
}
