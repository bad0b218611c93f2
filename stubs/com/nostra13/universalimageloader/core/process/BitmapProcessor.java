/*
 * Stand-in for Universal Image Loader's BitmapProcessor (com.nostra13.universalimageloader), the changed
 * copy that the app calls: changes a decoded bitmap before it is cached and shown.
 */
package com.nostra13.universalimageloader.core.process;

import android.graphics.Bitmap;

/** Changes a decoded bitmap, on the loading thread; it is given the URI that it came from. */
public interface BitmapProcessor {

	Bitmap process(Bitmap bitmap, String imageUri);
}
