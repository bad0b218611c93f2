/*
 * Static helpers for the shared-file list: readable sizes and the name part of a path.
 */
package com.nd.teamfile.util;

import java.util.Locale;

public class Util {

	/** A byte count as B, K, M or G with one decimal, e.g. 1536 gives "1.5K". */
	public static String getSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "K", "M", "G" };
		double value = size;
		int unit = -1;
		// Stops at G, so 2^40 bytes gives "1024.0G"; sizes below 1024 returned earlier, so unit is
		// at least 0 here.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f%s", value, units[unit]);
	}

	/** The file name of a path: what follows the last "/". */
	public static String getFilePathName(String path) {
		// A path with no "/" comes back whole, since lastIndexOf gives -1.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
