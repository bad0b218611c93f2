package com.nd.android.u.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * SimpleDateFormat is not thread-safe. The shared static formatters below must not be used from
 * several threads at once.
 */
public class DateTimeHelper {
    private final static String TAG = "DateTimeHelper";

	/**
	 * Format for parsing dates from the database.
	 */
	public static final DateFormat DB_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public static final SimpleDateFormat DATE_FORMATTER_YMD = new SimpleDateFormat("yyyy年MM月dd日");

	/**
	 * Format for parsing reliable dates (example: "Mon Apr 05 19:30:05 +0000 2010").
	 */
	public static final DateFormat TWITTER_DATE_FORMATTER = new SimpleDateFormat("E MMM d HH:mm:ss Z yyyy", Locale.US); 

	/**
	 * Format for parsing dates (example: "Tue, 6 Apr 2010 19:20:10 +0000").
	 */
	public static final DateFormat TWITTER_SEARCH_API_DATE_FORMATTER = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z", Locale.US);
   
	/**
	 * Format for parsing Date Time  1. (Birthday ("yyyyMMdd")
	 */
	public static final DateFormat BIRTHDATE_FORMATTER = new SimpleDateFormat("yyyyMMdd");
	
	 /**
	 * Format for parsing Date Time  2. (Ago full "yyyy-MM-dd HH:mm"
	 */
	public static final DateFormat AGO_FULL_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm");


	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int before widening to long.
	 */
	public static final long ONEDAY_SECONDSMillis = 24 * 60 * 60 * 1000; 

	/**
	 * Parses a date in the Twitter API format.
	 * @param strDate a date in the format that Twitter API uses
	 * @return The parsed date, or the current system time if the parser failed.  
	 */
	public static final Date parseDateTime(String strDate) { 
		// On a parse failure this returns the current time rather than null, so callers always get
		// a Date.
		Date date = null;
		try {
			date = TWITTER_DATE_FORMATTER.parse(strDate);
		} catch (ParseException e) {
			Log.w(TAG, "Could not parse Twitter date string: " + strDate);
			date = new Date(System.currentTimeMillis());
		}
		return date;
	}
	
	public static final Date parseDateTimeFromSqlite(String strDate) { 
		Date date = null;
		try {
			date = DB_DATE_FORMATTER.parse(strDate);
		} catch (ParseException e) {
			Log.w(TAG, "Could not parse Twitter date string: " + strDate);
			date = new Date(System.currentTimeMillis());
		}
		return date;
	}
	
	/**
	 * Parses a date from the search API (example: Sun, 11 Apr 2010 02:34:26 +0000)
	 * @param strDate a date in the search API format
	 * @return The parsed date, or the current system time if the parser failed.  
	 */
	public static final Date parseSearchApiDateTime(String strDate) {
		Date date = null;
		try {
			date = TWITTER_SEARCH_API_DATE_FORMATTER.parse(strDate);
		} catch (ParseException e) {
			Log.w(TAG, "Could not parse Twitter search date string: " + strDate); 
			date = new Date(System.currentTimeMillis());
		}
		return date;
	}
	
	public static  long getNowTime()
	{
		Calendar cal = Calendar.getInstance();  
		 
		return cal.getTime().getTime();
	}
	
	/**
	 * 得到上周周几日期
	 * */
	public static Date getLastWeekDay(int weekDay){
		Calendar cal = Calendar.getInstance();
		// With Monday as the first day of the week, setting DAY_OF_WEEK to SUNDAY lands on the
		// last day of the same week.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		 //上一周
		cal.add(Calendar.WEEK_OF_YEAR, -1);
		cal.set(Calendar.DAY_OF_WEEK, weekDay);
		return cal.getTime();
	}	
	
	public static String formatDate(Date date, SimpleDateFormat simpleDateFormat) {
        return simpleDateFormat.format(date);
    }
	/**
	 * 得到上周周一到周日的日期
	 */
	public static String  getLastWeekStr()
	{
		Date lastMonday = getLastWeekDay(Calendar.MONDAY);
	    Date lastSunday = getLastWeekDay(Calendar.SUNDAY);
		
		boolean bEdYearEq = lastMonday.getYear() == lastSunday.getYear();
		
		String strS = formatDate(lastMonday, DATE_FORMATTER_YMD);
		String strE = formatDate(lastSunday, DATE_FORMATTER_YMD);
		
		// When both days fall in the same year, substring(5) drops the five-character "yyyy年"
		// prefix from the end date, so the year is shown only once.
		return bEdYearEq ? (strS + "～" + strE.substring(5)) : (strS +  "～" + strE);
	}
	
	public static int getDayBetween(String birthday,Date today){
		
		int day=0;
		try {
			Date firstDate = DateTimeHelper.BIRTHDATE_FORMATTER.parse(birthday);
			// The result is positive when the birthday is after today. Integer division truncates
			// toward zero, so partial days are dropped. Input that cannot be parsed gives 0.
			day = (int) ((firstDate.getTime() - today.getTime()) / ONEDAY_SECONDSMillis);    //返回指定日期之间的"日"数              
		} catch (ParseException e) {
			e.printStackTrace();
			day = 0;
		}
		return day;
	}
	/**
	 * 获取年龄
	 * 
	 * @param birthday
	 * @return 生日如果不符合规则
	 */
	public static String getAgeByBirthday(String birthday) {
		String ret = "-";
		// Empty input or "0000-00-00" yields "-".
		if (TextUtils.isEmpty(birthday) || birthday.equals("0000-00-00")) {
			return ret;
		}
		Pattern p = Pattern
				.compile("//^[\\d]{4}[-\\ ][\\d]{1,2}[-\\ ][\\d]{1,2}$//");
		if (p.matcher(birthday).matches()) {
			return ret;
		}
		int m1, d1, y1, m2, d2, y2;
		long date;
		try {
			// Dashes become slashes before Date.parse. Text it rejects yields "-".
			date = Date.parse(birthday.replace("-", "/"));
		} catch (RuntimeException e) {
			return ret;
		}
		Calendar c = Calendar.getInstance();
		Date d = c.getTime();
		y1 = d.getYear();
		m1 = d.getMonth();
		d1 = d.getDate();
		c.setTimeInMillis(date);
		d = c.getTime();
		y2 = d.getYear();
		m2 = d.getMonth();
		d2 = d.getDate();
		// Age is the year difference, minus one if this year's birthday hasn't come yet. Example:
		// 30 years apart, born on day 20 of the current month, today day 10. Then m = 0 - 1 = -1,
		// so y becomes 29.
		int y = y1 - y2;
		int m = m1 - m2 - (d1 - d2 < 0 ? 1 : 0);
		y = y + (m >= 0 ? 0 : (-1));

		// A birthday in the future gives "0", never a negative age.
		ret = y > 0 ? String.valueOf(y) : "0";
		return ret;
	}
	
	/**********
	 * 当前系统时间
	 *************/
	public static String getCurrTime(){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
}
