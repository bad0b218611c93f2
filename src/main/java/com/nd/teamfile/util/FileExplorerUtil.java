/*
 * Formatting helpers for file browser rows: a time in the user's date and time formats, and a byte
 * count in binary units.
 */
package com.nd.teamfile.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.Locale;

public class FileExplorerUtil {

	/** A modification time (ms) as the user's date and time formats. */
	public static String formatDateString(Context context, long time) {
		Date date = new Date(time);
		return DateFormat.getDateFormat(context).format(date) + " "
				+ DateFormat.getTimeFormat(context).format(date);
	}

	/**
	 * Thresholds are powers of 1024, printed with one decimal and a US dot: 1536 gives "1.5 KB",
	 * and 1023 gives "1023 B".
	 */
	public static String convertStorage(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		if (size >= gb) {
			return String.format(Locale.US, "%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			return String.format(Locale.US, "%.1f MB", (float) size / mb);
		} else if (size >= kb) {
			return String.format(Locale.US, "%.1f KB", (float) size / kb);
		}
		return String.format(Locale.US, "%d B", size);
	}
}
