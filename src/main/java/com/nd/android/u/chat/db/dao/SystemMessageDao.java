/*
 * Manages system notices in uu_systemrecord on top of BaseMessageDao's helpers. It pages back
 * through the notices, clears all of them or one group's, and lists group notices still waiting
 * for acknowledgement.
 */
package com.nd.android.u.chat.db.dao;

import com.common.db.Query;
import com.nd.android.u.chat.business.message.SystemMessageList;

public class SystemMessageDao extends BaseMessageDao
{
	public SystemMessageDao()
	{
		tableName = "uu_systemrecord";
	}

	/**
	 * <pre>
	 * 功能描述：删除所有的系统消息
	 * </pre>
	 */
	public void clearAllMessage()
	{
		String strSql = "delete from " + tableName;
		sqliteTemplate.execSql(strSql);
	}

	/**
	 * <pre>
	 * 功能描述：取msgid之前的消息
	 * 参数说明：
	 *      <Param name="msgid">消息id，-1的话从最新读</Param>
	 *      <Param name="count">要查询的条数</Param>
	 *      <Return>返回消息数据，无数据时为空列表</Return>
	 * </pre>
	 */
	public SystemMessageList getEarlierSystemMessageByMsgid(long msgid, int count)
	{
		Query sql = new Query();
		sql.from(tableName);
		// Only -1 or lower skips the bound; msgid 0 would add msgid < 0 as a filter.
		if(msgid > -1)
		{
			sql.where("msgid < ?", msgid);
		}
		sql.orderBy(orderStringDesc).limit(count);
		SystemMessageList list = new SystemMessageList();
		queryForColletion(list, sql);
		return list;
	}

	/**
	 * <pre>
	 * 功能描述：根据gid删除群系统消息
	 * </pre>
	 */
	public boolean deleteGroupSystemMessages(long gid)
	{
		boolean ret = false;
		// A gid of 0 returns false without running a delete.
		if (gid == 0)
		{
			return ret;
		}
		Query sql = new Query();
		sql.from(tableName);
		sql.where("gid = ?", gid);
		ret = sqliteTemplate.delete(sql);
		return ret;
	}

	/**
	 * <pre>
	 * 功能描述：获取需要回执的群消息
	 * </pre>
	 */
	public SystemMessageList getNoAcKGroupSystemMessages()
	{
		Query sql = new Query();
		// The parentheses keep the two acttype alternatives together as one condition beside the
		// isack test. The list has no order or limit.
		sql.from(tableName, null).where("isack = ?", 0).where("(acttype = -4 or acttype = -5)");
		SystemMessageList list = new SystemMessageList();
		queryForColletion(list, sql);
		return list;
	}
}
