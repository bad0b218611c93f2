/*
 * Schedules and cancels a one-shot wake-up alarm that broadcasts to BirthdayRemindReceiver at the
 * next midnight. Both startAlarm and stopAlarm build the same PendingIntent (same receiver class,
 * action and request code 0), so the cancel matches the alarm that was set.
 */
package com.nd.android.u.contact.business.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.common.ApplicationVariable;

import java.util.Calendar;

/**
 * 生日提醒 定时器
 *
 */
public final class BirthdayRemindAlarm {
	public static final String ACTION_BIRTHDAYREMIND = "com.nd.android.u.cloud.alarm.birthday";

	private BirthdayRemindAlarm(){
		
	}	
	/**
	 * 在次日0点整触发
	 */
	public static void startAlarm(){
		Context ctx = ApplicationVariable.INSTANCE.applicationContext;
		Calendar calendar = Calendar.getInstance();
		// Adding one to DATE lets Calendar roll over the month and year, e.g. Jan 31 becomes Feb
		// 1, then the time fields are set to 00:00:00.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);	
		// set fires only once, and nothing in this class schedules the following day's alarm.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), getBroadcastPendingIntent());
	}
	
	public static void stopAlarm(){
		AlarmManager am = (AlarmManager) ApplicationVariable.INSTANCE.applicationContext.getSystemService(Context.ALARM_SERVICE);	
		am.cancel(getBroadcastPendingIntent());
	}
	
	private static PendingIntent getBroadcastPendingIntent(){
		Context ctx = ApplicationVariable.INSTANCE.applicationContext;
		Intent neworgroupsIntent = new Intent(ctx, BirthdayRemindReceiver.class);
		neworgroupsIntent.setAction(ACTION_BIRTHDAYREMIND);
		return PendingIntent.getBroadcast(ctx, 0, neworgroupsIntent, PendingIntent.FLAG_IMMUTABLE);
	}
}
