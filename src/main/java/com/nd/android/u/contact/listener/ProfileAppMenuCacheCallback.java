/*
 * Single-method callback used to tell a listener to refresh.
 */
package com.nd.android.u.contact.listener;

/**
 * 个人资料页应用菜单缓存的刷新回调
 *
 */
public interface ProfileAppMenuCacheCallback {
	void refresh();
}
