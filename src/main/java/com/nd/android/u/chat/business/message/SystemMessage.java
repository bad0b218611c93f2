/*
 * Maps a system message to and from one database row. convertToContentValues writes each field
 * under a column name, and parseFromCursor reads the same columns back into the same fields.
 * getDao hands out the factory's shared system-message DAO that stores these rows.
 */
package com.nd.android.u.chat.business.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.BaseMessageDao;

/**
 * 系统消息信息
 */
public class SystemMessage extends ImsMessage
{
	private static final long serialVersionUID = 1L;

	@Override
	public ContentValues convertToContentValues() 
	{
		ContentValues cv = new ContentValues();
		cv.put("generateid", generateId);
		// The time is stored through Long.valueOf and narrowed back with an int cast in
		// parseFromCursor.
		cv.put("createdate", Long.valueOf(time));
		cv.put("uidfrom", fromUid);
		cv.put("isack", isAck);
		cv.put("msgid", msgid);
		cv.put("category", category);
		cv.put("message", content);
		cv.put("uidto", toUid);
		cv.put("grouptype", groupType);
		// The gid column is written from gid, and parseFromCursor reads the same column back
		// into gid.
		cv.put("gid", gid);
		cv.put("appro_result", approvalResult);
		cv.put("appro_type", approvalType);
		cv.put("appro_str", approvalStr);
		cv.put("isread", isRead);
		// The acktype field goes to the column named acttype, and parseFromCursor reads that
		// column back into acktype.
		cv.put("acttype", acktype);
		cv.put("type", msgType);
		cv.put("mulptid", multptid);
		return cv;
	}

	@Override
	public void parseFromCursor(Cursor cursor) 
	{
		// The cursor must already sit on a row. Each column is looked up by name, so renaming a
		// column means changing both this method and convertToContentValues.
		generateId = cursor.getString(cursor.getColumnIndex("generateid"));
		time = (int)cursor.getLong(cursor.getColumnIndex("createdate"));
		fromUid = cursor.getLong(cursor.getColumnIndex("uidfrom"));
		isAck = cursor.getInt(cursor.getColumnIndex("isack"));
		msgid = cursor.getLong(cursor.getColumnIndex("msgid"));
		category = cursor.getInt(cursor.getColumnIndex("category"));
		content = cursor.getString(cursor.getColumnIndex("message"));
		toUid = cursor.getLong(cursor.getColumnIndex("uidto"));
		groupType = cursor.getInt(cursor.getColumnIndex("grouptype"));
		gid = cursor.getLong(cursor.getColumnIndex("gid"));
		approvalResult = cursor.getInt(cursor.getColumnIndex("appro_result"));
		approvalType = cursor.getInt(cursor.getColumnIndex("appro_type"));
		approvalStr = cursor.getString(cursor.getColumnIndex("appro_str"));
		isRead = cursor.getInt(cursor.getColumnIndex("isread"));
		acktype = cursor.getInt(cursor.getColumnIndex("acttype"));
		msgType = cursor.getInt(cursor.getColumnIndex("type"));
		multptid = cursor.getLong(cursor.getColumnIndex("mulptid"));
		// System messages keep their text unchanged, so data is simply the stored message column.
		data = content;
	}

	@Override
	public BaseMessageDao getDao() {
		return ChatDaoFactory.getInstance().getSystemMessageDao();
	}
}
