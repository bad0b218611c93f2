/*
 * Runs one update per intent on the IntentService worker thread. It downloads either a full APK or
 * a patch, rebuilds and verifies the new APK, and hands it to the system installer. Progress
 * reaches the notification through DownloadProgress.Downloaded events, and the final outcome
 * reaches a toast through UpdateStatus events; both travel on the default EventBus. Every exit
 * path after registration posts its events and unregisters both subscribers. Working files live in
 * an upgrade folder under the SD card cache directory.
 */
package com.nd.rj.common.incrementalupdates;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.rj.common.incrementalupdates.serverinterface.UpgradeImpl;
import com.nd.rj.common.incrementalupdates.serverinterface.UpgradeInfo;
import com.nd.rj.common.incrementalupdates.serverinterface.UpgradeInterface;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class IncrementalUpdatesService extends IntentService {
    public IncrementalUpdatesService() {
        super("IncrementalUpdatesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The finally block clears the flag even if updateApp throws, so the flag never stays set
        // after this intent finishes.
        UpgradeManager.setUpdateState(true);
        try {
            final String appName = intent.getStringExtra("app_name");
            final UpgradeInfo upgradeInfo = intent.getParcelableExtra("update_info");
            updateApp(this, appName, upgradeInfo);
        } finally {
            UpgradeManager.setUpdateState(false);
        }
    }

    private void updateApp(Context ctx, String appName, UpgradeInfo upgradeInfo) {
        // A missing name or invalid info ends the run before any subscriber is registered, so
        // nothing needs unregistering.
        if (TextUtils.isEmpty(appName) || (upgradeInfo == null) || !upgradeInfo.isObjectValid()) {
            return;
        }

        // Clearing the auto-check record means the next automatic check treats any offer as new.
        Storage.clearCheckInfo(ctx);

        final EventBus eb = EventBus.getDefault();

        final UpdateStatusTip ust = new UpdateStatusTip(ctx);
        ust.registerEvent(eb);

        final DownloadProgress dp = new DownloadProgress(this, appName);
        dp.registerEvent(eb);
        // Subscribers are registered before this first pending event, so the notification shows
        // it.
        eb.post(new DownloadProgress.Downloaded());

        if (!Utils.isExternalStorageWriteable()) {
            failedProcess(eb, upgradeInfo.isForce());

            postEvent(eb, UpdateStatus.EXTERNAL_STORAGE_NOT_WRITEABLE, dp, ust);
            return;
        }

        final File fCacheDir = getUpgradeCacheDir();
        // The result tells whether a full package or a patch was fetched and where it was saved.
        UpgradeInterface.DownloadFileResult downloadResult = new UpgradeImpl().downloadUpgradeFile(fCacheDir.getAbsolutePath(), upgradeInfo, eb);
        if (downloadResult == null || !downloadResult.isObjectValid()) {
            failedProcess(eb, upgradeInfo.isForce());

            postEvent(eb, UpdateStatus.DOWNLOAD_FAILED, dp, ust);
            return;
        }
        String downloadFilePath = downloadResult.getFilePath();

        String newVersionApkPath;
        if (downloadResult.isFullPackage()) {
            final File fullPackageFile = new File(downloadFilePath);
            String fullPackageFileMd5 = Utils.getFileMD5(fullPackageFile);
            // A full package is checked against the expected MD5, ignoring case, and is deleted on
            // a mismatch.
            if (fullPackageFileMd5 == null || !fullPackageFileMd5.equalsIgnoreCase(upgradeInfo.getFullPackageInfo().getPackageMd5())) {
                failedProcess(eb, upgradeInfo.isForce());

                postEvent(eb, UpdateStatus.MD5_CHECK_FAILS, dp, ust);
                fullPackageFile.delete();
                return;
            }
            newVersionApkPath = downloadFilePath;
        } else {
            DownloadProgress.Downloaded merging = new DownloadProgress.Downloaded();
            merging.setMergeStatus();
            eb.post(merging);

            String installedApkPath = Utils.getInstalledApkPath(ctx);
            if (TextUtils.isEmpty(installedApkPath)) {
                failedProcess(eb, upgradeInfo.isForce());

                postEvent(eb, UpdateStatus.SRC_APK_NOT_FOUND, dp, ust);
                return;
            }

            final File installedApk = new File(installedApkPath);
            // The installed APK is copied into the cache folder so the patch is applied to that
            // copy. Any earlier copy is deleted first.
            final File oldApkPath = new File(fCacheDir, installedApk.getName());
            oldApkPath.delete();
            try {
                Utils.copyFile(installedApk, oldApkPath, true);
            } catch (IOException e) {
                failedProcess(eb, upgradeInfo.isForce());

                postEvent(eb, UpdateStatus.COPY_FILE_FAILED, dp, ust);
                return;
            }

            final String fullPackageMd5 = upgradeInfo.getFullPackageInfo().getPackageMd5();
            // The rebuilt APK is named after the expected full-package MD5, which is also the
            // value it is verified against below.
            final File newApkPath = new File(fCacheDir, fullPackageMd5);
            newApkPath.delete();
            final File patchPath = new File(downloadFilePath);
            try {
                ApplyPatch.applyPatch(oldApkPath.getAbsolutePath(), patchPath.getAbsolutePath(), newApkPath.getAbsolutePath());
            } catch (Exception e) {
                failedProcess(eb, upgradeInfo.isForce());

                postEvent(eb, UpdateStatus.APPLY_PATCH_FAILED, dp, ust);
                patchPath.delete();
                oldApkPath.delete();
                return;
            }
            // The patch and the copied old APK are deleted on both failure and success, because
            // neither is needed once merging ends.
            patchPath.delete();
            oldApkPath.delete();

            String newFileMd5 = Utils.getFileMD5(newApkPath);
            if (!newFileMd5.equalsIgnoreCase(fullPackageMd5)) {
                failedProcess(eb, upgradeInfo.isForce());

                postEvent(eb, UpdateStatus.MD5_CHECK_FAILS, dp, ust);
                newApkPath.delete();
                return;
            }

            newVersionApkPath = newApkPath.getAbsolutePath();
        }

        // Every other plain file in the cache folder is deleted, so only the APK to install
        // remains. Subfolders are left alone.
        File[] files = fCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !newVersionApkPath.equalsIgnoreCase(f.getAbsolutePath())) {
                    f.delete();
                }
            }
        }

        // The clear event cancels the progress notification before the installer opens.
        DownloadProgress.Downloaded clear = new DownloadProgress.Downloaded();
        clear.setClearStatus();
        eb.post(clear);

        unRegisterHelper(eb, dp, ust);
        installApk(newVersionApkPath);
    }

    /**
     * Posts the outcome before unregistering, so the tip subscriber is still registered when the
     * event is posted.
     */
    private void postEvent(EventBus eb, UpdateStatus status, DownloadProgress dp, UpdateStatusTip ust) {
        eb.post(status);
        unRegisterHelper(eb, dp, ust);
    }

    private void unRegisterHelper(EventBus eb, DownloadProgress dp, UpdateStatusTip ust) {
        dp.unRegisterEvent(eb);
        ust.unRegisterEvent(eb);
    }

    /**
     * For a forced update, a failure resets the auto-check control time to INVALID_TIME. Every
     * failure then switches the notification to the failed message.
     */
    private void failedProcess(EventBus eb, boolean isForce) {
        if (isForce) {
            Storage.saveAutoCheckCtrl(this, Storage.INVALID_TIME);
        }
        DownloadProgress.Downloaded failed = new DownloadProgress.Downloaded();
        failed.setFailedStatus();
        eb.post(failed);
    }

    /**
     * Creates the folder, including missing parents, on first use.
     */
    private File getUpgradeCacheDir() {
        final String strCacheDir = Utils.getSDCardCacheDir(this);
        final File res = new File(strCacheDir, "upgrade");
        if (!res.exists()) {
            res.mkdirs();
        }
        return res;
    }

    private void installApk(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, because there is no
        // calling activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file URI with the APK MIME type asks the system package installer to open the file.
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
