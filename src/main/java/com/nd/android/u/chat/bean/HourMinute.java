/*
 * Holds an hour-of-day and minute pair, range-checked in the constructor and in both setters,
 * which throw IllegalArgumentException for hours outside 0 to 23 or minutes outside 0 to 59.
 */
package com.nd.android.u.chat.bean;

public class HourMinute {
	private int mHour;
	private int mMinute;
	
	public HourMinute(int hour, int minute)throws IllegalArgumentException
	{
		mHour = hour;
		mMinute = minute;
		
		checkHour(mHour);
		checkMinute(mMinute);
	}
	
	private void checkHour(int hour) throws IllegalArgumentException
	{
		if(!isHourValid(hour))
		{
			throw new IllegalArgumentException("Invalid value for hours");
		}
	}
	
	private void checkMinute(int minute) throws IllegalArgumentException
	{
		if(!isMinuteValid(mMinute))
		{
			throw new IllegalArgumentException("Invalid value for minutes");
		}
	}
	
	private boolean isHourValid(int hour)
	{
		return isValueValid(hour, 0,23);
	}
	
	private boolean isMinuteValid(int minute)
	{
		return isValueValid(minute, 0, 59);
	}
	
	private boolean isValueValid(int value,int lowLimit,int highLimit)
	{
		// Both limits are inclusive: for hours, 0 and 23 pass while -1 and 24 fail.
		return ((value >= lowLimit) && (value <= highLimit));
	}
	
	public void setHour(int hour) throws IllegalArgumentException
	{
		mHour = hour;
		
		checkHour(mHour);
	}
	
	public void setMinute(int minute) throws IllegalArgumentException
	{
		mMinute = minute;
		
		checkMinute(mMinute);
	}
	
	public int getHour()
	{
		return mHour;
	}
	
	public int getMinute()
	{
		return mMinute;
	}
}
