/*
 * Stand-in for Universal Image Loader's SimpleImageLoadingListener (com.nostra13.universalimageloader),
 * the changed copy that the app calls: a listener that does nothing, to override in part.
 */
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.view.View;

/** An {@link ImageLoadingListener} whose steps do nothing. */
public class SimpleImageLoadingListener implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingProgress(long totalSize, long downloadedSize) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
