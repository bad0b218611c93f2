/*
 * Callback with a single refresh() hook for listeners of the app menu corner-mark cache.
 */
package com.nd.android.u.cloud.cache;

/**
 * 获取应用角标缓存回调接口
 * com.nd.android.u.cloud.cache.ProfileAppMenuCacheCallback
 */
public interface ProfileAppMenuCacheCallback {
    public void refresh();
}
