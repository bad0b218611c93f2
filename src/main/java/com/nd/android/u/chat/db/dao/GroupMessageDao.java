/*
 * Gives access to group chat messages in uu_chatgrouprecord. It inherits the generateid-based
 * operations from BaseMessageDao and adds lookups by group id, wseq and msgid. Most queries are
 * built with Query and loaded into a GroupMessageList through queryForColletion, while counts go
 * through the inherited getMessageCount with a hand-built, escaped where clause. A null group id
 * is logged and answered with a fixed fallback: false, -1, 0, null or an empty list, depending on
 * the method. getNoAckAllGroupMessages aggregates rows per group and reads the narrow result with
 * a local parser.
 */
package com.nd.android.u.chat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.db.Query;
import com.nd.android.u.chat.business.message.GroupMessage;
import com.nd.android.u.chat.business.message.GroupMessageList;
import com.nd.android.u.utils.Log;

import java.util.ArrayList;

/**
 * 群会话相关数据操作
 *
 */
public class GroupMessageDao extends BaseMessageDao {
	public GroupMessageDao() {
		// This runs after the base constructor has created the template, so every inherited method
		// then works on this table.
		tableName = "uu_chatgrouprecord";
	}
	
	public boolean deleteMessagesByGid(String gid)
	{
		boolean result = false;
		if(gid == null)
		{
			Log.e("DB_ERROR", "deleteMessagesByGid null gid");
			return result;	
		}
		
		Query query = new Query();
		query.from(tableName).where( "gid" + " =?", gid);
		result = sqliteTemplate.delete(query);
		return result;
	}
	
	/**
	 * 获取本地群消息
	 * @param gid
	 */
	public GroupMessageList getMessagesByGid(String gid)
	{
		GroupMessageList messages = null;
		if(gid == null)
		{
			Log.e("DB_ERROR", "getMessagesByGid null gid");
			// A null gid still yields an empty list, so callers get a list object in both cases.
			messages = new GroupMessageList();
			return messages;		
		}
		Query query = new Query();		
		query.from(tableName, null).where( "gid" + "=?", gid).orderBy(orderStringDesc);
		messages = new GroupMessageList();
		this.queryForColletion(messages, query);
		return messages;
	}
	/**
	 * 获取群最后一条未确认的消息
	 */
	public GroupMessage getLastNoAckMessage(String gid)
	{
		return this.getLastMessage(gid, true);
	}
	
	public GroupMessage getLastMessage(String gid)
	{
		return this.getLastMessage(gid, false);
	}
	
	/**
	 * 获取最后聊天消息
	 */
	private GroupMessage getLastMessage(String gid, boolean isNotAck) {
		GroupMessage entity = null;
		if (gid == null) {
			Log.e("DB_ERROR", "getLastMessage null gid");
			return entity;
		}

		Query query = new Query();
		query.from(tableName, null);
		// The unacknowledged variant also leaves out rows sent by the logged-in user, so only
		// pending messages from others qualify.
		if (isNotAck) {
			query.where("isack=?", 0).where("uidfrom <> ?", ApplicationVariable.INSTANCE.getOapUid());
		}
		
		// An empty gid skips the group filter, so the result is the top row across all groups; a
		// null gid was already rejected above.
		if (!TextUtils.isEmpty(gid)) {
			query.where("gid =?", gid);
		}
		
		query.orderBy(orderStringDesc).limit(1);
		GroupMessageList messages = new GroupMessageList();
		this.queryForColletion(messages, query);
		if (messages.size()>0) {
			entity = messages.get(0);
		}

		return entity;
	}
	
	public GroupMessage getLastMessageBywseq(int wseq)
	{
		Query query = new Query();
		query.from(tableName);
		// Picks the top row among those with this wseq, and returns null if none match.
		query.where("wseq = ?", wseq).orderBy(orderStringDesc).limit(1);
		GroupMessageList messages = new GroupMessageList();
		this.queryForColletion(messages, query);
		return messages.size()>0?messages.get(0):null;
	}
	
