/*
 * Receives a loaded head bitmap for a url, plus a gray-display flag.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;

public interface ProfileHeadImageCacheCallback {
	void refresh(String url, boolean isToGray, Bitmap bitmap);
}
