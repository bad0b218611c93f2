/*
 * Persists sent-message records in the uu_messageinfo table through a SqliteTemplate that the
 * constructor builds once and every method shares. Writes go through MessageInfoToValues, which
 * turns a MessageInfo into column values and fills in a missing time. Reads go through
 * MessageInfoMapper, which turns each cursor row back into a MessageInfo. The time column is
 * stored as text produced by ContactConst's date format and parsed back with that same format, so
 * both sides must keep the format in step.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.MessageInfoDAO;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.util.ContactConst;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class MessageInfoDAOImpl  implements MessageInfoDAO{
	/**
	 * Log tag the mapper uses when a stored time cannot be parsed.
	 */
	private static final String TAG="MessageInfoDAOImpl";
	private SqliteTemplate sqliteTemplate;
    public MessageInfoDAOImpl() {
    	sqliteTemplate=new SqliteTemplate(NDDatabase.getInstance().getDb(true));
    }
    
	public final long insertMessageInfo(MessageInfo messageinfo) {
		// Starts at -1 but is replaced by whatever the template's insert returns.
		long status =-1;
		Query query=new Query();
		query.into("uu_messageinfo").values(MessageInfoToValues(messageinfo));
		status=sqliteTemplate.insert(query);
		return status;
	}

	public final boolean updateMessageInfo(int id,ContentValues contentvalues) {
		Query query=new Query();
		query.setTable("uu_messageinfo").where("_id=?",id).values(contentvalues);
		// Succeeds only when the template reports more than zero rows changed for the given _id.
		return sqliteTemplate.upload(query)>0;
	}
	public final boolean updateMessageInfo(MessageInfo msginfo) {
		int id=msginfo.getId();
		// The whole object is converted, so every mapped column is rewritten and a null time is
		// replaced with the current time before the update.
		ContentValues contentvalues=MessageInfoToValues(msginfo);
		return updateMessageInfo(id, contentvalues);
	}
	public final boolean deleteMessageInfoById(String condition)
	{
		Query query=new Query();
		// The argument goes verbatim inside the IN list, so it must be a comma-separated id list:
		// "3,5,9" yields "_id  in  (3,5,9)".
		query.from("uu_messageinfo").where(BaseColumns._ID+"  in  ("+condition+")");
		return sqliteTemplate.delete(query);
	}

	public final boolean deleteMessageInfoById(int msgid)
	{
		Query query=new Query();
		query.from("uu_messageinfo").where(BaseColumns._ID+"=?",msgid);
		return sqliteTemplate.delete(query);
	}
	
	public final boolean deleteMessageInfo(long selfuid) {
		Query query=new Query();
		// Removes every message stored for that selfuid, whatever its type.
		query.from("uu_messageinfo").where("selfuid"+"=?",selfuid);
		return sqliteTemplate.delete(query);
	}
	
	public final boolean deleteAllMessageInfo() {
		Query query=new Query();
		// No where clause is set, so all rows for every selfuid are removed.
		query.from("uu_messageinfo");
		return sqliteTemplate.delete(query);
	}
	
	public final List<MessageInfo> findMessageInfo(long selfuid) {
		Query query=new Query();
		// Newest first, ordered by the stored time text.
		query.from("uu_messageinfo",null).where("selfuid"+"=?", selfuid).orderBy("time"+ " DESC");
		return sqliteTemplate.queryForList(query, new MessageInfoMapper());
		
	}

	public final List<MessageInfo> findMessageInfo(long selfuid,int msgtype) {
		Query query=new Query();
		// Adds a msgtype condition next to the selfuid one, again newest first.
		query.from("uu_messageinfo",null).where("selfuid"+"=?", selfuid).where("msgtype"+"=?", msgtype).orderBy("time"+ " DESC");
		return sqliteTemplate.queryForList(query, new MessageInfoMapper());
		
	} 
	
	private ContentValues MessageInfoToValues(MessageInfo msginfo)
	{
		ContentValues values=new ContentValues();
		values.put("msg", msginfo.getMsg());
		values.put("msgtype", msginfo.getMsgtype());
		values.put("sucnum", msginfo.getSucnum());
		values.put("totalnum", msginfo.getTotalnum());
		values.put("issuccess", msginfo.getIssuccess());
		values.put("sendtoname",msginfo.getSendtoname());
		values.put("receiverids",msginfo.getReceiver_ids());
		values.put("failednum",msginfo.getFailednum());
		values.put("receiveradmit",msginfo.getReceiveradmit());
		values.put("replynum",msginfo.getReplynum());
		values.put("smsid",msginfo.getSmsid());
		values.put("selfuid",msginfo.getSelfuid());
		values.put("isread",msginfo.getIsRead());
		if(msginfo.getTime()==null)
		{
			// Changes the caller's object, so after an insert or update it carries the timestamp
			// that was stored.
			msginfo.setTime(Calendar.getInstance().getTime());
		}
		values.put("time",ContactConst.getDateFormat().format(msginfo.getTime()));
		return values;
		
	}
	
	private static final class MessageInfoMapper implements RowMapper<MessageInfo>{

		public MessageInfo mapRow(Cursor cursor, int rowNum) {
			MessageInfo msginfo=new MessageInfo();
			// With a null or empty cursor the mapper returns a blank MessageInfo instead of null.
			if ((cursor != null) && (cursor.getCount() > 0)) 
		    {	
				try {
					// A parse failure only logs a warning; the time stays unset while the
					// remaining fields are still filled.
					msginfo.setTime(ContactConst.getDateFormat().parse(cursor.getString(cursor.getColumnIndex("time"))));
				} catch (ParseException e) {
					Log.w(TAG,"消息管理时间获取失败");
				}
				msginfo.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
				msginfo.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				msginfo.setMsgtype(cursor.getInt(cursor.getColumnIndex("msgtype")));
				msginfo.setSucnum(cursor.getInt(cursor.getColumnIndex("sucnum")));
				msginfo.setTotalnum(cursor.getInt(cursor.getColumnIndex("totalnum")));
				msginfo.setIssuccess(cursor.getInt(cursor.getColumnIndex("issuccess")));
				msginfo.setSendtoname(cursor.getString(cursor.getColumnIndex("sendtoname")));
				msginfo.setReceiver_ids(cursor.getString(cursor.getColumnIndex("receiverids")));
				msginfo.setFailednum(cursor.getInt(cursor.getColumnIndex("failednum")));
				msginfo.setReceiveradmit(cursor.getInt(cursor.getColumnIndex("receiveradmit")));
				msginfo.setReplynum(cursor.getInt(cursor.getColumnIndex("replynum")));
				msginfo.setSmsid(cursor.getString(cursor.getColumnIndex("smsid")));
				msginfo.setSelfuid(cursor.getLong(cursor.getColumnIndex("selfuid")));
				msginfo.setIsRead(cursor.getInt(cursor.getColumnIndex("isread")));
		    }
		    
			return msginfo;
		}
			
		}


	
}
