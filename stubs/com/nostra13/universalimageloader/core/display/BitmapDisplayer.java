/*
 * Stand-in for Universal Image Loader's BitmapDisplayer (com.nostra13.universalimageloader), the changed
 * copy that the app calls: puts a loaded bitmap into its view.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Shows a loaded bitmap in an ImageView, perhaps changed; returns what it shows. */
public interface BitmapDisplayer {

	Bitmap display(Bitmap bitmap, ImageView imageView);
}
