/*
 * Maps a calendar-grid column to a java.util.Calendar weekday constant, and that constant to a
 * short or a long weekday label. Both label tables are built once when the class loads.
 */
package com.nd.android.u.tast.experience.calendar;

import java.util.Calendar;

public final class DayStyle {
	private static final String[] vecStrWeekDayNames = getWeekDayNames(); 
	private static final String[] vecStrPopWeekDayNames = getPopWeekDayNames();
		
	private static String[] getWeekDayNames()
	{
		// Indexed directly by the Calendar constants SUNDAY (1) to SATURDAY (7), so slots 0, 8 and
		// 9 stay null.
		final String[] vec=new String[10];
		vec[Calendar.SUNDAY] = "日";
		vec[Calendar.MONDAY] = "一";
		vec[Calendar.TUESDAY] = "二";
		vec[Calendar.WEDNESDAY] = "三";
		vec[Calendar.THURSDAY] = "四";
		vec[Calendar.FRIDAY] = "五";
		vec[Calendar.SATURDAY] = "六";
		return vec;		
	}
	
	private static String[] getPopWeekDayNames()
	{
		final String[] vec=new String[10];
		vec[Calendar.SUNDAY] = "周日";
		vec[Calendar.MONDAY] = "周一";
		vec[Calendar.TUESDAY] = "周二";
		vec[Calendar.WEDNESDAY] = "周三";
		vec[Calendar.THURSDAY] = "周四";
		vec[Calendar.FRIDAY] = "周五";
		vec[Calendar.SATURDAY] = "周六";
		return vec;
	}
	
	public static String getWeekDayName(int iDay,boolean isPopview) {
		return isPopview ? vecStrPopWeekDayNames[iDay] : vecStrWeekDayNames[iDay];
	}
	
	private DayStyle()
	{
	}

	/**
	 * With Monday first, columns 0 to 5 give MONDAY to SATURDAY, and column 6 reaches 8 and wraps
	 * to SUNDAY; with Sunday first, column n gives n + 1. Any other first day returns -1.
	 */
	public static int getWeekDay(int index,int iFirstDayOfWeek) {
		int iWeekDay = -1;
		
		if (iFirstDayOfWeek == Calendar.MONDAY) {
			iWeekDay = index + Calendar.MONDAY;
			if (iWeekDay > Calendar.SATURDAY)
				iWeekDay = Calendar.SUNDAY;
		}
		
		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			iWeekDay = index + Calendar.SUNDAY;
		}
		
		return iWeekDay;
	}
}
