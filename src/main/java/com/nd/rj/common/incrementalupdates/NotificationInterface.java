/*
 * Common operations over a notification keyed by id. init must be called before any other method,
 * since the implementations use the fields it sets.
 */
package com.nd.rj.common.incrementalupdates;

import android.content.Context;

public interface NotificationInterface {
    void init(Context ctx, String title, int icon);
    void simpleUpdate(String contentText, int notifyId);
    void cancel(int notifyId);
    void updateProgress(String contentText, int notifyId, long totalSize, long downloadedSize);
}
