/*
 * Handles the outcome of an update check the user asked for. Every outcome is reported at once as
 * a toast through UpdateStatus.showTip, and a new version always opens the upgrade dialog, without
 * the weekly limit the automatic path applies.
 */
package com.nd.rj.common.incrementalupdates;

import android.content.Context;

import com.nd.rj.common.incrementalupdates.serverinterface.UpgradeInfo;

public class ManualCheckUpgradeProcess implements CheckUpgradeProcess {
    @Override
    public void checkFailedProcess(Context ctx) {
        UpdateStatus.showTip(ctx, UpdateStatus.CHECK_VERSION_FAILED);
    }

    @Override
    public void offlineProcess(Context ctx) {
        UpdateStatus.showTip(ctx, UpdateStatus.OFF_LINE);
    }

    @Override
    public void localVersionIsNewestProcess(Context ctx) {
        UpdateStatus.showTip(ctx, UpdateStatus.LATEST_VERSION);
    }

    /**
     * Unlike the automatic path, no stored check record is read or written here.
     */
    @Override
    public void newVersionAvailable(Context ctx, String appName, UpgradeInfo upgradeInfo) {
        UpgradeManager.popupUpgradeDialog(ctx, appName, upgradeInfo);
    }

    @Override
    public void externalStorageNotWriteableProcess(Context ctx) {
        UpdateStatus.showTip(ctx, UpdateStatus.EXTERNAL_STORAGE_NOT_WRITEABLE);
    }

    @Override
    public void isUpdatingProcess(Context ctx) {
        UpdateStatus.showTip(ctx, UpdateStatus.UPDATING);
    }

    @Override
    public UpgradeManager.CheckUpgradeType getCheckUpgradeType() {
        return UpgradeManager.CheckUpgradeType.MANUAL_CHECK;
    }
}
