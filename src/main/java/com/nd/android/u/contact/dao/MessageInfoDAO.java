/*
 * Declares read, insert, update and delete calls on message-info records. Reads go by uid with an
 * optional limit. Single deletes take either an int id or a String id.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.MessageInfo;

import java.util.List;

public interface MessageInfoDAO {
	List<MessageInfo> findMessageInfo(long uid);
	List<MessageInfo> findMessageInfo(long uid,int limit);
	long insertMessageInfo(MessageInfo messageinfo);
	boolean deleteMessageInfo(long uid);
    boolean deleteMessageInfoById(int id);
    boolean deleteMessageInfoById(String id);
    boolean updateMessageInfo(MessageInfo messageinfo);
    boolean deleteAllMessageInfo();
}
