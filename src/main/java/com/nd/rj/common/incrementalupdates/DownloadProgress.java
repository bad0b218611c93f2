/*
 * Turns download progress events from the EventBus into a status-bar notification for the update.
 * Downloaded carries either real byte counts or a status coded as the same sentinel value in both
 * fields. onEventMainThread maps each status to a fixed message, a cancel, or a progress line with
 * a percentage. The constructor picks a notification implementation by platform level, and
 * registerEvent and unRegisterEvent bracket the period in which it listens.
 */
package com.nd.rj.common.incrementalupdates;

import android.content.Context;
import android.os.Build;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.Locale;

public class DownloadProgress {
    /**
     * A status is a pair whose two fields hold the same sentinel, so real progress of 0 of 0 bytes
     * also reads as pending.
     */
    public static class Downloaded {
        private static final int PENDING_STATUS = 0;
        private static final int FAILED_STATUS = -1;
        private static final int MERGE_STATUS = -2;
        private static final int CLEAR_STATUS = -3;

        public long mDownloaded;
        public long mTotalSize;

        public Downloaded() {
            init(PENDING_STATUS);
        }

        private void init(int status) {
            mDownloaded = status;
            mTotalSize = status;
        }

        private boolean judgeStatus(int status) {
            return (mDownloaded == status) && (mTotalSize == status);
        }

        public boolean isPending() {
            return judgeStatus(PENDING_STATUS);
        }

        public void setFailedStatus() {
            init(FAILED_STATUS);
        }

        public boolean isFailed() {
            return judgeStatus(FAILED_STATUS);
        }

        public void setMergeStatus() {
            init(MERGE_STATUS);
        }

        public boolean isMerging() {
            return judgeStatus(MERGE_STATUS);
        }

        public void setClearStatus() {
            init(CLEAR_STATUS);
        }

        public boolean isClear() {
            return judgeStatus(CLEAR_STATUS);
        }
    }

    private NotificationInterface mNI;

    public DownloadProgress(Context ctx, String appName) {
        // GINGERBREAD_MR1 is API level 10, so level 11 and above use the NotificationCompat
        // builder, which has a progress bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mNI = new NotificationApiGT10();
        } else {
            mNI = new NotificationApiLT11();
        }
        mNI.init(ctx, appName + ctx.getString(ResourceUtil.getStringId(ctx, "update")), ResourceUtil.getDrawableId(ctx, "update_icon"));
    }

    public void registerEvent(EventBus eb) {
        eb.register(this, getEventType());
    }

    public void unRegisterEvent(EventBus eb) {
        eb.unregister(this, getEventType());
    }

    private Class<?> getEventType() {
        return Downloaded.class;
    }

    /**
     * EventBus calls this by name convention on the main thread. The checks run from pending to
     * clear, and anything else counts as real progress.
     */
    public void onEventMainThread(Downloaded progress) {
        final int notifyId = 85678;
        if (progress.isPending()) {
            mNI.simpleUpdate("更新准备中，请稍候", notifyId);
        } else if (progress.isFailed()) {
            mNI.simpleUpdate("升级失败", notifyId);
        } else if (progress.isMerging()) {
            mNI.simpleUpdate("正在合并增量包，请稍候", notifyId);
        } else if (progress.isClear()) {
            mNI.cancel(notifyId);
        } else {
            mNI.updateProgress(String.format(Locale.getDefault(), "下载中 %s", percent(progress.mDownloaded, progress.mTotalSize)), notifyId, progress.mTotalSize, progress.mDownloaded);
        }
    }

    private String percent(long downloaded, long total) {
        // Example: 512 of 2048 bytes gives 0.25, which is formatted with two decimals as 25.00% in
        // an English locale.
        double d = 1.0 * downloaded / total;

        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(2);
        return nf.format(d);
    }
}
