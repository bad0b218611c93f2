/*
 * Converts a Gregorian day into its Chinese lunar month and day through android.icu's
 * ChineseCalendar, and spells them with the numeral tables below.
 */
package com.nd.android.u.utils;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * The Chinese lunar date of a day.
 */
public class LunarCalendar {
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] TENS = { "初", "十", "廿", "三" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** "农历三月初八", "农历闰四月廿一" style text of the calendar's day. */
	public static String ParseDate(Calendar calendar) {
		ChineseCalendar lunar = new ChineseCalendar(calendar.getTime());
		// ChineseCalendar's MONTH is 0-based, so it indexes MONTHS directly. A leap month keeps
		// the number of the month it repeats and is marked only by IS_LEAP_MONTH.
		int month = lunar.get(ChineseCalendar.MONTH);
		boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		return "农历" + (leap ? "闰" : "") + MONTHS[month] + "月" + dayName(day);
	}

	private static String dayName(int day) {
		if (day == 10) {
			return "初十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 30) {
			return "三十";
		}
		// Other days split into tens and units: day 8 gives TENS[0] + DIGITS[7], and day 21 gives
		// TENS[2] + DIGITS[0]. Days 10, 20 and 30 are handled above, because their unit digit 0
		// would index DIGITS[-1].
		return TENS[day / 10] + DIGITS[day % 10 - 1];
	}
}
