/*
 * Holds a static date helper used for Sina timestamps.
 */
package com.nd.weibo.buss.sina;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils
{
	/**
	 * 新浪的日期字符串（如 "Tue May 31 17:46:55 +0800 2011"）转为秒数，与服务器的 post_time 同一单位；
	 * 无法解析时返回 0。
	 */
	public static long sinaDate2Long(String date, String format)
	{
		try
		{
			// getTime is in milliseconds, so dividing by 1000 truncates to whole seconds.
			// Locale.US keeps English day and month names parsable whatever the device's default
			// locale.
			return new SimpleDateFormat(format, Locale.US).parse(date).getTime() / 1000;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return 0;
		}
	}
}
