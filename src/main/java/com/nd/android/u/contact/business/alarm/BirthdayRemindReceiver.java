/*
 * Handles the birthday alarm broadcast by handing an UpdateBirthdayRemindRable to the shared
 * background pool, so the update runs off the receiver's main-thread callback.
 */
package com.nd.android.u.contact.business.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.contact.business.backgroundRable.UpdateBirthdayRemindRable;

/**
 * 广播接收器
 */
public class BirthdayRemindReceiver extends BroadcastReceiver{

	@Override
	public final void onReceive(Context ctx, Intent intent) {
		UpdateBirthdayRemindRable updaterable = new UpdateBirthdayRemindRable();
		NdExecutors.getBackgroundThreadPool().execute(updaterable);
	}

}
