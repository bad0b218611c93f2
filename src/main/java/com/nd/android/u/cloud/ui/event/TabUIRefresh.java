/*
 * Contract for a tab's UI: it reports its TabIdentifier, refreshes or resets its views after an
 * account switch, and exposes loadDataToMemory.
 */
package com.nd.android.u.cloud.ui.event;

import com.nd.android.u.cloud.data.SwitchUserReloadManager;

/***
 *
 *  Tab的UI控件刷新操作接口
 *
 */
public interface TabUIRefresh {
    /**
     * 获取当前的TabIdentifier
     */
    public SwitchUserReloadManager.TabIdentifier getTabIdentifier();

    /**
     * 切换账号后刷新TAB下的控件UI
     */
    public void refreshWhenSwitchUser();

    /**
     * 当UI无法显示切换账号的结果时，清除UI中旧账号的所有数据，或置为初始状态
     */
    public void clearOldAccountUI();

    public void loadDataToMemory();
}
