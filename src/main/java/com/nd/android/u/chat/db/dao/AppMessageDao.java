/*
 * Reads and writes app message rows in uu_apprecord. Each query is scoped to one app id and
 * sub-code pair. Most methods build the pair filter by formatting mMainWhereCondition with the
 * code's single quotes doubled. Deletion and paging bind the values as arguments instead. Queries
 * go through the inherited SqliteTemplate and queryForColletion, which parse rows into an
 * AppMessageList. Each method logs and returns an empty or neutral value when the code is null.
 */
package com.nd.android.u.chat.db.dao;

import android.content.ContentValues;

import com.common.db.Query;
import com.nd.android.u.chat.business.message.AppMessage;
import com.nd.android.u.chat.business.message.AppMessageList;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.utils.Log;

import java.util.Locale;

/**
 * 应用消息DAO
 */
public class AppMessageDao extends BaseMessageDao{

	/**
	 * Format filter for one app. For example, appid 7 and code "a'b" become " ( appid = 7 and code
	 * = 'a''b' )", since callers double the quote before formatting.
	 */
	private String mMainWhereCondition = " ( appid = %d and code = '%s' )";
	
	public AppMessageDao() 
	{
		super();
		// Set after super() so that every inherited BaseDao operation targets the app message
		// table.
		tableName = "uu_apprecord";
	}
	
	/**
	 * 将某个应用所有消息的ack置为1。
	 * @param appid		应用id
	 * @param code		子码
	 */
	public void setMessageAckByAppid(int appid, String code)
	{
		if (null == code) {
			Log.e("DB_ERROR", "setMessageAckByAppid null appcode");
			return;
		}
		Query query = new Query();
		ContentValues values = new ContentValues();
		values.put("isack", 1);
		
		String where = String.format(mMainWhereCondition, appid, code.replace("'", "''"));
		// Only rows still at isack 0 are changed to 1, in addition to the app filter.
		// sqliteTemplate.upload is the same call BaseDao uses for updates.
		query.setTable(tableName).where("isack = ?", 0).where(where).values(values);
		sqliteTemplate.upload(query);
	}
	
	/**
	 * 获取指定应用的消息数量
	 * @param appid		应用id
	 * @param code		子码
	 */
	public int getCountAppMsg(int appid, String code)
	{
		if (null == code) {
			Log.e("DB_ERROR", "getCountAppMsg null appcode");
			return 0;
		}
		// getMessageCount appends the condition directly after the table name, so the leading "
		// where " is required. The result is "select count(*) from uu_apprecord where  ( appid = 7
		// and code = 'x' )".
		String where = " where ";
		where += String.format(mMainWhereCondition, appid, code.replace("'", "''"));
		return getMessageCount(where);
	}
	
	/**
	 * 查询某一应用的最新一条消息 
	 * @param appid		应用id
	 * @param code		子码
	 * @return				最新的应用消息，没有时返回null
	 */
	public AppMessage getLastMessageByAppid(int appid, String code)
	{
		if (null == code) {
			Log.e("DB_ERROR", "getLastMessageByAppid null appcode");
			return null;
		}
		Query query = new Query();
		String where = String.format(mMainWhereCondition, appid, code.replace("'", "''"));
		// orderStringDesc is "msgid DESC", so limit 1 picks the row with the highest msgid.
		query.setTable(tableName).where(where).orderBy(orderStringDesc).limit(1);
		
		AppMessageList msglist = new AppMessageList();
		queryForColletion(msglist, query);

		AppMessage msg = null;
		if (null != msglist && msglist.size() > 0) {
			msg = msglist.get(0);
		}
		
		return msg;
	}
	
	/**
	 * 删除某一应用的所有消息 
	 * @param appid		应用id
	 * @param code		子码
	 * @return
	 */
	public boolean deleteReadByApp(int appid, String code)
	{
		if (null == code) {
			Log.e("DB_ERROR", "deleteReadByApp null appcode");
			return false;
		}
		final String sql = "%s = ? AND %s = ?";
		String whereClause = String.format(Locale.getDefault(), sql, "appid", "code");
		String whereArgs[] = {String.valueOf(appid), code};
		// Here the code is passed as a bound argument, so no quote doubling is needed.
		UDatabase.getInstance().getDb().delete(tableName, whereClause, whereArgs);
		
		// 无论是否删除成功，先认为删除成功
		return true;
	}
	
	/**
	 * 查询某一应用ack为0的消息
	 * 
	 * @return
	 */
	public AppMessageList getNoAckAppMsg(int appid, String code)
	{
		if (null == code) {
			Log.e("DB_ERROR", "getNoAckAppMsg null appcode");
			// Returns an empty list rather than null, so callers can iterate it directly.
			return new AppMessageList();
		}
		Query query = new Query();
		String condition = String.format(mMainWhereCondition, appid, code.replace("'", "''"));
		query.from(tableName, null).where("isack = ?", 0).where(condition).orderBy(orderStringDesc);
		
		AppMessageList msglist = new AppMessageList();
		queryForColletion(msglist, query);
		
		return msglist;
	}

	/**
	 * 查询比特定消息早的消息记录
	 * 
	 * @param msgid 消息id，小于0时不限制
	 * @param count 查询的数量
	 * @param appid 应用id
	 * @param code 子码
	 * @return 对应的消息记录集合
	 */
	public AppMessageList getEarlierAppMessagesByMsgid(long msgid, int count, int appid, String code)
	{
		if (null == code) {
			Log.e("DB_ERROR", "getEarlierAppMessagesByMsgid null appcode");
			return new AppMessageList();
		}
		Query query = new Query();
		query.from(tableName);
		// Any msgid of -1 or below drops the msgid bound and returns the newest page. For example,
		// msgid 100 and count 20 give up to 20 rows with msgid below 100, newest first.
		if (msgid > -1) {
			query.where("msgid < ?", msgid);
		}
		
		query.where("appid = ?", appid);
		query.where("code = ?", code);

		query.orderBy(orderStringDesc).limit(count);

		AppMessageList msglist = new AppMessageList();
		queryForColletion(msglist, query);
		
		return msglist;
	}
}
