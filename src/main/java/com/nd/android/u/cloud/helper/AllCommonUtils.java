/*
 * Reloads a tab's data after an account switch and builds the app's cache directory path on
 * external storage. A tab whose identifier is non-null and marked for reload has its old UI
 * cleared at once and its data loaded on a background task. After that, its reload flag is cleared
 * and its UI is refreshed if the activity is still alive.
 */
package com.nd.android.u.cloud.helper;

import android.app.Activity;
import android.os.Environment;

import com.nd.android.concurrent.NdCacheAsyncTask;
import com.nd.android.u.Configuration;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.cloud.data.SwitchUserReloadManager;
import com.nd.android.u.cloud.ui.event.TabUIRefresh;
import com.nd.android.u.utils.FileHelper;

import java.io.File;
import java.lang.ref.SoftReference;

public class AllCommonUtils {
    public static void tabActivityCheckUserSwitch(Activity activity, TabUIRefresh tabUIRefresh) {
        SwitchUserReloadManager.TabIdentifier identifier = tabUIRefresh.getTabIdentifier();
        if (null != identifier) {
            if (SwitchUserReloadManager.INSTANCE.needReload(identifier)) {
                // 清理旧界面数据
                tabUIRefresh.clearOldAccountUI();
                // Clearing runs on the caller's thread before the task starts, so the old
                // account's UI is gone before loadDataToMemory begins.
                new RefreshTask(activity).execute(tabUIRefresh);
            }
        }
    }

    private static class RefreshTask extends NdCacheAsyncTask<TabUIRefresh, Void, TabUIRefresh> {
        /**
         * Held softly so a pending task does not keep a finished activity in memory.
         */
        private final SoftReference<Activity> mRef;

        public RefreshTask(Activity activity) {
            mRef= new SoftReference<Activity>(activity);
        }

        @Override
        protected TabUIRefresh doInBackground(TabUIRefresh... tabUIRefreshs) {
            TabUIRefresh tabUIRefresh = tabUIRefreshs[0];
            tabUIRefresh.loadDataToMemory();

            return tabUIRefresh;
        }

        @Override
        protected void onPostExecute(TabUIRefresh result) {
            // The flag is cleared even when the activity is gone, so a later check does not reload
            // the same tab again.
            SwitchUserReloadManager.INSTANCE.setReloadFlag(result.getTabIdentifier(), false);
            if (mRef != null) {
                Activity activity = mRef.get();
                if (activity != null && !activity.isFinishing()) {
                    result.refreshWhenSwitchUser();
                }
            }
        }
    }

    /**
     * 获取缓存路径
     */
    public static int getTempPath(StringBuilder sbPath) {
        return getNotePath("temp", sbPath);
    }

    /**
     * Returns 0 with sbPath holding the directory, or the sdcard_not_found string id when storage
     * is not mounted or any step throws. For dir "temp" the result is external root + separator +
     * Configuration.PATH + separator + "temp" + separator.
     */
    private static int getNotePath(String dir, StringBuilder sbPath) {
        int ireturn = R.string.sdcard_not_found;
        try {
            sbPath.delete(0, sbPath.length());

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String sdcardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
                sbPath.append(sdcardpath).append(Configuration.separatorChar).append(Configuration.PATH);

                File noteDir = new File(sbPath.toString());
                // mkdir creates one level only, so the PATH directory must exist before the
                // subdirectory is made.
                if (!noteDir.exists()) {
                    noteDir.mkdir();
                }

                sbPath.append(Configuration.separatorChar).append(dir);

                sbPath.append(Configuration.separatorChar);
                File subDir = new File(sbPath.toString());
                if (!subDir.exists()) {
                    subDir.mkdir();
                    // The .nomedia marker is written only when the subdirectory is newly created.
                    FileHelper.createNomedia(sbPath);
                }

                ireturn = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ireturn;
    }
}