	/**
	 * 设置本地群消息所有未确认消息为已确认
	 * @param gid
	 */
	public boolean setMessageAckByGid(String gid)
	{
		boolean result = false;
		if(gid == null)
		{
			Log.e("DB_ERROR", "setMessageAckByGid null gid");
			return result;		
		}
		
		Query query = new Query();
		ContentValues cv = new ContentValues();
		cv.put("isack", 1);
		// Only rows of this group still at isack 0 are changed; as in the base class, zero changed
		// rows still reports true.
		query.setTable(tableName).where("isack = ?", 0).where("gid = ?", gid).values(cv);
		result = (sqliteTemplate.upload(query) > -1);
		return result;
	}
	
	
	/**
	 * 取出某个群最大消息索引
	 * @param gid
	 */
	public long getMaxGroupMsgid(String gid, int groupType)
	{
		long msgid = -1;
		if(gid == null)
		{
			Log.e("DB_ERROR", "getMaxGroupMsgid null gid");
			return msgid;
		}
		
		Query query = new Query();
		// Rows with msgid 0 are skipped, and both gid and grouptype must match; the value returned
		// is the msgid of the first row in orderStringDesc order.
		query.from(tableName, new String[] { "msgid" }).where(  "gid = ?",  gid).where(  "grouptype = ?",  groupType).where( "msgid <> 0 ").orderBy(orderStringDesc).limit(1);
		msgid = sqliteTemplate.queryForLong(query);
		return msgid;
	}
	
	public GroupMessageList getEarlierGroupMessagesByMsgid(String gid, long msgid, int msgCount)
	{
		GroupMessageList messages = null;
		if(gid == null)
		{
			Log.e("DB_ERROR", "getEarlierGroupMessagesByMsgid null gid");
			messages = new GroupMessageList();
			return messages;
		}
		
		Query query = new Query();
		query.from(tableName);
		// A msgid of 0 or below drops the upper bound and returns the newest msgCount messages;
		// passing the oldest msgid of a previous page returns the page before it.
		if (msgid > 0) {
			query.where("msgid < ?", msgid);
		}
		query.where("gid = ?", gid).orderBy(orderStringDesc).limit(msgCount);
		messages = new GroupMessageList();
		queryForColletion(messages, query);		
		return messages;
	}
	
	public boolean updateExtraflagByGenerateId(String generateid, int extraflag)
	{
		boolean result = false;
		if(generateid == null)
		{
			Log.e("DB_ERROR", "updateExtraflagByGenerateId null generateid");
			return result;		
		}
		Query query = new Query();
		ContentValues cv = new ContentValues();
		cv.put("extraflag", extraflag);
		query.from(tableName).where("generateid = ?", generateid).values(cv);
		result = (sqliteTemplate.upload(query) > -1);
		return result;		
	}
	
	/**
	 * msgid is written together with extraflag when non-zero; a msgid of 0 simply delegates
	 * to the other method, which only updates extraflag.
	 */
	public boolean updateExtraflagAndMsgidByGenerateId( String generateid , int extraflag, long msgid)
	{
		if(msgid == 0)
			return updateExtraflagByGenerateId(generateid, extraflag);
		
		boolean result = false;
		if(generateid == null)
		{
			Log.e("DB_ERROR", "updateExtraflagAndMsgidByGenerateId null generateid");
			return result;
		}
			
		Query query = new Query();
		ContentValues cv = new ContentValues();
		cv.put("extraflag", extraflag);
		cv.put("msgid", msgid);
		query.from(tableName).where("generateid = ?", generateid).values(cv);
		result = (sqliteTemplate.upload(query) > -1);
		return result;		
	}
	
	/**
	 * 获取消息总数
	 * @param gid
	 */
	public int getMessageCountByGid(String gid)
	{
		if(gid == null)
		{
			Log.e("DB_ERROR", "getMessageCountByGid null gid");
			return 0;		
		}
		// sqlEscapeString wraps gid in single quotes and doubles any quotes inside it. The leading
		// space is needed because getMessageCount appends this text directly after the table name.
		String condition = " where gid = " + DatabaseUtils.sqlEscapeString(gid);
		return getMessageCount(condition);
	}
	
