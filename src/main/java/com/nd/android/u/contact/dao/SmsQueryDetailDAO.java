/*
 * Declares reads, inserts and deletes of SMS query detail records. Both the uid query and the list
 * insert take an extra confirmed string.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.SmsQueryDetailBean;

import java.util.List;

public interface SmsQueryDetailDAO {
	List<SmsQueryDetailBean> findSmsQueryDetail(long uid,String confirmed);
	long insertSmsQueryDetail(SmsQueryDetailBean detailinfo);
	long insertSmsQueryDetailList(List<SmsQueryDetailBean> detailinfo,String confirmed);
	boolean deleteSmsQueryDetail();
    boolean deleteSmsQueryDetailById(String id);
    boolean deleteAllSmsQueryDetail();
}
