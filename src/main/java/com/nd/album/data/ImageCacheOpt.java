/*
 * Lazily builds and keeps the image-loader display options and the first-display listener for
 * album images. Both option sets write to the same per-app "album" disc cache directory with a 64
 * MB cap (64 × 1024 × 1024 = 67,108,864 bytes), each through its own TotalSizeLimitedDiscCache
 * instance. The Context is used only by the first call that builds each set. Later calls return
 * the stored object and ignore their argument.
 */
package com.nd.album.data;

import android.content.Context;

import com.common.AnimateFirstDisplayListener;
import com.nd.album.R;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 图片Cache操作类
 * 
 */
public class ImageCacheOpt {
	private static String ALBUM_DISC_CACHE_DIR = "album";
	private static int DISC_CACHE_SIZE_64MB = 64 * 1024 * 1024;
	private static DisplayImageOptions mAlbumOptions = null;
	private static DisplayImageOptions mAlbumNoCacheOptions = null;
	private static ImageLoadingListener mAnimateFirstListener = null;

	/**
	 * 获取缓存图片Disply手段
	 * 
	 * @param ctx
	 *            Context
	 * @return DisplayImageOptions
	 */
	public static DisplayImageOptions getAlbumCacheOpt(Context ctx) {
		if (mAlbumOptions == null) {
			// Shows card_album_default while loading, for an empty URI and on failure, and caches
			// both in memory and on disc.
			mAlbumOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.card_album_default)
					.showImageForEmptyUri(R.drawable.card_album_default)
					.showImageOnFail(R.drawable.card_album_default)
			        .cacheInMemory().cacheOnDisc()
					.discCache(
							new TotalSizeLimitedDiscCache(StorageUtils
									.getIndividualCacheDirectory(ctx,
											ALBUM_DISC_CACHE_DIR),
									DISC_CACHE_SIZE_64MB)).build();
		}
		return mAlbumOptions;
	}

	/**
	 * 获取不缓存图片Disply手段
	 * 
	 * @param ctx
	 *            Context
	 * @return DisplayImageOptions
	 */
	public static DisplayImageOptions getAlbumNoCacheOpt(Context ctx) {
		if (mAlbumNoCacheOptions == null) {
			// Sets no placeholder images and no memory caching, but still caches on disc and sets
			// showThumbImage to true.
			mAlbumNoCacheOptions = new DisplayImageOptions.Builder()
					.showThumbImage(true)
					.cacheOnDisc()
					.discCache(
							new TotalSizeLimitedDiscCache(StorageUtils
									.getIndividualCacheDirectory(ctx,
											ALBUM_DISC_CACHE_DIR),
									DISC_CACHE_SIZE_64MB)).build();
		}
		return mAlbumNoCacheOptions;
	}

	/**
	 * 获取ImageLoadingListener
	 * 
	 * @return ImageLoadingListener
	 */
	public static ImageLoadingListener getImageLoadingListener() {
		if (mAnimateFirstListener == null) {
			// A single listener instance is handed to every caller.
			mAnimateFirstListener = new AnimateFirstDisplayListener();
		}
		return mAnimateFirstListener;
	}
}
