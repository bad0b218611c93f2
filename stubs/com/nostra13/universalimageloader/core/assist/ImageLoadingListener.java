/*
 * Stand-in for Universal Image Loader's ImageLoadingListener (com.nostra13.universalimageloader), the
 * changed copy that the app calls, with onLoadingProgress. Called on the main thread.
 */
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.view.View;

/** Hears the steps of one image load, on the main thread. */
public interface ImageLoadingListener {

	void onLoadingStarted(String imageUri, View view);

	/** Download progress: the whole size in bytes (0 when unknown) and the bytes read so far. */
	void onLoadingProgress(long totalSize, long downloadedSize);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/** loadedImage is null when the URI was empty. */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/** The view was given another URI, or its task was cancelled, before the image came. */
	void onLoadingCancelled(String imageUri, View view);
}
