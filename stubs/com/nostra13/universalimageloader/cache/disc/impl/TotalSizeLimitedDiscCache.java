/*
 * Stand-in for Universal Image Loader's TotalSizeLimitedDiscCache (com.nostra13.universalimageloader),
 * the changed copy that the app calls: a disc cache that drops its oldest files past a total size.
 */
package com.nostra13.universalimageloader.cache.disc.impl;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/** Like {@link UnlimitedDiscCache}, but after each put the oldest files go until the folder fits in maxSize bytes. */
public class TotalSizeLimitedDiscCache extends UnlimitedDiscCache {

	private final int maxSize;

	public TotalSizeLimitedDiscCache(File cacheDir, int maxCacheSize) {
		super(cacheDir);
		this.maxSize = maxCacheSize;
	}

	@Override
	public synchronized void put(String key, File file) {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= maxSize) {
			return;
		}
		// Oldest means written earliest, as get never touches a file here; the library's limited
		// caches restamp a file's time on each get.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			if (total <= maxSize) {
				break;
			}
			if (f.equals(file)) {
				continue;
			}
			long len = f.length();
			if (f.delete()) {
				total -= len;
			}
		}
	}
}
