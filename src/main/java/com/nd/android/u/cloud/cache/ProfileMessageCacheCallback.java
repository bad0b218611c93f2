/*
 * Callback with a single refresh() hook for listeners of the personal corner-mark cache.
 */
package com.nd.android.u.cloud.cache;

/**
 * 获取我的角标缓存回调接口
 * com.nd.android.u.cloud.cache.ProfileMessageCacheCallback
 */
public interface ProfileMessageCacheCallback {
    public void refresh();
}
