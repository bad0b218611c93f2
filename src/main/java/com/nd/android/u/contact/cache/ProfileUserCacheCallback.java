package com.nd.android.u.contact.cache;

import com.nd.android.u.cloud.bean.OapUser;

/**
 * Told when a cached user was refreshed from the server.
 */
public interface ProfileUserCacheCallback {

	/** 
	 * 刷新UI（缓存用户数据被更新了）
	 * @param user 用户数据对象
	 */
	void refresh(OapUser user);
}
