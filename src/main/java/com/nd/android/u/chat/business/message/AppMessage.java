/*
 * Stores an application message as a database row and restores it. convertToContentValues maps the
 * message's fields to named columns, and parseFromCursor reads the same columns back.
 * parseFromCursor then calls analyMessage, which works on the loaded content and other fields.
 * getDao returns the app-message DAO from ChatDaoFactory.
 */
package com.nd.android.u.chat.business.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.BaseMessageDao;

public class AppMessage extends ImsMessage{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column names differ from field names in places: acktype goes to acttype, multptid to
	 * mulptid, groupKey to gid and bussid to businessid. parseFromCursor must read the same names
	 * back.
	 */
	@Override
	public ContentValues convertToContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("generateid", generateId);
		contentValues.put("createdate", time);
		contentValues.put("uidfrom", fromUid);
		contentValues.put("isack", isAck);
		contentValues.put("msgid", msgid);
		contentValues.put("category", category);
		contentValues.put("message", content);
		contentValues.put("uidto", toUid);
		contentValues.put("appid", appid);
		contentValues.put("code", code);
		contentValues.put("businessid", bussid);
		contentValues.put("acttype", acktype);
		contentValues.put("apptype", appType);
		contentValues.put("appmsgtype", appMessageType);
		contentValues.put("mulptid", multptid);
		contentValues.put("isread", isRead);
		contentValues.put("gid", groupKey);
		contentValues.put("grouptype", groupType);
		
		return contentValues;
	}

	@Override
	public void parseFromCursor(Cursor cursor) {
		generateId = cursor.getString(cursor.getColumnIndex("generateid"));
		time = (int)cursor.getLong(cursor.getColumnIndex("createdate"));
		fromUid = cursor.getLong(cursor.getColumnIndex("uidfrom"));
		isAck = cursor.getInt(cursor.getColumnIndex("isack"));
		msgid = cursor.getLong(cursor.getColumnIndex("msgid"));
		groupKey = cursor.getString(cursor.getColumnIndex("gid"));
		groupType = cursor.getInt(cursor.getColumnIndex("grouptype"));
		category = cursor.getInt(cursor.getColumnIndex("category"));
		content = cursor.getString(cursor.getColumnIndex("message"));
		// toUid is read with getLong, so ids larger than an int are kept whole.
		toUid = cursor.getLong(cursor.getColumnIndex("uidto"));
		appid = cursor.getInt(cursor.getColumnIndex("appid"));
		code = cursor.getString(cursor.getColumnIndex("code"));
		bussid = cursor.getString(cursor.getColumnIndex("businessid"));
		appType = cursor.getString(cursor.getColumnIndex("apptype"));
		appMessageType = cursor.getInt(cursor.getColumnIndex("appmsgtype"));
		acktype = cursor.getInt(cursor.getColumnIndex("acttype"));
		multptid = cursor.getLong(cursor.getColumnIndex("mulptid"));
		isRead = cursor.getInt(cursor.getColumnIndex("isread"));
		
		analyMessage();
	}

	@Override
	public BaseMessageDao getDao() {
		return ChatDaoFactory.getInstance().getAppMessageDao();
	}
}
