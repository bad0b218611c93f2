/*
 * Declares listing phone-info records by uid, inserting one, and deleting one by int id.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.PhoneInfo;

import java.util.List;

public interface PhoneInfoDAO {
	List<PhoneInfo> findPhoneInfo(long uid);
	long insertPhoneInfo(PhoneInfo phoneinfo);
	boolean deletePhoneInfoById(int id);
}
