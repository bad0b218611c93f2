/*
 * Handles one-to-one chat records in uu_chatrecord on top of BaseMessageDao. Most queries scope to
 * one contact through mMainWhereCondition, which matches rows sent either by or to that id, and
 * then page, count, ack or delete those rows. In the no-ack lookups, fid -1 drops that scope. The
 * mulptid value -2 splits the no-ack lookups into two sets, and the user's own uid from
 * ApplicationVariable is excluded when looking for unacked messages. A second group of methods
 * keys appointment messages by businessid or generateid, inserting or merging their erpInfo and
 * rebuilding content from it.
 */
package com.nd.android.u.chat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.ApplicationVariable;
import com.common.db.Query;
import com.common.db.SqlStringHelper;
import com.nd.android.u.chat.business.message.UserMessage;
import com.nd.android.u.chat.business.message.UserMessageList;
import com.nd.android.u.utils.Log;

import java.util.ArrayList;

public class UserMessageDao extends BaseMessageDao
{
	/**
	 * The pattern is formatted with the same id twice, so fid 42 gives ( uidfrom = 42 or uidto =
	 * 42 ) and both directions of a conversation match. The id is written into the SQL text, not
	 * bound.
	 */
	private String mMainWhereCondition = " ( uidfrom = %d or uidto = %d )";
	
	public UserMessageDao()
	{
		tableName = "uu_chatrecord";
	}
	
	/**
	 * <pre>
	 * 功能描述：设置与fid聊天消息的回复
	 * 参数说明：
	 * 		<Param name="fid">会话人ID</Param>
	 *      <Return>更新的消息条数，小于0失败</Return>
	 * </pre>
	 */
	public int setMessageAckByFid(long fid)
	{
		ContentValues values = new ContentValues();
		values.put("isack", 1);
		Query sql = new Query();
		String where = String.format(mMainWhereCondition, fid, fid);
		// Only rows still at isack 0 are rewritten, covering messages in both directions with this
		// contact.
		sql.from(tableName).where(where).where("isack = ?", 0).values(values);
		return sqliteTemplate.upload(sql);
	}
	
	/**
	 * <pre>
	 * 功能描述：获取数据库中的所有未读消息
	 * <font color="red">注意：此函数容易使手机out of memory,慎用！！！</font>
	 * </pre>
	 */
	public ArrayList<UserMessage> getNoAckAllFidMessages()
	{
		ArrayList<UserMessage> userMessageList = null;
		// Grouping by uidfrom yields one row per sender of unacked messages, holding its largest
		// msgid. That value is aliased back to msgid so parseMessageFromCursor can read it by that
		// name. Rows with mulptid -2 are left out.
		Query sql = new Query();
		//只需取成员uidfrom、msgid、multptid 其他的不需要，这样减少内存的消耗
		sql.from(tableName, new String[] { "uidfrom", "max(msgid) as msgid", "mulptid" }).where("isack = 0")
				.where("mulptid <> ?", -2).groupBy("uidfrom");
		Cursor cursor = sqliteTemplate.queryForCursor(sql);
		// A null cursor, or one with no rows, leaves the result null rather than an empty list, so
		// callers must check for null.
		if(cursor != null)
		{
			if(cursor.getCount() == 0)
			{
				cursor.close();
			}
			else
			{
				userMessageList = parseMessageFromCursor(cursor);
				cursor.close();
			}
		}
		return userMessageList;
	}
	
	/**
	 * Builds lightweight UserMessage objects holding only the sender, msgid and mulptid.
	 * moveToNext from the cursor's untouched starting position visits each row once, and a null or
	 * empty cursor gives null.
	 */
	private ArrayList<UserMessage> parseMessageFromCursor(Cursor cursor)
	{
		if((cursor == null) || (cursor.getCount() == 0))
		{
			return null;
		}
		ArrayList<UserMessage> userMessageList = new ArrayList<UserMessage>();
		final int indexUidfrom = cursor.getColumnIndex("uidfrom");
		final int indexMsgid = cursor.getColumnIndex("msgid");
		final int indexMultptid = cursor.getColumnIndex("mulptid");
		while(cursor.moveToNext())
		{
			UserMessage message = new UserMessage();
			long uidFrom = cursor.getLong(indexUidfrom);
			long msgid = cursor.getLong(indexMsgid);;
			long multptid = cursor.getLong(indexMultptid);
			message.setFromUid(uidFrom);
			message.setMsgid(msgid);
			message.setMultptid(multptid);
			userMessageList.add(message);
		}
		return userMessageList;
	}
	