	/**
	 * 判断群共享文件是否存在
	 * @param fkey
	 * @param fileName
	 */
	public boolean isExistShareFile(String fkey, String fileName, long filesize )
	{
		boolean result = false;
		if(fkey == null || fileName == null)
		{
			Log.e("DB_ERROR", "isExistShareFile null fkey or fileName");
			return result;
		}
		Query query = new Query();
		// A row matches when either the key or the file name is equal and the size is exactly
		// equal.
		String conditions =    "(fkey = " + DatabaseUtils.sqlEscapeString(fkey) + " or filename = " + DatabaseUtils.sqlEscapeString(fileName) + ")"
							+ " and filesize = "+filesize;
		query.from(tableName).where(conditions);
		
		Cursor cur = sqliteTemplate.queryForCursor(query);
		if ( cur == null ) {
			return result;
		}
		
		if ( cur.getCount() == 0  ) {
			cur.close();
			return result;
		}
		
		cur.close();
		result = true;
		
		return result;
	}
	
	/**
	 * 根据未读消息数目取消息总数
	 * @param unreadMessageCount
	 */
	public int getMessageCountByUnreadMessageCount(int unreadMessageCount, String gid)
	{
		int result = -1;
		if(gid == null)
		{
			Log.e("DB_ERROR", "getMessageCountByUnreadMessageCount null gid");
			return result;
		}
		
		Query query = new Query();
		// Fetches the newest unreadMessageCount messages from others in this group, and the last
		// element of that list is the oldest of them.
		query.from(tableName).where("gid = ?", gid).where("uidfrom <> ?", ApplicationVariable.INSTANCE.getOapUid()).orderBy(orderStringDesc).limit(unreadMessageCount);
		GroupMessageList messages = new GroupMessageList();
		queryForColletion(messages, query);
		
		int count = messages.size();
		
		// If others sent nothing in this group, the result stays -1.
		if (count > 0) {
			long msgId = messages.get(count-1).getMsgid();
			
			// Counts every message in the group from that msgid on, the user's own included. For
			// example, unread messages with msgids 50, 48 and 45, plus the user's own 46 and 47,
			// give a count of 5.
			String conditioin = " where msgid >= " + msgId +" and gid =" + DatabaseUtils.sqlEscapeString(gid);
		    
			result = getMessageCount(conditioin);
		}
		
		return result;
	}

	public ArrayList<GroupMessage> getNoAckAllGroupMessages(){
		ArrayList<GroupMessage> messages = null;
		Query query = new Query();
		// Returns one row per gid: max(msgid) picks the highest unacknowledged msgid, and SQLite
		// takes grouptype and acktype from the row that holds that maximum. The result is null
		// when nothing is unacknowledged.
		query.from(tableName, new String[] { "gid", "max(msgid) as msgid", "grouptype", "acktype"}).where("isack = 0").groupBy("gid");
		Cursor cur = sqliteTemplate.queryForCursor(query);
		if ( cur != null ) {
			if ( cur.getCount() == 0  ) {
				cur.close();
				return messages;
			}
			messages = parseMessageFromCursor(cur);
			cur.close();

		}
		return messages;
	}
	
	private ArrayList<GroupMessage> parseMessageFromCursor(Cursor cursor) {
		ArrayList<GroupMessage> groupMessageList = null;
		if ((cursor == null) || (cursor.getCount() == 0)) {
			return groupMessageList;
		}
		GroupMessage msg;
		String gid;
		long msgid;
		int grouptype;
		int acktype;
		groupMessageList  = new ArrayList<GroupMessage>();
		// The cursor is fresh, so moveToNext starts at the first row and visits every row; each
		// GroupMessage carries only the key, msgid, group type and ack type.
		while (cursor.moveToNext()) {
			msg = new GroupMessage();
			gid = cursor.getString(cursor
					.getColumnIndex("gid"));
			msgid = cursor
					.getLong(cursor.getColumnIndex("msgid"));
			grouptype = cursor.getInt(cursor.getColumnIndex("grouptype"));
			acktype = cursor.getInt(cursor.getColumnIndex("acktype"));
			
			msg.setGroupKey(gid);
			msg.setMsgid(msgid);
			msg.setGroupType(grouptype);
			msg.setAcktype(acktype);
			groupMessageList.add(msg);
		}
		return groupMessageList;
	}
}
