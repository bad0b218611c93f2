/*
 * Shows the update notification with the legacy Notification object for platforms before API 11,
 * where only the title and text change. Progress therefore appears as text, with no bar.
 */
package com.nd.rj.common.incrementalupdates;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
public class NotificationApiLT11 implements NotificationInterface {
    private Context mCtx;
    private String mTitle;
    private NotificationManager mNM;
    private Notification mNotification;

    @Override
    public void init(Context ctx, String title, int icon) {
        mCtx = ctx;
        mTitle = title;

        mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.icon = icon;
    }

    @Override
    public void simpleUpdate(String contentText, int notifyId) {
        // setLatestEventInfo needs a content intent, so an empty Intent is wrapped in a
        // PendingIntent to supply one.
        mNotification.setLatestEventInfo(mCtx, mTitle, contentText, PendingIntent.getActivity(mCtx.getApplicationContext(), 0, new Intent(), 0));
        mNM.notify(mTitle, notifyId, mNotification);
    }

    @Override
    public void cancel(int notifyId) {
        mNM.cancel(mTitle, notifyId);
    }

    @Override
    public void updateProgress(String contentText, int notifyId, long totalSize, long downloadedSize) {
        simpleUpdate(contentText, notifyId);
    }
}
