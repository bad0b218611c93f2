/*
 * Shows and cancels one status-bar notification under the fixed id NOTIFY_ID, so each new notice
 * replaces the one before and clearNotify removes whichever is showing. Both methods look up the
 * NotificationManager from the given Context and store it in the static field before using it.
 * PostTweetService often calls showNotifyOnBar and then clearNotify right away.
 */
package com.nd.weibo.buss;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.nd.android.u.Configuration;
import com.nd.weibo.R;

import java.util.Date;

public class NotificationMng {
    
    private static NotificationManager mNotificationManager = null;
    private static final int NOTIFY_ID = 123333333;
    private static Date lastNotifyTime;
    
    public static void clearNotify(Context ctx){    
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFY_ID);
    }
    
    public static void showNotifyOnBar(Context ctx, String msg, Intent i) {
        
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // msg serves as the ticker text, and the current time is the notification time.
        Notification mNotification = new Notification(Configuration.NOTIFICATION_ICON, msg, System.currentTimeMillis());
        // Only FLAG_AUTO_CANCEL is set, which removes the notification when the user taps it.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        RemoteViews mNotifyView = new RemoteViews(ctx.getPackageName(), R.layout.notification_view);
        mNotifyView.setTextViewText(R.id.message, msg);
        // With indeterminate set to true, the max and progress values of 0 are ignored and the bar
        // just animates.
        mNotifyView.setProgressBar(R.id.progress_bar, 0, 0, true);
        mNotification.contentView = mNotifyView;
        
        // A null intent becomes an empty Intent so a PendingIntent can still be built;
        // FLAG_UPDATE_CURRENT replaces the extras of the earlier one; FLAG_IMMUTABLE is required from API 31.
        final PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                i == null? new Intent(): i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mNotification.contentIntent = contentIntent;
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }
}
