package com.nd.android.u.contact.cache;

import com.nd.android.u.cloud.bean.OapGroup;

/**
 * Receives group data to push onto the UI.
 */
public interface ProfileGroupCallback {

	/**
	 * 把群数据刷新到UI上
	 * @param group 数据对象
	 */
	void refresh(OapGroup group);
}