	/**
	 * <pre>
	 * 功能描述：根据msgid，获取与会话人msgid之前的消息
     *      <Param name="msgid">消息id，-1的话从最新读</Param>
     *      <Param name="fid">会话人id</Param>
     *      <Param name="count">需要取的条数</Param>
	 * </pre>
	 */
	public UserMessageList getEarlierMessagesByMsgid(long msgid, long fid, int count)
	{
		Query sql = new Query();
		sql.from(tableName);
		// Only -1 or lower skips the msgid bound, which is why getLastMessageByFid passes -1 to
		// start from the newest row.
		if(msgid > -1)
		{
			sql.where("msgid < ?", msgid);
		}
		
		String where = String.format(mMainWhereCondition, fid, fid);
		sql.where(where).orderBy(orderStringDesc).limit(count);
		UserMessageList list = new UserMessageList();
		queryForColletion(list, sql);
		return list;
	}
	
	/**
	 * <pre>
	 * 功能描述：根据fid返回与其最近的一条消息
	 * 参数说明：
	 * 		<Param name="fid">会话人id</Param>
	 *      <Return>null 没有这样的消息</Return>
	 * </pre>
	 */
	public UserMessage getLastMessageByFid(long fid)
	{
		// msgid -1 removes the upper bound, and count 1 keeps only the first row.
		UserMessageList list = getEarlierMessagesByMsgid(-1, fid, 1);
		if (list.size() == 0)
			return null;
		return list.get(0);
	}
	
	/**
	 * <pre>
	 * 功能描述：获取与某个联系人的未回复消息，fid为-1时不限联系人
	 * </pre>
	 */
	public UserMessageList getLastNoAckMessageByFid(long fid)
	{		
		Query sql = new Query();
		sql.from(tableName);
		
		// fid -1 drops the contact filter, so unacked messages from every contact are listed.
		// There is no limit, so the whole set is loaded.
		if(fid > -1)
		{
			String where = String.format(mMainWhereCondition, fid, fid);
			sql.where(where);
		}
		
		sql.where("isack = ?", 0).where("uidfrom <> ?", ApplicationVariable.INSTANCE.getOapUid())
			.orderBy(orderStringDesc);
		
		UserMessageList list = new UserMessageList();
		queryForColletion(list, sql);
		return list;
	}
	
