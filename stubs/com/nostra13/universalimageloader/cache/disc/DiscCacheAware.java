/*
 * Stand-in for Universal Image Loader's DiscCacheAware (com.nostra13.universalimageloader), the changed
 * copy that the app calls: a disc cache of image files by URI.
 */
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;

/** A disc cache: each image URI has one file. */
public interface DiscCacheAware {

	/** Records that the file of this URI has been written. */
	void put(String key, File file);

	/** The file of this URI; it may not exist yet. */
	File get(String key);
}
