/*
 * Contract for a message stored through a DAO: converting to ContentValues for writes, restoring
 * itself from a cursor row, and giving its primary key value.
 */
package com.nd.android.u.chat.business.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.chat.db.dao.BaseMessageDao;

/**
 * 消息基本操作的接口
 */
public interface IMessageDbOperation {

	public BaseMessageDao getDao();
	public ContentValues convertToContentValues();
	public void parseFromCursor(Cursor cursor);
	public String getPrimaryKeyValue();

}
