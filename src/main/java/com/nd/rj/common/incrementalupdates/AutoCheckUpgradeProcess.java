/*
 * Handles the outcome of an automatic update check. Every outcome except a new version is silently
 * ignored, and a new version shows the upgrade dialog only when the stored check record allows it.
 * The record, kept through Storage, pairs the version last offered with the time it was offered,
 * so the same version is offered again only after a week has passed.
 */
package com.nd.rj.common.incrementalupdates;

import android.content.Context;

import com.nd.rj.common.incrementalupdates.serverinterface.UpgradeInfo;

public class AutoCheckUpgradeProcess implements CheckUpgradeProcess {
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long CHECK_INTERVAL = 7L * 24L * 60L * 60L * 1000L;

    @Override
    public void checkFailedProcess(Context ctx) {
    }

    @Override
    public void offlineProcess(Context ctx) {
    }

    @Override
    public void localVersionIsNewestProcess(Context ctx) {
    }

    @Override
    public void newVersionAvailable(Context ctx, String appName, UpgradeInfo upgradeInfo) {
        int newestVersionCode = upgradeInfo.getNewestVersionCode();
        final Storage.CheckInfo info = Storage.getCheckInfo(ctx);
        if (info.isObjectValid()) {
            boolean popup = false;
            if (newestVersionCode > info.mVersionCode) {
                popup = true;
            } else if (newestVersionCode == info.mVersionCode) {
                // Example: with stored version 12 checked eight days ago and newest version 12,
                // the dialog pops up; if it was checked three days ago, nothing is shown.
                if ((System.currentTimeMillis() - info.mCheckTime) > CHECK_INTERVAL) {
                    popup = true;
                }
            }
            if (popup) {
                Storage.clearCheckInfo(ctx);
                UpgradeManager.popupUpgradeDialog(ctx, appName, upgradeInfo);
            }
        } else {
            // No valid record exists yet, because getCheckInfo returns -1 for missing keys, so the
            // offer is recorded before the dialog is shown.
            info.mVersionCode = newestVersionCode;
            info.mCheckTime = System.currentTimeMillis();
            Storage.saveCheckInfo(ctx, info);
            UpgradeManager.popupUpgradeDialog(ctx, appName, upgradeInfo);
        }
    }

    @Override
    public void externalStorageNotWriteableProcess(Context ctx) {
    }

    @Override
    public void isUpdatingProcess(Context ctx) {
    }

    @Override
    public UpgradeManager.CheckUpgradeType getCheckUpgradeType() {
        return UpgradeManager.CheckUpgradeType.AUTO_CHECK;
    }
}
