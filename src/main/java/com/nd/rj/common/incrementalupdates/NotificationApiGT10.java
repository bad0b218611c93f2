/*
 * Shows the update notification through the support NotificationCompat builder, which keeps the
 * title and icon across calls and adds a real progress bar.
 */
package com.nd.rj.common.incrementalupdates;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class NotificationApiGT10 implements NotificationInterface {
    private String mTitle;
    private NotificationManager mNM;
    private NotificationCompat.Builder mBuilder;

    @Override
    public void init(Context ctx, String title, int icon) {
        mTitle = title;
        mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(ctx);
        // The small icon is looked up by name here rather than taken from the icon argument.
        mBuilder.setContentTitle(mTitle).setSmallIcon(ResourceUtil.getDrawableId(ctx, "update_icon"));
    }

    @Override
    public void simpleUpdate(String contentText, int notifyId) {
        mBuilder.setContentText(contentText);
        // The title is used as the tag with the id, so cancel must pass the same title to remove
        // this notification.
        mNM.notify(mTitle, notifyId, mBuilder.build());
    }

    @Override
    public void cancel(int notifyId) {
        mNM.cancel(mTitle, notifyId);
    }

    @Override
    public void updateProgress(String contentText, int notifyId, long totalSize, long downloadedSize) {
        // Passing false makes the bar determinate, filled to the downloaded share of the total.
        mBuilder.setProgress((int) totalSize, (int) downloadedSize, false).setContentText(contentText);
        mNM.notify(mTitle, notifyId, mBuilder.build());
    }
}
