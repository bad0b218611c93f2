/*
 * Keeps group files under a "teamfile" folder in AndroidFileContext's cache root, which
 * prepareCacheDirectory creates on demand. copy swallows its errors after logging, so callers
 * learn of a failure only from the missing dst.
 */
package com.nd.teamfile.util;

import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The cache folder of the group files, and copying into it. */
public class FileUtil {
	private static final String CACHE_DIR = "teamfile";

	public File prepareCacheDirectory(AndroidFileContext fileContext) {
		File dir = new File(fileContext.getCacheRoot(), CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Copies src to dst; a failed copy leaves no usable dst and is only logged. */
	public void copy(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			// FileOutputStream truncates an existing dst, so a copy always replaces it.
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			Log.e("FileUtil", "copy " + src + ": " + e.getMessage());
			dst.delete();
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}

	/** True when the cache folder's storage has room for size more bytes. */
	public boolean checkStorage(AndroidFileContext fileContext, long size) {
		// Goes through prepareCacheDirectory, so the folder exists afterwards; the test is strict,
		// so a size equal to the free bytes returns false.
		StatFs stat = new StatFs(prepareCacheDirectory(fileContext).getPath());
		return stat.getAvailableBytes() > size;
	}
}
