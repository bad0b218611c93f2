/*
 * Stand-in for Universal Image Loader's UnlimitedDiscCache (com.nostra13.universalimageloader), the
 * changed copy that the app calls: a disc cache with no size limit.
 */
package com.nostra13.universalimageloader.cache.disc.impl;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Keeps each image in a file named by the MD5 of its URI, in one folder, with no limit. */
public class UnlimitedDiscCache implements DiscCacheAware {

	protected final File cacheDir;

	public UnlimitedDiscCache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	@Override
	public void put(String key, File file) {
	}

	@Override
	public File get(String key) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return new File(cacheDir, fileName(key));
	}

	/** The file name of an URI in the cache. */
	private static String fileName(String key) {
		try {
			// Files are named by MD5 here; the library's constructor without a name generator
			// names them by the URI's hash code.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(key.hashCode());
		}
	}
}
