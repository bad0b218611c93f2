/*
 * Stand-in for Universal Image Loader's DisplayImageOptions (com.nostra13.universalimageloader), the
 * changed copy that the app calls, with a disc cache of its own (Builder.discCache) and showThumbImage.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/** How images are shown and cached: placeholders, caches, decoding, display. Built with {@link Builder}. */
public final class DisplayImageOptions {

	final int stubImage;
	final int imageForEmptyUri;
	final int imageOnFail;
	final boolean resetViewBeforeLoading;
	final boolean cacheInMemory;
	final boolean cacheOnDisc;
	final DiscCacheAware discCache;
	final boolean showThumbImage;
	final ImageScaleType imageScaleType;
	final Bitmap.Config bitmapConfig;
	final BitmapProcessor postProcessor;
	final BitmapDisplayer displayer;

	private DisplayImageOptions(Builder b) {
		stubImage = b.stubImage;
		imageForEmptyUri = b.imageForEmptyUri;
		imageOnFail = b.imageOnFail;
		resetViewBeforeLoading = b.resetViewBeforeLoading;
		cacheInMemory = b.cacheInMemory;
		cacheOnDisc = b.cacheOnDisc;
		discCache = b.discCache;
		showThumbImage = b.showThumbImage;
		imageScaleType = b.imageScaleType;
		bitmapConfig = b.bitmapConfig;
		postProcessor = b.postProcessor;
		displayer = b.displayer;
	}

	/**
	 * Only the displayer has a getter; the other settings are read as package fields, where the
	 * library gives each its own getter.
	 */
	public BitmapDisplayer getDisplayer() {
		return displayer;
	}

	/** Builds {@link DisplayImageOptions}; a resource id of 0 means no placeholder. */
	public static class Builder {
		private int stubImage;
		private int imageForEmptyUri;
		private int imageOnFail;
		private boolean resetViewBeforeLoading;
		private boolean cacheInMemory;
		private boolean cacheOnDisc;
		private DiscCacheAware discCache;
		private boolean showThumbImage;
		private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		private BitmapProcessor postProcessor;
		/**
		 * No displayer is set by default, so getDisplayer gives null unless one is given; the
		 * library's Builder starts with a simple displayer.
		 */
		private BitmapDisplayer displayer;

		/** The image shown while loading. */
		public Builder showStubImage(int stubImageRes) {
			stubImage = stubImageRes;
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			imageForEmptyUri = imageRes;
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			imageOnFail = imageRes;
			return this;
		}

		/** Clears the view before loading when no stub image is given. */
		public Builder resetViewBeforeLoading() {
			resetViewBeforeLoading = true;
			return this;
		}

		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		public Builder cacheOnDisc() {
			cacheOnDisc = true;
			return this;
		}

		/** The disc cache of these options, instead of the loader's own. */
		public Builder discCache(DiscCacheAware discCache) {
			this.discCache = discCache;
			return this;
		}

		/** While the full image loads, show its cached thumbnail (given to displayImage) in the view. */
		public Builder showThumbImage(boolean showThumbImage) {
			this.showThumbImage = showThumbImage;
			return this;
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		/** Changes each decoded bitmap before it is cached in memory and shown. */
		public Builder postProcessor(BitmapProcessor postProcessor) {
			this.postProcessor = postProcessor;
			return this;
		}

		public Builder displayer(BitmapDisplayer displayer) {
			this.displayer = displayer;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
