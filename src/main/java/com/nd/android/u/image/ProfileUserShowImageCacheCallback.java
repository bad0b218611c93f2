/*
 * Receives a loaded user-show bitmap together with the url it came from.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;

public interface ProfileUserShowImageCacheCallback {
	void refresh(String url, Bitmap bitmap);
}
