/*
 * Declares find, insert, update and delete of version info. findVersion takes no key and returns
 * one record.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.VersionInfo;

public interface VersionDao {
	VersionInfo findVersion();	
	long insertVersion(VersionInfo versionInfo);
	boolean updateVersion(VersionInfo versionInfo);
	boolean deletVersion();
}
