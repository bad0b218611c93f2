/*
 * Appends birthday reminder records to the uu_birthdaymindhistory table and pages them back,
 * newest first. insertList writes the whole list in one transaction, and getHistoryList reads a
 * window of rows. A private row mapper turns each row into a BirthdayRemindUser. Unlike the live
 * reminder table, this one stores a description column and no mind state.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.BirthdayRemindHistoryDao;
import com.nd.android.u.contact.dataStructure.BirthdayRemindUser;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.List;

public class BirthdayRemindHistoryDaoImpl implements BirthdayRemindHistoryDao {

	private SqliteTemplate sqliteTemplate;

	public BirthdayRemindHistoryDaoImpl() {
		this.sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));
	}
	
	/**
	 * 批量添加
	 * @param list
	 */
	public final void insertList(List<BirthdayRemindUser> list){
		if (list == null || list.size() == 0) {
			return;
		}
		SQLiteDatabase sqlitedatabase = NDDatabase.getInstance().getDb(true);
		sqlitedatabase.beginTransaction();
		try {
		// There is no existence check here, so each entry is handed straight to replace, and
		// replace alone decides whether it adds a row or overwrites one.
		for (BirthdayRemindUser entity : list) {
				ContentValues values = albumToValues(entity);
				sqlitedatabase.replace("uu_birthdaymindhistory", null, values);
		}
		// The commit relies on setTransactionSuccessful running before endTransaction; an
		// exception in the loop skips it, and the finally still ends the transaction.
		sqlitedatabase.setTransactionSuccessful();
		} finally {
		sqlitedatabase.endTransaction();
		}
		
	}
	
	/**
	 * 分页查询生日提醒历史
	 * @param start 起始位置
	 * @param len 条数
	 */
	public final List<BirthdayRemindUser> getHistoryList(int start,int len) {
		Query query = new Query();
		// SQLite reads LIMIT "start,len" as offset then count, so start 20 with len 10 returns the
		// 21st through 30th rows of the result.
		query.from("uu_birthdaymindhistory", null).limit(""+start+","+len);
		// Descending _id puts the most recently inserted rows first, so page 0 holds the newest
		// history.
		query.orderBy("_id desc ");
		return sqliteTemplate.queryForList(query, new BirthdayRemindUserMapper());
	}
	
	/**
	 * 将实体类转换成cv
	 * @param entity
	 * @return
	 */
	private ContentValues albumToValues(BirthdayRemindUser entity){
		ContentValues values = new ContentValues();
		values.put("fid", entity.getFid());
		values.put("usertype", entity.getUserType());
		values.put("username", entity.getUserName());
		values.put("workid", entity.getWorkId());
		values.put("birthday", entity.getBirthday());
		values.put("description", entity.getDescription());
		return values;
	}
	
	private static final class BirthdayRemindUserMapper implements RowMapper<BirthdayRemindUser> {

		@Override
		public BirthdayRemindUser mapRow(Cursor cursor, int arg1) {
			BirthdayRemindUser entity = new BirthdayRemindUser();
			// A null or empty cursor yields a blank entity rather than null.
			if (cursor == null || cursor.getCount() <= 0) {
				return entity;
			}
			entity.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
			entity.setUserType(cursor.getInt(cursor.getColumnIndex("usertype")));
			entity.setUserName(cursor.getString(cursor.getColumnIndex("username")));
			entity.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
			entity.setWorkId(cursor.getString(cursor.getColumnIndex("workid")));
			entity.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			return entity;
		}
		
	}
}
