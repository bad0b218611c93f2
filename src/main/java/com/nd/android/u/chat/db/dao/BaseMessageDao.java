/*
 * Provides the message-table reads and writes shared by the chat DAOs. A subclass sets tableName
 * in its constructor, and each method then builds a Query against that table and runs it through
 * the SqliteTemplate created here. Rows are keyed by generateid, while the msgid, isack and isread
 * columns drive lookups by server id, acknowledgement and read state. Entities implementing
 * IDbOperation turn themselves into ContentValues for writes and fill themselves from the first
 * cursor row for reads, while IMessageCollection parses whole result sets. Cursors are closed
 * inside each method, so callers only get filled entities or plain values back.
 */
package com.nd.android.u.chat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.db.Query;
import com.common.db.SqliteTemplate;
import com.nd.android.u.chat.business.message.IMessageCollection;
import com.nd.android.u.chat.db.IDbOperation;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.message.MessageConst.MessageContentType;
import com.nd.android.u.utils.Log;

/**
 * 消息操作基类
 */
public class BaseMessageDao extends BaseDao {
	/**
	 * Uses the runtime class, so each subclass logs under its own name.
	 */
	protected final String TAG = this.getClass().getName();

	/**
	 * The base constructor runs first, and then this template is bound to the shared UDatabase
	 * connection; tableName is still unset here and is assigned afterwards by the subclass
	 * constructor body.
	 */
	public BaseMessageDao() {
		sqliteTemplate = new SqliteTemplate(UDatabase.getInstance().getDb());
	}
	
	public boolean insertMessage(IDbOperation entity) {
		Query query = new Query();
		ContentValues cv = entity.convertToContentValues();
		query.into(tableName).values(cv);
		// insert returns the new row id, or a negative value on failure, so any non-negative id
		// counts as success.
		return (sqliteTemplate.insert(query) > -1);
	}
	
	public boolean updateMessage(IDbOperation entity) {
		Query query = new Query();
		// The primary key must be a String generateid; any other type throws ClassCastException at
		// this cast.
		String id = (String)entity.getPrimaryKeyValue();
		ContentValues cv = entity.convertToContentValues();
		query.from(tableName).where("generateid = ?", id).values(cv);
		// Success only means upload did not return a negative value, so an update that matches no
		// generateid still returns true.
		return (sqliteTemplate.upload(query) > -1);
	}
	
	public boolean deleteMessage(IDbOperation entity) {
		Query query = new Query();
		String id = (String)entity.getPrimaryKeyValue();		
		query.from(tableName).where("generateid = ?", id);
		return sqliteTemplate.delete(query);
	}
	
	public boolean setMessageAck(String generateId) {
		boolean result = false;
		if(generateId == null)
		{
			Log.e("DB_ERROR", "setMessageAck null generateId");
			return result;
		}
			
		Query query = new Query();
		ContentValues cv = new ContentValues();
		cv.put("isack", 1);
		query.from(tableName).where("generateid = ?", generateId).values(cv);
		result = (sqliteTemplate.upload(query) > -1);
		return result;
	}
	
	/**
	 * Marks every unacknowledged row in the table as acknowledged; the result of upload is
	 * discarded.
	 */
	public void setAllMessagesAck(){
		Query query = new Query();
		ContentValues cv = new ContentValues();
		cv.put("isack", 1);
		query.setTable(tableName).where("isack = ?", 0).values(cv);
		sqliteTemplate.upload(query);
	}
	
	public boolean getMessageByGenerateId(String generateId, IDbOperation entity) {
		boolean result = false;
		if(generateId == null)
		{
			Log.e("DB_ERROR", "getMessageByGenerateId null generateId");
			return result;
		}
		Query query = new Query();
		query.from(tableName).where("generateid = ?", generateId);
		Cursor cur = sqliteTemplate.queryForCursor(query);
		if ( cur != null ) {
			if ( cur.getCount() == 0  ) {
				cur.close();
				return result;
			}
			// Only the first matching row is parsed into the caller's entity, and true is returned
			// once it is filled.
			cur.moveToFirst();
			entity.parseFromCursor(cur);
			cur.close();
			result = true;

		}
		return result;
	}
	
	public boolean getLastNoAckMessage(IDbOperation entity)
	{
		boolean result = false;
		Query query = new Query();
		query.from(tableName).where("isack = 0");
		
		Cursor cur = sqliteTemplate.queryForCursor(query);
		if ( cur != null ) {
			if ( cur.getCount() == 0  ) {
				cur.close();
				return result;
			}
			cur.moveToFirst();
			entity.parseFromCursor(cur);
			cur.close();
			result = true;

		}
		return result;
		
	}
	
	public void getNoAckMessages(IMessageCollection entities)
	{
		Query query = new Query();
		query.from(tableName).where("isack = 0");

		Cursor cur = sqliteTemplate.queryForCursor(query);
		if ( cur != null ) {
			if ( cur.getCount() == 0  ) {
				cur.close();
				return ;
			}
			cur.moveToFirst();
			entities.parseMessagesFromCursor(cur);
			cur.close();

		}
	}
	
