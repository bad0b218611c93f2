/*
 * Wraps a Context to give out the app's cache root; FileUtil builds its teamfile folder under it.
 */
package com.nd.teamfile.util;

import android.content.Context;

import java.io.File;

/** The storage places of the app that the file helpers work in. */
public class AndroidFileContext {
	private Context mContext;

	public AndroidFileContext(Context context) {
		mContext = context;
	}

	/** The external cache of the app, so other apps can open the files; the internal one without it. */
	public File getCacheRoot() {
		File dir = mContext.getExternalCacheDir();
		// getExternalCacheDir returns null when shared storage is not available.
		return dir != null ? dir : mContext.getCacheDir();
	}
}
