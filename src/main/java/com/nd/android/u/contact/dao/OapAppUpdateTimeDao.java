/*
 * Declares insert, find, update, delete and existence calls on app update-time records, each keyed
 * by an app-type int and an app-code string.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.OapAppUpdateTime;

public interface OapAppUpdateTimeDao {
	long insertOapAppUpdateTime(OapAppUpdateTime app);
	
	OapAppUpdateTime findOapAppUpdateTime(int appType, String appCode);
	
	void updateOapAppUpdateTime(OapAppUpdateTime time);
	
	boolean deleteOapAppUpdateTime(int appType, String appCode);
	
	boolean isExists(int appType, String appCode);
}