	/**
	 * 获取最后聊天消息
	 * @param entity
	 */
	public boolean getLastMessage(IDbOperation entity){
		if(entity == null){
			return false;
		}
		
		Query query = new Query();
		// orderStringDesc comes from the base class and decides what "last" means; limit 1 keeps
		// only the top row.
		query.from(tableName).orderBy(orderStringDesc).limit(1);
		Cursor cur = sqliteTemplate.queryForCursor(query);
		
		boolean result = false;
		if ( cur == null ) {
			return result;
		}
		
		if ( cur.getCount() == 0  ) {
			cur.close();
			return result;
		}
		
		cur.moveToFirst();
		entity.parseFromCursor(cur);
		cur.close();
		result = true;
		
		return result;
	}
	
	/**
	 * 根据MSGID查询数据是否已经存在
	 * @param msgid
	 */
	public boolean isExist(long msgid){
		boolean result = false;
		Query query = new Query();
		// msgid is a long, so it is concatenated straight into the condition with no escaping
		// needed.
		query.from(tableName).where("msgid = " + msgid);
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
	 * 根据GENERATEID查询数据是否已经存在
	 * @param generateId
	 */
	public boolean isExist(String generateId) {
		boolean result = false;
		if (generateId == null) {
			Log.e("DB_ERROR", "getMessageByGenerateId null generateId");
			return result;
		}

		Query query = new Query();
		query.from(tableName).where("generateid = ?", generateId);
		Cursor cur = sqliteTemplate.queryForCursor(query);

		if (cur == null) {
			return result;
		}

		if (cur.getCount() == 0) {
			cur.close();
			return result;
		}
		cur.close();

		result = true;
		return result;
	}
	
	
	/**
	 * Returns false only when no cursor is obtained; an empty table returns true and leaves the
	 * collection unchanged.
	 */
	public boolean getMessages(IMessageCollection entities){
		boolean result = true;
		Query query = new Query();
		query.from(tableName).orderBy(orderStringDesc);
		
		Cursor cur = sqliteTemplate.queryForCursor(query);
		
		if ( cur == null ) {
			return false;
		}
		
		if ( cur.getCount() == 0  ) {
			cur.close();
			return result;
		}
		
		entities.parseMessagesFromCursor(cur);
		cur.close();
		
		result = true;
		return result;
	}
	
	/**
	 * 获取该账号下最大的msgid
	 */
	public long getMaxMsgid()
	{
		Query query = new Query();
		// Skips messages whose sender is the logged-in user, so the result is the msgid of the top
		// row received from others, or whatever queryForLong yields when there is none.
		query.from(tableName, new String[] { "msgid"}).where("uidfrom <> ?", ApplicationVariable.INSTANCE.getOapUid()).orderByDesc("msgid").limit(1);
		return sqliteTemplate.queryForLong(query);
	}
	
	/**
	 * 获取消息总数
	 * @param condition
	 */
	@Override
	public int getMessageCount(String condition)
	{
		// count(*) yields one row. The condition is appended right after the table name, so it
		// must carry its own leading space and keyword: " where gid = 'g1'" gives "select count(*)
		// from t where gid = 'g1'".
		String sql = "select count(*) from " + tableName;
		if (!TextUtils.isEmpty(condition)) {
            sql += condition;
        }
		Cursor cursor = sqliteTemplate.query(sql);
		int count = 0;
		if (cursor == null) {
			return count;
		}
		count = cursor.getCount();
		
		// With one row, the real count is read from column 0 and replaces the row count of 1; a
		// row-less cursor leaves the count at 0.
		if (count > 0) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
		}
		
		cursor.close();
		
		return count;
	}
	
	/**
	 * 设置已经读取
	 * @param generateId
	 */
	public boolean setMessageRead(String generateId)
	{
		boolean result = false;
		if(generateId == null){
			Log.e("DB_ERROR", "setMessageRead null generateId");
			return result;	
		}
		
		Query query = new Query();
		ContentValues cv = new ContentValues();
		cv.put("isread", 1);
		query.setTable(tableName).where("generateid = ?", generateId).values(cv);
		int count = sqliteTemplate.upload(query);
		// Unlike the ack updates, this needs at least one changed row, so an unknown generateId
		// returns false and is logged.
		if(count > 0){
			result = true;
		}
		if (result == false) {
			Log.d("DB_ERROR", "setMessageRead:" + generateId);
		}
		return result;
	}
	
	/**
	 * 查询GenerateId对应的语音消息是否已经读取
	 * 
	 * @param generateId
	 */
	public boolean isNotReadAudioMessage(String generateId)
	{
		
		boolean result = false;
		if(generateId == null)
		{
			Log.e("DB_ERROR", "isNotReadAudioMessage null generateId");
			return result;	
		}
		Query query = new Query();
		
		// Column positions follow this projection: index 0 is isread and index 1 is type.
		query.from(tableName, new String[] { "isread", "type" });
		query.where("generateid = ?", generateId);
		Cursor cur = sqliteTemplate.queryForCursor(query);
		if ( cur != null && cur.moveToFirst()) {
			int type = cur.getInt(1);
			// 语音消息类型
			if (type == MessageContentType.OLD_AUDIO || type == MessageContentType.AUDIO) {
				if (cur.getInt(0) == 0) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		if (cur != null) {
			cur.close();
		}
	
		return result;
		
	}
}
