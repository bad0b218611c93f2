/*
 * Declares storage calls for birthday-reminder users, keyed by owner uid. It has two queries
 * bounded by an end-time string, a bulk insert, a boolean delete and a reminder-state update for
 * one uid.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.BirthdayRemindUser;

import java.util.List;

public interface BirthdayRemindDao {
    List<BirthdayRemindUser> getBirthdayRemindOrcDay(String ownerUid,String endTime);
    void insertList(List<BirthdayRemindUser> list);
    boolean deleteBefDay(String ownerUid);
    void updateMindState(String ownerUid,String uid);
    /** 根据亲密度获取需要提醒的生日用户
    * @return List<BirthdayRemindUser>
    */
    List<BirthdayRemindUser> getLoveBirthdayRemindOrcDay(String ownerUid,String endTime);

}
