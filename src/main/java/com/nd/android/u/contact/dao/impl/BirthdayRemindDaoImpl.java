/*
 * Keeps the birthday reminder rows in the uu_birthdaymind table, which are read back through a
 * shared row mapper into BirthdayRemindUser objects. The mind column carries the reminder state:
 * queries skip rows with mind 2, the friend query takes only mind 0, and updateMindState moves
 * rows to 1 or 2 by date. Birthdays are compared as strings in SQL, so range filters follow date
 * order only when every stored value uses the same fixed-width, most-significant-first format.
 * Batch inserts write only fids not already in the table, all in one transaction.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.BirthdayRemindDao;
import com.nd.android.u.contact.dataStructure.BirthdayRemindUser;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.List;

public class BirthdayRemindDaoImpl implements BirthdayRemindDao {

	private SqliteTemplate sqliteTemplate;

	public BirthdayRemindDaoImpl() {
		// Every read and write through the template goes to the writable database handle.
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
		for (BirthdayRemindUser entity : list) {
			// A fid already in the table is skipped rather than replaced, so an existing row keeps
			// its mind state; two list entries with the same fid both reach replace, because the
			// check runs against rows before the transaction commits.
			if (!isExists(entity)) {
				ContentValues values = albumToValues(entity);
				sqlitedatabase.replace("uu_birthdaymind", null, values);
			}
		}
		// Marking success before endTransaction is what commits the batch; an exception inside the
		// loop skips it, and the finally still ends the transaction.
		sqlitedatabase.setTransactionSuccessful();
		} finally {
		sqlitedatabase.endTransaction();
		}
		
	}
	
	/**
	 * 查询指定日期之前或之后的生日提醒
	 * @param oper 操作符
	 * @param day 条件
	 */
	public final List<BirthdayRemindUser> getBirthdayRemindOrcDay(String oper,String day) {
		Query query = new Query();
		/**
		 * 已处理的不再提醒
		 */
		query.from("uu_birthdaymind", null).where("mind != 2").where("birthday"+oper+"'"+day+"'");
		query.orderBy("birthday asc");
		return sqliteTemplate.queryForList(query, new BirthdayRemindUserMapper());
	}
	
	/**
	 * 删除数据
	 */
	public final boolean deleteBefDay(String day) {
		Query query = new Query();
		query.from("uu_birthdaymind", null);
		// The bound is inclusive: a row whose birthday equals day is deleted too.
		query.where("birthday <= '"+day+"'");
		return sqliteTemplate.delete(query);
	}

	/**
	 * 记录是否存在
	 */
	final boolean isExists(BirthdayRemindUser entity) {
		Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_birthdaymind", null).where("fid = ? ", entity.getFid());
		Cursor c = query.select();
		boolean has = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		return has;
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
		values.put("mind", entity.getMind());
		return values;
	}

	/**
	 * 查询指定日期之间的好友生日
	 * @param maxday 结束日期
	 * @param minday 开始日期
	 */
	@Override
	public final List<BirthdayRemindUser> getLoveBirthdayRemindOrcDay(
			String maxday, String minday) {
		Query query = new Query();
		/**
		 * 已处理的不再提醒
		 */
		query.from("uu_birthdaymind", null).where("usertype = 1").where("mind = 0").where("birthday>= '"+minday+"'")
		.where("birthday<= '"+maxday+"'");
		query.orderBy("birthday asc");
		return sqliteTemplate.queryForList(query, new BirthdayRemindUserMapper());
	}

	@Override
	public final void updateMindState(String day,String five) {
		// Order matters: rows up to day are first set to 2, then rows after day and up to five are
		// set to 1, so the two ranges never overlap. For example, with day "d1" and five "d5", a
		// birthday equal to "d1" becomes 2, one equal to "d5" becomes 1 only when its usertype is
		// 1, and later ones are untouched.
		Query query = new Query();
		ContentValues mValues = new ContentValues();
		mValues.put("mind", 2);
		query.setTable("uu_birthdaymind").values(mValues).where("birthday<= '"+day+"'");
		sqliteTemplate.upload(query);
		
		// The same ContentValues is reused; this put overwrites mind, so the second update writes
		// 1.
		mValues.put("mind", 1);
		Query q = new Query();
		q.setTable("uu_birthdaymind").values(mValues).where("birthday<= '"+five+"'").where("birthday> '"+day+"'")
		.where("usertype=1");
		sqliteTemplate.upload(q);
	}
	
	private static final class BirthdayRemindUserMapper implements RowMapper<BirthdayRemindUser> {

		@Override
		public BirthdayRemindUser mapRow(Cursor cursor, int arg1) {
			BirthdayRemindUser entity = new BirthdayRemindUser();
			// A null or empty cursor yields a blank entity instead of null.
			if (cursor == null || cursor.getCount() <= 0) {
				return entity;
			}
			entity.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
			entity.setUserType(cursor.getInt(cursor.getColumnIndex("usertype")));
			entity.setUserName(cursor.getString(cursor.getColumnIndex("username")));
			entity.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
			entity.setWorkId(cursor.getString(cursor.getColumnIndex("workid")));
			entity.setMind(cursor.getInt(cursor.getColumnIndex("mind")));
			return entity;
		}
		
	}
}
