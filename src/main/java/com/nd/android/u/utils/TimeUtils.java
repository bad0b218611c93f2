/*
 * Formats message and list times relative to today, using the device's clock, time zone and
 * locale. parseDate and getVTLastTime both sort a date through dayDiff into today, yesterday, this
 * year or older, then pick a SimpleDateFormat pattern. comparent decides whether a time is shown
 * between two messages, and getTimeStamp parses time text back to milliseconds. A new
 * SimpleDateFormat is made per call, since its instances can't be shared across threads.
 */
package com.nd.android.u.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the lists show them.
 */
public class TimeUtils {
	/** Messages further apart than this show their time again. */
	private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000L;

	/**
	 * Type 1, a message's time: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String parseDate(Date date, int type) {
		if (date == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// dayDiff counts calendar days, not 24-hour spans, so 23:59 yesterday gives 1 and 00:01
		// today gives 0; a future date gives a negative count and falls through to the year
		// checks.
		int days = dayDiff(c, now);
		if (days == 0) {
			return format("HH:mm", date);
		} else if (days == 1) {
			return "昨天 " + format("HH:mm", date);
		} else if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", date);
		}
		return format("yyyy-MM-dd HH:mm", date);
	}

	/**
	 * The time of a list's last message: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else
	 * "yyyy-MM-dd"; with withTime, yesterday and older dates carry the time too.
	 */
	public static String getVTLastTime(Date date, boolean withTime) {
		if (date == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int days = dayDiff(c, now);
		if (days == 0) {
			return format("HH:mm", date);
		} else if (days == 1) {
			return withTime ? "昨天 " + format("HH:mm", date) : "昨天";
		} else if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return format(withTime ? "MM-dd HH:mm" : "MM-dd", date);
		}
		return format(withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", date);
	}

	/** getVTLastTime of a time in milliseconds. */
	public static String getVTLastTime(long millis, boolean withTime) {
		return getVTLastTime(new Date(millis), withTime);
	}

	/** True when the later message is more than five minutes after the earlier one. */
	public static boolean comparent(Date pre, Date now) {
		if (pre == null || now == null) {
			return true;
		}
		// abs makes the order of the two dates irrelevant, and a null date counts as far apart, so
		// a time is shown. The gap must exceed five minutes: exactly 300000 ms does not.
		return Math.abs(now.getTime() - pre.getTime()) > SHOW_TIME_INTERVAL;
	}

	/** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" in milliseconds, or 0 when it is neither. */
	public static long getTimeStamp(String time) {
		if (time == null) {
			return 0;
		}
		// The longer pattern is tried first, because parse accepts text with trailing characters,
		// so the date-only pattern would read a full date-time and drop its time.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p, Locale.ENGLISH).parse(time.trim()).getTime();
			} catch (ParseException e) {
				// next pattern
			}
		}
		return 0;
	}

	private static int dayDiff(Calendar c, Calendar now) {
		Calendar a = (Calendar) c.clone();
		Calendar b = (Calendar) now.clone();
		for (Calendar x : new Calendar[] { a, b }) {
			x.set(Calendar.HOUR_OF_DAY, 0);
			x.set(Calendar.MINUTE, 0);
			x.set(Calendar.SECOND, 0);
			x.set(Calendar.MILLISECOND, 0);
		}
		// Both calendars are cut to midnight, and rounding absorbs the hour a daylight-saving
		// change adds or removes: 23 hours still gives 1 day.
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24 * 3600 * 1000.0));
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
