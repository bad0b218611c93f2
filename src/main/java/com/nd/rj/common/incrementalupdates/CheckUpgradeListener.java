/*
 * Callback for an update check result, reporting whether the network was usable.
 */
package com.nd.rj.common.incrementalupdates;

public interface CheckUpgradeListener {
    void checkUpgradeResult(boolean networkIsValid);
}
