package com.nd.teamfile.util;

import android.os.StatFs;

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

	public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/** True when the cache folder's storage has room for size more bytes. */
	public boolean checkStorage(AndroidFileContext fileContext, long size) {
		StatFs stat = new StatFs(prepareCacheDirectory(fileContext).getPath());
		return stat.getAvailableBytes() > size;
	}
}
