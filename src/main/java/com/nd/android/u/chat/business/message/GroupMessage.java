/*
 * Maps a group chat message to and from one database row. convertToContentValues writes the
 * message's fields into ContentValues keyed by column name, and parseFromCursor reads the same
 * columns back into the fields. The local_mulptid column is the only one that is written but not
 * read back. getDao supplies the group message DAO that stores these rows.
 */
package com.nd.android.u.chat.business.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.BaseMessageDao;
import com.nd.android.u.ims.IMSGlobalVariable;

/**
 * 群聊消息类
 */
public class GroupMessage extends ImsMessage{
	
	private static final long serialVersionUID = 1L;

	@Override
	public ContentValues convertToContentValues(){
		ContentValues cv = new ContentValues();
		
		// A null or empty content is filled from packToString before saving, so the message column
		// is never empty for a packed message; this also changes the object's own content field.
		if(TextUtils.isEmpty(content)){
			content = packToString();
		}
		
		cv.put("generateid", generateId);
		cv.put("createdate", time);
		cv.put("uidfrom", fromUid);
		cv.put("isack", isAck);
		cv.put("msgid", msgid);
		cv.put("category", category);
		cv.put("message", content);
		cv.put("type", msgType);
		cv.put("extraflag", extraflag);
		cv.put("gid", groupKey);
		// This value comes from the process-wide IMSGlobalVariable rather than from this message,
		// and parseFromCursor does not restore it.
		cv.put("local_mulptid", IMSGlobalVariable.getInstance().loacl_multi_id);
		cv.put("grouptype", groupType);
		cv.put("filename", FileName);
		cv.put("filesize", FileSize);
		cv.put("filepath", filePath);
		cv.put("fkey", fkey);
		cv.put("wseq", wseq);
		cv.put("acktype", acktype);
		cv.put("url", url);
		cv.put("isread", isRead);
		// thumbnailPath is kept in the column named reserve, and parseFromCursor reads it back
		// from that same column.
		cv.put("reserve", thumbnailPath);
		cv.put("voicejson", mvoiceJson);
		cv.put("mulptid", multptid);
		cv.put("duration", duration);
		
		return cv;
	}
	
	@Override
	public void parseFromCursor(Cursor cursor) {
		// The cursor must already be positioned on a row that has every column written above
		// except local_mulptid.
		generateId 		= cursor.getString(  cursor.getColumnIndex("generateid")	);
		// Narrowing to int keeps only the low 32 bits, so a stored value outside the int range
		// comes back wrapped.
		time      		= (int)cursor.getLong(  cursor.getColumnIndex("createdate")	);//时间类型需转换为int
		fromUid    		= cursor.getLong(   cursor.getColumnIndex("uidfrom")		);
		isAck     		= cursor.getInt(	cursor.getColumnIndex("isack")			);
		msgid      		= cursor.getLong(   cursor.getColumnIndex("msgid")			);
		category    	= cursor.getInt(   	cursor.getColumnIndex("category")		);
		content     	= cursor.getString( cursor.getColumnIndex("message")			);
		msgType    		= cursor.getInt(   	cursor.getColumnIndex("type")			);
		extraflag   	= cursor.getInt(	cursor.getColumnIndex("extraflag")		);
		groupKey 		= cursor.getString(	cursor.getColumnIndex("gid")			);
		groupType		= cursor.getInt(	cursor.getColumnIndex("grouptype")		);
		FileName		= cursor.getString(	cursor.getColumnIndex("filename")		);
		FileSize		= cursor.getLong(		cursor.getColumnIndex("filesize")		);
		filePath		= cursor.getString(	cursor.getColumnIndex("filepath")		);
		fkey			= cursor.getString(	cursor.getColumnIndex("fkey")			);
		wseq			= cursor.getInt(	cursor.getColumnIndex("wseq")			);
		acktype			= cursor.getInt(	cursor.getColumnIndex("acktype")		);
		url				= cursor.getString(	cursor.getColumnIndex("url")			);
		isRead			= cursor.getInt(	cursor.getColumnIndex("isread")			);
		thumbnailPath	= cursor.getString(	cursor.getColumnIndex("reserve")		);
		mvoiceJson	    = cursor.getString(	cursor.getColumnIndex("voicejson")		);
		multptid		= cursor.getLong(	cursor.getColumnIndex("mulptid")		);
		duration		= cursor.getInt(	cursor.getColumnIndex("duration")		);
		// data is set to the same raw stored string as content, so the two fields match right
		// after loading.
		data = content;
		
	}
	@Override
	public BaseMessageDao getDao() {
		// Group messages are stored through the shared factory's group message DAO, not through
		// the DAO used for other message kinds.
		return ChatDaoFactory.getInstance().getGroupMessageDao();
	}
}
