/*
 * Static helpers used across the app: a connectivity check, message ids built from a category, the
 * clock and a counter, lenient number parsing, phone and url checks, resolving a picture uri to a
 * file path, and size and time formatting. The only shared state is the process-wide counter
 * sSequence, which both generate and generateLong advance, so both draw from one sequence.
 * getCategoryFromGenerateId and getcurrentTimeMillis read back the parts that generate writes, so
 * the '_' layout must stay the same across all three.
 */
package com.nd.android.u.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Common helpers: the network state, message generate ids, number and time formats.
 */
public class CommUtil {
	/**
	 * Thread-safe counter shared by generate and generateLong; incrementAndGet gives concurrent
	 * callers distinct values without a lock.
	 */
	private static final AtomicInteger sSequence = new AtomicInteger();
	private static final String ID_SEPARATOR = "_";
	/**
	 * A 1 followed by exactly ten more digits and nothing else; a leading plus sign, blanks or a
	 * twelfth digit make it fail.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/**
	 * An optional area code (0 plus two or three digits, with an optional dash), then seven or
	 * eight digits, then an optional dash and one to six extension digits; so both
	 * "010-12345678-123" and "1234567" match.
	 */
	private static final Pattern TELEPHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");

	/** True when a network is connected. */
	public static boolean JudgeNetWorkStatus(Context context) {
		if (context == null) {
			return false;
		}
		// A null context or service means the state can't be known, so the method reports no
		// network rather than throwing.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// getActiveNetworkInfo is null when no network is active, and that also yields false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A message's generate id: the category, the time it was made and a sequence number, as
	 * "category_millis_seq".
	 */
	public static String generate(int category) {
		// The mask keeps the sequence part in 0..65535, even once the counter has wrapped to
		// negative values; category 3 gives "3_<millis>_<seq>".
		return category + ID_SEPARATOR + System.currentTimeMillis() + ID_SEPARATOR
				+ (sSequence.incrementAndGet() & 0xffff);
	}

	public static String generate() {
		return generate(0);
	}

	/** The category of a generate id, or -1 when it is not one. */
	public static int getCategoryFromGenerateId(String generateId) {
		if (generateId == null) {
			return -1;
		}
		// Only the text before the first '_' is read, so "3_<millis>_42" gives 3. A leading '_'
		// (end 0), no '_' (end -1) or a non-numeric head all give -1.
		int end = generateId.indexOf(ID_SEPARATOR);
		if (end <= 0) {
			return -1;
		}
		try {
			return Integer.parseInt(generateId.substring(0, end));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The time a generate id was made, or 0 when it is not one. */
	public static long getcurrentTimeMillis(String generateId) {
		if (generateId == null) {
			return 0;
		}
		// split breaks at every '_', and parts[1] is the millis field; a non-numeric second part
		// becomes 0 through parseLong.
		String[] parts = generateId.split(ID_SEPARATOR);
		if (parts.length < 2) {
			return 0;
		}
		return parseLong(parts[1]);
	}

	/** A number unique in this process, for file names. */
	public static long generateLong() {
		// Shifts the millis by three decimal places and adds the counter modulo 1000, so calls
		// within one millisecond differ as long as their counter values differ modulo 1000.
		return System.currentTimeMillis() * 1000 + (sSequence.incrementAndGet() % 1000);
	}

	/** The number, or 0 when the text is not one. */
	public static int parseInt(String text) {
		if (text == null) {
			return 0;
		}
		try {
			// trim lets " 42 " parse as 42. Null, "", "4.2" or a value past the int range all give
			// 0, so 0 can't tell a real zero from bad input.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The number, or 0 when the text is not one. */
	public static long parseLong(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The int value of the current tag's attribute. */
	public static int getIntFromXml(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		// getAttributeValue with a null namespace returns null for a missing attribute, and
		// parseInt turns that into 0.
		return parseInt(parser.getAttributeValue(null, name));
	}

	public static boolean isMobile(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}

	public static boolean isTelephone(String text) {
		return text != null && TELEPHONE.matcher(text).matches();
	}

	public static boolean isNumeric(String text) {
		return RegexUtils.isNumeric(text);
	}

	public static boolean isGifPicture(String path) {
		// Locale.ENGLISH keeps lower-casing independent of the device locale, so ".GIF" still
		// lowers to ".gif" under a Turkish locale.
		return path != null && path.toLowerCase(Locale.ENGLISH).endsWith(".gif");
	}

	/** A weibo picture is a gif by its extension, or else by its url. */
	public static boolean isGifForWeibo(String ext, String url) {
		if (ext != null && ext.length() > 0) {
			// The dot is stripped, so both "gif" and ".GIF" count; a null or empty ext falls back
			// to the url's ending.
			return ext.toLowerCase(Locale.ENGLISH).replace(".", "").equals("gif");
		}
		return isGifPicture(url);
	}

	/** A url found in text, with "http://" when it has no scheme. */
	public static String makeUrl(String url) {
		if (url == null) {
			return null;
		}
		String lower = url.toLowerCase(Locale.ENGLISH);
		if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("rtsp://")) {
			return url;
		}
		return "http://" + url;
	}

	public static String completeUrl(String url) {
		return makeUrl(url);
	}

	/** The file path of a content or file uri. */
	public static String getImgLocalPathByUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file uri already carries the path, so the content resolver is skipped.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Asks the provider for the DATA column. A provider without that column either throws,
			// which is caught, or returns no row, and in both cases control moves on to the copy
			// below.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			Log.e("CommUtil", "getImgLocalPathByUri: " + e.getMessage());
		} finally {
			// The finally also runs on the return inside the try, so the cursor is closed on every
			// path.
			if (cursor != null) {
				cursor.close();
			}
		}
		// no path from the query (a FileProvider answers only name and size): its stream, copied to the cache
		try {
			// The copy is named after the uri's last path segment in the app's cache folder, so a
			// later uri with the same last segment replaces the earlier copy; FileHelper.copy
			// closes the opened stream.
			File file = new File(context.getCacheDir(), new File(uri.getLastPathSegment()).getName());
			FileHelper.copy(context.getContentResolver().openInputStream(uri), file);
			return file.getPath();
		} catch (Exception e) {
			Log.e("CommUtil", "getImgLocalPathByUri: " + e.getMessage());
		}
		// When both the query and the copy fail, the uri's own path is returned, and it may not be
		// a readable file.
		return uri.getPath();
	}

	/** A size in bytes as B, KB or MB with the given number of decimals. */
	public static String formatNumber(long size, int decimals) {
		// Builds a DecimalFormat pattern, such as "0.00" for decimals 2; decimals 0 or less give
		// "0", which rounds to whole units.
		StringBuilder pattern = new StringBuilder("0");
		if (decimals > 0) {
			pattern.append('.');
			for (int i = 0; i < decimals; i++) {
				pattern.append('0');
			}
		}
		DecimalFormat df = new DecimalFormat(pattern.toString());
		// Sizes under 1024 are shown raw in bytes, with no decimals. With 1 decimal, 1536 gives
		// 1536/1024.0 = 1.5, shown as "1.5KB", and 3145728 gives "3.0MB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		}
		return df.format(size / (1024.0 * 1024.0)) + "MB";
	}

	public static String getHourMinute(int hour, int minute) {
		return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
	}

	/** A time as month, day, hour and minute. */
	public static String getDateTime(Date time) {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(time);
	}

	/** A time in full. */
	public static String getCurrentDateTime(Date time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(time);
	}

	/** True when now lies in the period from start to end (which may pass midnight). */
	public static boolean isBetweenPeriod(int startHour, int startMinute, int endHour, int endMinute) {
		Calendar now = Calendar.getInstance();
		// Times become minutes since midnight, and both ends of the period count as inside it.
		int cur = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int start = startHour * 60 + startMinute;
		int end = endHour * 60 + endMinute;
		// When start <= end, the period lies within one day. Otherwise it passes midnight: 22:00
		// to 06:00 gives start 1320 and end 360, so both 23:30 (1410) and 05:00 (300) are inside
		// it.
		if (start <= end) {
			return cur >= start && cur <= end;
		}
		return cur >= start || cur <= end;
	}

	/** True when more than the given seconds have passed since the time. */
	public static boolean getSecondTween(long time, int seconds) {
		// The 1000L makes the product a long, so large second counts don't overflow int; a time in
		// the future gives a negative difference and so false.
		return System.currentTimeMillis() - time > seconds * 1000L;
	}

	/** The seconds from the second time to the first. */
	public static long getSecondsTween(long time1, long time2) {
		// Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1; a
		// positive result means time1 is the later time.
		return (time1 - time2) / 1000;
	}

	public static int millsec2Sec(long millis) {
		return (int) (millis / 1000);
	}
}
