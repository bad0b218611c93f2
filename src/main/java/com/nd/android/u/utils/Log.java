/*
 * Forwards log calls to android.util.Log under the caller's tag or a default one. String.valueOf
 * turns a null message into "null", so the platform logger never gets null. writeLogToFile appends
 * timestamped lines to a private file; it is synchronized so that lines from several threads in
 * this process don't interleave, and its failures are only logged, never thrown.
 */
package com.nd.android.u.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: android.util.Log under the app's tags, and a log file in the app's files folder.
 */
public class Log {
	private static final String DEFAULT_TAG = "91U";
	private static final String LOG_FILE = "log.txt";

	public static void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	/** Appends a timestamped line to the log file. */
	public static synchronized void writeLogToFile(Context context, String msg) {
		if (context == null) {
			return;
		}
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()) + " "
				+ msg + "\n";
		FileOutputStream out = null;
		try {
			// MODE_APPEND adds to the file in the app's private files folder and creates it on
			// first use; nothing here trims it, so it keeps growing.
			out = context.openFileOutput(LOG_FILE, Context.MODE_APPEND);
			out.write(line.getBytes("UTF-8"));
		} catch (Exception e) {
			android.util.Log.e(DEFAULT_TAG, "writeLogToFile: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
