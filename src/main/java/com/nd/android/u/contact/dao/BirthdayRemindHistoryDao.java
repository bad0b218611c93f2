/*
 * Declares paged reads of birthday-reminder history records by offset and limit, plus a bulk
 * insert.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.BirthdayRemindUser;

import java.util.List;

public interface BirthdayRemindHistoryDao {
    List<BirthdayRemindUser> getHistoryList(int offset, int limit);

    void insertList(List<BirthdayRemindUser> list);

}
