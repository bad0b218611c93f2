/*
 * Stand-in for Universal Image Loader's ImageLoaderConfiguration (com.nostra13.universalimageloader),
 * the changed copy that the app calls: the loader's context, default disc cache and memory cache size.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.utils.StorageUtils;

/** What {@link ImageLoader#init} is given. */
public final class ImageLoaderConfiguration {

	final Context context;
	/** Used by options that have no disc cache of their own. */
	final DiscCacheAware discCache;
	final int memoryCacheSize;

	private ImageLoaderConfiguration(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.discCache = new UnlimitedDiscCache(StorageUtils.getIndividualCacheDirectory(this.context, "uil-images"));
		this.memoryCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
	}

	/** A configuration with a disc cache in the app's cache folder and an eighth of the heap for memory. */
	public static ImageLoaderConfiguration createDefault(Context context) {
		return new ImageLoaderConfiguration(context);
	}
}
