/*
 * Reads and updates public-account messages in uu_public_number_message, reusing the helpers
 * inherited from GroupMessageDao with only the table name changed in the constructor. Each method
 * builds a Query narrowed by the account id in the gid column. It then either fills a
 * PublicNumberMessageList through queryForColletion or deletes or updates rows directly.
 * Single-row lookups take one row under the descending order string and turn an empty result into
 * null.
 */
package com.nd.android.u.chat.db.dao;

import android.content.ContentValues;

import com.common.ApplicationVariable;
import com.common.db.Query;
import com.nd.android.u.chat.business.message.PublicNumberMessageList;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.utils.Log;

public class PublicNumberMessageDao extends GroupMessageDao
{
	
	public PublicNumberMessageDao()
	{
		// Every inherited query helper reads tableName, so this one assignment points all of them
		// at the public-account table.
		tableName = "uu_public_number_message";
	}
	
	/**
	 * <pre>
	 * 功能描述：取msgid之前的count条消息（不含类型为8的消息）
	 * 参数说明：
     *      <Param name="gid">groupid</Param>
	 *      <Param name="msgid">消息id，不大于0的话从最新读</Param>
	 *      <Param name="count">需要取的条数</Param>
     *      <Return>取到的消息列表，gid为null或没有数据时为空列表</Return>
	 * </pre>
	 */
	public PublicNumberMessageList getEarlierMessages(final String gid, final long msgid, final int count)
	{
		if (gid == null)
		{
			Log.e("DB_ERROR", "getEarlierGroupMessagesByMsgid null gid");
			return new PublicNumberMessageList();
		}
		Query sql = new Query();
		sql.from(tableName);
		// A msgid of 0 or below adds no upper bound, so the page starts from the newest row; for
		// example, msgid 120 with count 20 returns up to 20 rows below 120.
		if(msgid > 0)
		{
			sql.where("msgid < ?", msgid);
		}
		
		// Rows of type 8 are always excluded, and count caps how many rows come back.
		sql.where("gid = ?", gid).where("type <>  ?", 8)
			.orderBy(orderStringDesc).limit(count);

		PublicNumberMessageList list = new PublicNumberMessageList();
		queryForColletion(list, sql);
		return list;
	}
	
	public boolean deleteAll(final long pspId)
	{
		Query sql = new Query();
		sql.from(tableName);
		sql.where("gid = ?", pspId);
		return sqliteTemplate.delete(sql);
	}
	
	/**
	 * <pre>
	 * 功能描述：读取一条没有回复的最新消息，此消息必须是别人发的
     *      <Param name="pspId">公众号id</Param>
     *      <Return>null 没有这样的消息</Return>
	 * </pre>
	 */
	public PublicNumberMessage getLastNotAckMessage(final long pspId)
	{
		
		Query sql = new Query();
		// Only unacked rows sent by someone other than the current user match, so the user's own
		// messages never come back from this lookup.
		sql.from(tableName).where("isack=?", 0).where("uidfrom <> ?", ApplicationVariable.INSTANCE.getOapUid())
			.where("gid = ?", pspId);
		sql.orderBy(orderStringDesc).limit(1);
		
		PublicNumberMessageList list = new PublicNumberMessageList();
		queryForColletion(list, sql);
		
		if(list.size() > 0)
			return list.get(0);
		else
			return null;
	}
	
	/**
	 * <pre>
	 * 功能描述：读取某个公众号的最新一条消息
     *      <Param name="gid">公众号id</Param>
     *      <Return>null 没有这样的消息</Return>
	 * </pre>
	 */
	public PublicNumberMessage getLastPspMessage(final String gid)
	{
		Query sql = new Query();
		sql.from(tableName).where("gid = ?", gid).orderBy(orderStringDesc).limit(1);
		PublicNumberMessageList list = new PublicNumberMessageList();
		queryForColletion(list, sql);
		
		if(list.size() > 0)
			return list.get(0);
		else
			return null;
	}
	
	/**
	 * <pre>
	 * 功能描述：取消息的最大msgid
     *      <Param name="pspId">公众号id</Param>
	 * </pre>
	 */
	public long getLastMaxMsgId(final String pspId)
	{
		
		Query sql = new Query();
		// Only msgid is selected so that queryForLong can read a single value. Rows with msgid 0
		// are skipped, and the result is the msgid of the first remaining row in descending order.
		sql.from(tableName, new String[] { "msgid" });
		sql.where("gid = ?", pspId).where("msgid <> 0 ").orderBy(orderStringDesc)
			.limit(1);
		return sqliteTemplate.queryForLong(sql);
	}
	
	/**
	 * <pre>
	 * 功能描述：将某个公众号未回复的消息全部标志为已回复
     *      <Param name="pspId">公众号id</Param>
	 * </pre>
	 */
	public void ackAllMessage(final long pspId)
	{
		Query sql = new Query();
		ContentValues values = new ContentValues();
		values.put("isack", 1);
		// Only rows still at isack 0 are touched. The update's result is discarded, so a caller
		// cannot tell whether any row changed.
		sql.setTable(tableName).where("isack = ?", 0).where("gid = ?", pspId)
			.values(values);
		sqliteTemplate.upload(sql);
	}
	
	/**
	 * <pre>
	 * 功能描述：根据消息的wseq，返回一条消息
     *      <Return>null 没有这样的消息</Return>
	 * </pre>
	 */
	public PublicNumberMessage getLastPspMessageBywseq(final int wseq)
	{
		Query sql = new Query();
		sql.from(tableName);
		// No gid filter is applied, so if messages of different accounts share a wseq, whichever
		// comes first in descending order is returned.
		sql.where("wseq = ?", wseq).orderBy(orderStringDesc).limit(1);
		PublicNumberMessageList list = new PublicNumberMessageList();
		queryForColletion(list, sql);
		
		if (list.size() > 0)
			return list.get(0);
		else
			return null;
	}
	
	/**
	 * <pre>
	 * 功能描述：根据generateid更新extraflag
     *      <Param name="">generateid 消息生成id</Param>
     *      <Return>true 更新成功
     *              false 更新失败</Return>
	 * </pre>
	 */
	@Override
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
		// Any result of 0 or more counts as success, so an update that matched no generateid still
		// returns true.
		if (iRet > -1)
		{
			return true;
		}
		return false;
	}
}
