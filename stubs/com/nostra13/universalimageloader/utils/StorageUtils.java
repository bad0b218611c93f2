/*
 * Stand-in for Universal Image Loader's StorageUtils (com.nostra13.universalimageloader), the changed
 * copy that the app calls: only the members that it calls.
 */
package com.nostra13.universalimageloader.utils;

import android.content.Context;

import java.io.File;

/** Cache folders of the image loader. */
public final class StorageUtils {

	private StorageUtils() {
	}

	/** The app's cache folder: the external one where it can be had, else the internal one. */
	static File getCacheDirectory(Context context) {
		File dir = null;
		try {
			// Universal Image Loader uses the external folder only while storage is mounted; this
			// stub never checks.
			dir = context.getExternalCacheDir();
		} catch (RuntimeException e) {
			dir = null;
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir;
	}

	/** A sub-folder of the app's cache folder, made when missing. */
	public static File getIndividualCacheDirectory(Context context, String cacheDir) {
		File dir = new File(getCacheDirectory(context), cacheDir);
		if (!dir.exists() && !dir.mkdirs()) {
			dir = getCacheDirectory(context);
		}
		return dir;
	}
}
