/*
 * Holds year, month and day as public ints; true sets 1990-1-1, false leaves all three at zero.
 */
package com.nd.android.u.wheel;

public class DateInfo
{
	public DateInfo(boolean bNow)
	{
		if(bNow)
		{
			year = 1990;
			month = 1;
			day = 1;
		}
	}
	
	public int year;
	public int month;
	public int day;
	
	@Override
	public String toString()
	{
		return new StringBuilder("year:").append(year).append(",month:").append(month).append(",day").append(day).toString();
	}
}