	/**
	 * <pre>
	 * 功能描述：获取与某个联系人最后一条未回复的在线消息
	 *      <Return>null 没有这样的消息</Return>
	 * </pre>
	 */
	public UserMessage getLastNoAckOnlineMessageByFid(long fid)
	{
		Query sql = new Query();
		sql.from(tableName);
		
		if(fid > -1)
		{
			String where = String.format(mMainWhereCondition, fid, fid);
			sql.where(where);
		}
		
		// Excluding mulptid -2 here, while getLastNoAckOfflineMessage requires it, splits unacked
		// messages into two disjoint sets.
		sql.where("isack = ?", 0)
			.where("uidfrom <> ?", ApplicationVariable.INSTANCE.getOapUid())
			.where("mulptid <> ?", -2)
			.orderBy(orderStringDesc)
			.limit(1);
		
		UserMessageList list = new UserMessageList();
		queryForColletion(list, sql);
		if(list.size() > 0)
		{
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * <pre>
	 * 功能描述：获取最后一条未回复的离线消息
	 *      <Return>null 没有这样的消息</Return>
	 * </pre>
	 */
	public UserMessage getLastNoAckOfflineMessage()
	{
		Query sql = new Query();
		sql.from(tableName);
		sql.where("isack = ?", 0).where("uidfrom <> ?", ApplicationVariable.INSTANCE.getOapUid())
			.where("mulptid = ?", -2).orderBy(orderStringDesc).limit(1);
		
		UserMessageList list = new UserMessageList();
		queryForColletion(list, sql);
		if(list.size() > 0)
		{
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * <pre>
	 * 功能描述：获取最后一条未回复消息
	 *      <Return>null 没有这样的消息</Return>
	 * </pre>
	 */
	public UserMessage getLastNoAckMessage()
	{
		// Loads every unacked message through the fid -1 path and keeps only the first one.
		UserMessageList list = getLastNoAckMessageByFid(-1);
		if(list.size() > 0)
		{
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * <pre>
	 * 功能描述：根据消息的wseq，返回一条消息
     *      <Return>null 没有这样的消息</Return>
	 * </pre>
	 */
	public UserMessage getLastMessageBywseq(int wseq)
	{
		Query sql = new Query();
		sql.from(tableName);
		// wseq alone selects the row, across all contacts.
		sql.where("wseq = ?", wseq).orderBy(orderStringDesc).limit(1);
		UserMessageList list = new UserMessageList();
		queryForColletion(list, sql);
		
		if (list.size() > 0)
			return list.get(0);
		else
			return null;
	}
	
	/**
	 * <pre>
	 * 功能描述：根据fid删除与其相关的所有消息
     *      <Param name="fid">会话人id</Param>
	 * </pre>
	 */
	public boolean delMessageByFid(long fid)
	{
		
		Query sql = new Query();
		String where = String.format(mMainWhereCondition, fid, fid);
		sql.from(tableName).where(where);
		return sqliteTemplate.delete(sql);
	}
	
	/**
	 * <pre>
	 * 功能描述：根据fid取消息条数
     *      <Param name="">fid</Param>
     *      <Return>消息条数</Return>
	 * </pre>
	 */
	public int getMessageCountByFid(long fid)
	{
		// getMessageCount takes a clause that includes the where keyword, hence the prefix.
		String where = " where " +String.format(mMainWhereCondition, fid, fid);
		return getMessageCount(where);
	}
	
	/**
	 * <pre>
	 * 功能描述：根据generateid更新extraflag
     *      <Param name="">generateid 消息生成id</Param>
     *      <Return>true 更新成功
     *              false 更新失败</Return>
	 * </pre>
	 */
	public boolean updateExtraflagByGenerateId(final String generateid, final int extraflag)
	{
		if(generateid == null)
		{
			Log.e("DB_ERROR", "updateExtraflagByGenerateId null generateid");
			return false;
		}
		int iRet = 0;
		Query sql = new Query();
		ContentValues values = new ContentValues();
		values.put("extraflag", extraflag);
		sql.from(tableName).where("generateid = ?", generateid).values(values);
		iRet = sqliteTemplate.upload(sql);
		// Any result of 0 or more counts as success, including an update that matched no
		// generateid.
		if(iRet > -1)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * <pre>
	 * 功能描述：根据generateid更新extraflag 和 msgid
     *      <Param name="">generateid 消息生成id</Param>
     *      <Param name="">extraflag</Param>
     *      <Param name="">msgid</Param>
     *      <Return>true 更新成功
     *              false 更新失败</Return>
	 * </pre>
	 */
	public boolean updateExtraflagAndMsgidByGenerateId(final String generateid, final int extraflag, final long msgid)
	{
		// A msgid of 0 never overwrites the stored msgid; in that case only extraflag is updated.
		if(msgid == 0)
		{
			return updateExtraflagByGenerateId(generateid, extraflag);
		}
		else
		{
			if(generateid == null)
			{
				Log.e("DB_ERROR", "updateExtraflagAndMsgidByGenerateId null generateid");
				return false;
			}
			int iRet = 0;
			Query sql = new Query();
			ContentValues values = new ContentValues();
			values.put("extraflag", extraflag);
			values.put("msgid", msgid);
			sql.from(tableName).where("generateid = ?", generateid).values(values);
			iRet = sqliteTemplate.upload(sql);
			if(iRet > -1)
			{
				return true;
			}
			return false;
		}
	}
	
	/**
	 * <pre>
	 * 功能描述：根据未读消息数量取对应的未读消息条数
     *      <Param name="">未读消息数量</Param>
	 *      <Param name="">与之发生会话的联系人id</Param>
     *      <Return>未读消息条数，-1 没有消息</Return>
	 * </pre>
	 */
	public int getMessageCountByUnReadMessageCount(int notReadNum, long otherid)
	{
		//先取出对方最近发来的notReadNum条消息
		Query sql = new Query();
		sql.from(tableName).where("uidfrom = ?", otherid).orderBy(orderStringDesc).limit(notReadNum);
		UserMessageList list = new UserMessageList();
		queryForColletion(list, sql);
		
		int iCount = -1;
		iCount = list.size();
		// When this contact has sent no message, the result is -1 rather than 0.
		if(iCount <= 0)
		{
			return -1;
		}
		//取到其中最早的一条消息的msgid
		long msgid = list.get(iCount-1).getMsgid();
		
		//统计不早于 msgid 的 所有消息数量
		String strSql = " where msgid >= " + msgid + " and (uidfrom = "+otherid + " or uidto = "+otherid+")";
		// Worked example: with notReadNum 3 and the contact's latest messages at msgid 20, 15 and
		// 10, the bound is 10. The count then takes every row with msgid 10 or more in either
		// direction, so the user's own replies in between are counted too. The id is concatenated
		// into the SQL text.
		return getMessageCount(strSql);
	}
	
	/**
	 * <pre>
	 * 功能描述：约会内容更新，不存在时插入
     *      <Param name="">约会的封装消息</Param>
     *      <Param name="">businessid</Param>
	 * </pre>
	 */
	public boolean updateErpMessage(UserMessage newMessage, String businessid)
	{
		if(businessid == null)
		{
			Log.e("DB_ERROR", "updateErpMessage null erpId");
			return false;
		}
		
		Query sql = new Query();
		sql.from(tableName).where("businessid = ?", businessid);
		Cursor cursor = sqliteTemplate.queryForCursor(sql);
		// A null cursor, or no row with this businessid, turns the call into an insert of
		// newMessage.
		if(cursor == null)
		{
			return insertMessage(newMessage);
		}
		
		if(cursor.getCount() == 0)
		{
			cursor.close();
			return insertMessage(newMessage);
		}
		else
		{
			// To merge, the stored row is parsed and only erpInfo, time and msgid are taken from
			// newMessage. content is then rebuilt as JSON from the new erpInfo so the two agree,
			// and all other parsed fields stay as stored.
			UserMessage oldMessage = new UserMessage();
			cursor.moveToFirst();
			oldMessage.parseFromCursor(cursor);
			oldMessage.erpInfo = newMessage.erpInfo;
			oldMessage.setTime(newMessage.getTime());
			oldMessage.setMsgid(newMessage.getMsgid());
			oldMessage.content = oldMessage.erpInfo.packToJson();
			cursor.close();
			return updateMessage(oldMessage);
		}
	}
	
	/**
	 * <pre>
	 * 功能描述：获取约会内容
     *      <Param name="">businessid</Param>
     *      <Return>UserMessage，null 没有这样的消息</Return>
	 * </pre>
	 */
	public UserMessage getMessageByErpId(String businessid)
	{
		if(businessid == null)
		{
			Log.e("DB_ERROR", "getMessageByErpId null erpId");
			return null;
		}
		
		UserMessage message = null;
		{
			Query sql = new Query();
			sql.from(tableName).where("businessid = ?", businessid);
			Cursor cursor = sqliteTemplate.queryForCursor(sql);
			// Only the first matching row is read; further rows with the same businessid are
			// ignored.
			if(cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				message = new UserMessage();
				message.parseFromCursor(cursor);
			}
			// closeCrusor runs on every path, including when no row matched.
			SqlStringHelper.closeCrusor(cursor);
		}
		return message;
	}
	
	/**
	 * <pre>
	 * 功能描述：判断一个约会是否已经存在
     *      <Param name="">businessid</Param>
     *      <Return>true 存在，false 不存在</Return>
	 * </pre>
	 */
	public boolean isExistErpinfo(String businessid)
	{
		if(businessid == null)
		{
			Log.e("DB_ERROR", "isExistErpinfo null erpId");
			return false;
		}
		
		boolean bExist = false;
		{
			Query sql = new Query();
			sql.from(tableName).where("businessid = ?", businessid);
			Cursor cursor = sqliteTemplate.queryForCursor(sql);
			if(cursor != null && cursor.getCount() > 0)
			{
				bExist = true;
			}
			SqlStringHelper.closeCrusor(cursor);
		}
		return bExist;
	}
	
	/**
	 * <pre>
	 * 功能描述：更新约会状态
     *      <Param name="">generateid 消息生成id</Param>
     *      <Return>true 更新成功
     *              false 更新失败</Return>
	 * </pre>
	 */
	public boolean updateErpStatus(String generateid)
	{
		if(generateid == null)
		{
			Log.e("DB_ERROR", "updateErpStatus null generateId");
			return false;
		}
		
		boolean bRet = false;
		
		UserMessage message = new UserMessage();
		// getMessageByGenerateId fills message in place and reports whether a row was found. When
		// none is found, the method returns false without writing anything.
		if(getMessageByGenerateId(generateid, message))
		{
			//更新状态
			message.erpInfo.status = 1;
			//更新数据库
			bRet = message.saveToDb(1);
			return bRet;
		}
		
		return bRet;
	}
}
