/*
 * Strategy for reacting to each outcome of an update check, with one callback per outcome, plus
 * the check type the strategy belongs to.
 */
package com.nd.rj.common.incrementalupdates;

import android.content.Context;

import com.nd.rj.common.incrementalupdates.serverinterface.UpgradeInfo;

public interface CheckUpgradeProcess {
    void checkFailedProcess(Context ctx);
    void offlineProcess(Context ctx);
    void localVersionIsNewestProcess(Context ctx);
    void newVersionAvailable(Context ctx, String appName, UpgradeInfo upgradeInfo);
    void externalStorageNotWriteableProcess(Context ctx);
    void isUpdatingProcess(Context ctx);
    UpgradeManager.CheckUpgradeType getCheckUpgradeType();
}
