/*
 * Maps a message between friends to and from one database row. convertToContentValues first
 * settles the content field, then writes it together with the file, voice and read-state fields.
 * parseFromCursor reads the same columns back and derives data from them. For type 101, both
 * directions pass the text through an ErpInfo JSON form. getDao returns the factory's shared
 * user-message DAO.
 */
package com.nd.android.u.chat.business.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.common.Entity.ErpInfo;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.BaseMessageDao;
import com.nd.android.u.ims.IMSGlobalVariable;

/**
 * 好友之间互发的消息类
 */
public class UserMessage extends ImsMessage
{
	private static final long serialVersionUID = 1L;

	@Override
	public ContentValues convertToContentValues() 
	{
		ContentValues cv = new ContentValues();
		
		//ERP信息
		if(msgType == 101)
		{
			// With type 101 and no erpInfo, content is kept as it is and no businessid column is
			// written.
			if(erpInfo != null)
			{
				content = erpInfo.packToJson();
				cv.put("businessid", erpInfo.bussinessId);
			}
		}
		else if(TextUtils.isEmpty(content))
		{
			// Only a null or empty content is rebuilt with packToString; a non-empty content is
			// stored unchanged.
			content = packToString();
		}	
		
		cv.put("generateid", generateId);
		cv.put("createdate", Long.valueOf(time));
		cv.put("uidfrom", fromUid);
		cv.put("isack", isAck);
		cv.put("msgid", msgid);
		cv.put("category", category);
		cv.put("message", content);
		cv.put("type", msgType);
		cv.put("extraflag", extraflag);
		cv.put("uidto", toUid);
		// local_mulptid comes from the global IMS state, not from this message, and
		// parseFromCursor does not read it back.
		cv.put("local_mulptid", Long.valueOf(IMSGlobalVariable.getInstance().loacl_multi_id));
		cv.put("mulptid", multptid);
		cv.put("filename", FileName);
		cv.put("filesize", FileSize);
		cv.put("filepath", filePath);
		cv.put("fkey", fkey);
		cv.put("wseq", wseq);
		cv.put("url", url);
		cv.put("isread", isRead);
		// The thumbnail path is kept in the column named reserve.
		cv.put("reserve", thumbnailPath);
		cv.put("voicejson", mvoiceJson);
		cv.put("duration", duration);
		return cv;
	}

	@Override
	public void parseFromCursor(Cursor cursor) 
	{
		generateId = cursor.getString(cursor.getColumnIndex("generateid"));
		time = (int)cursor.getLong(cursor.getColumnIndex("createdate"));
		fromUid = cursor.getLong(cursor.getColumnIndex("uidfrom"));
		isAck = cursor.getInt(cursor.getColumnIndex("isack"));
		msgid = cursor.getLong(cursor.getColumnIndex("msgid"));
		category = cursor.getInt(cursor.getColumnIndex("category"));
		content = cursor.getString(cursor.getColumnIndex("message"));
		msgType = cursor.getInt(cursor.getColumnIndex("type"));
		extraflag = cursor.getInt(cursor.getColumnIndex("extraflag"));
		toUid = cursor.getLong(cursor.getColumnIndex("uidto"));
		multptid = cursor.getLong(cursor.getColumnIndex("mulptid"));
		FileName = cursor.getString(cursor.getColumnIndex("filename"));
		FileSize = cursor.getLong(cursor.getColumnIndex("filesize"));
		filePath = cursor.getString(cursor.getColumnIndex("filepath"));
		fkey = cursor.getString(cursor.getColumnIndex("fkey"));
		wseq = cursor.getInt(cursor.getColumnIndex("wseq"));		
		url = cursor.getString(cursor.getColumnIndex("url"));
		isRead = cursor.getInt(cursor.getColumnIndex("isread"));
		thumbnailPath = cursor.getString(cursor.getColumnIndex("reserve"));
		mvoiceJson = cursor.getString(cursor.getColumnIndex("voicejson"));
		duration = cursor.getInt(cursor.getColumnIndex("duration"));
		//ERP信息
		if(msgType == 101)
		{
			// A fresh ErpInfo is parsed from the stored JSON, and its content, not the raw JSON,
			// becomes data.
			erpInfo = new ErpInfo();
			erpInfo.parseFromJson(content);
			data = erpInfo.content;
		}
		else
		{
			data = content;
		}
	}

	@Override
	public BaseMessageDao getDao() {
		return ChatDaoFactory.getInstance().getUserMessageDao();
	}
}
