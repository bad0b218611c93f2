/*
 * Gives the same app-scoped access to uu_apprecord as AppMessageDao, built on the same filter and
 * inherited template. Results come back as a single BaseAppMessage parsed straight from a cursor,
 * or as a raw Cursor, instead of an AppMessageList. When a Cursor is returned, closing it is the
 * caller's job.
 */
package com.nd.android.u.chat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.db.Query;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.message.entity.BaseAppMessage;
import com.nd.android.u.utils.Log;

import java.util.Locale;

public class AppMessageDao_New extends BaseMessageDao{

	/**
	 * Format filter for one app. The code's single quotes are doubled before formatting, so "a'b"
	 * is written as 'a''b'.
	 */
	private String mMainWhereCondition = " ( appid = %d and code = '%s' )";
	
	public AppMessageDao_New() 
	{
		super();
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
		// Only rows with isack 0 are changed to 1, and only within the given app and sub-code.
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
		// The leading " where " is required, because getMessageCount appends the condition
		// directly after "select count(*) from uu_apprecord".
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
	public BaseAppMessage getLastMessageByAppid(int appid, String code)
	{
		if (null == code) {
			Log.e("DB_ERROR", "getLastMessageByAppid null appcode");
			return null;
		}
		Query query = new Query();
		String where = String.format(mMainWhereCondition, appid, code.replace("'", "''"));
		query.setTable(tableName).where(where).orderBy(orderStringDesc).limit(1);
		
		// The first row of the newest-first, limit 1 result is parsed into a new BaseAppMessage.
		// The cursor is closed whether or not a row was found, and null is returned when no row
		// matches.
		Cursor cursor = sqliteTemplate.queryForCursor(query);
		BaseAppMessage msg = null;
		if (null != cursor) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				msg = new BaseAppMessage();
				msg.parseFromCursor(cursor);
			}
			cursor.close();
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
		// appid and code are bound as arguments, so the code needs no quote escaping here.
		UDatabase.getInstance().getDb().delete(tableName, whereClause, whereArgs);
		
		// 无论是否删除成功，先认为删除成功
		return true;
	}

	/**
	 * 查询比特定消息早的消息记录
	 * 
	 * @param msgid 消息id，小于0时不限制
	 * @param count 查询的数量
	 * @param appid 应用id
	 * @param code 子码
	 * @return 对应的消息记录游标
	 */
	public Cursor getEarlierAppMessagesByMsgid(long msgid, int count, int appid, String code)
	{
		if (null == code) {
			Log.e("DB_ERROR", "getEarlierAppMessagesByMsgid null appcode");
			// Returns null here, not an empty cursor, so callers must check for null before
			// reading.
			return null;
		}
		Query query = new Query();
		query.from(tableName);
		// A msgid of -1 or below means no upper bound on msgid. Rows come newest first, at most
		// count of them.
		if (msgid > -1) {
			query.where("msgid < ?", msgid);
		}
		
		query.where("appid = ?", appid);
		query.where("code = ?", code);

		query.orderBy(orderStringDesc).limit(count);

		// The cursor is handed over open, so the caller must close it after reading.
		return sqliteTemplate.queryForCursor(query);
	}
}
