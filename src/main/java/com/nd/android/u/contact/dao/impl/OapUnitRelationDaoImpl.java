/*
 * Keeps rows of the uu_unitrelation table, each linking a deptid, a unitid and an fid with an
 * updatetime, in the app's SQLite database. Most reads, deletes and updates go through one
 * SqliteTemplate built on the writable handle from NDDatabase. The existence checks open a Query
 * on the readable handle, and the batch inserts write straight to the writable handle inside a
 * transaction. Single inserts look up the fid, unitid and deptid triple first and update when it
 * is already stored, while batch inserts skip that check and use SQLite replace.
 * unitRelationToValues turns a bean into column values for every write path.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.contact.dao.OapUnitRelationDao;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.List;

public class OapUnitRelationDaoImpl implements OapUnitRelationDao
{
	
	private static final String TAG = "OapUnitRelationDaoImpl";
	/**
	 * Built when the object is created, so NDDatabase must already be able to hand out a writable
	 * database by then; every method that uses sqliteTemplate shares this handle.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate(
			NDDatabase.getInstance().getDb(true));

	/**
	 * Returns null, not an empty bean, when the cursor is null or has no rows. Columns are read by
	 * name, so a query must select deptid, unitid, fid and updatetime; the search methods pass
	 * null columns, which selects them all.
	 */
	private static final class UnitRelationMapper implements
			RowMapper<OapUnitRelation> {
		@Override
		public OapUnitRelation mapRow(Cursor cursor, int rowNum) {
			OapUnitRelation unitrelation = null;
			if (cursor != null && cursor.getCount() > 0) {
				unitrelation = new OapUnitRelation();
				unitrelation.setDeptid(cursor.getInt(cursor.getColumnIndex("deptid")));
				unitrelation.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
				unitrelation.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
				unitrelation.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
			}
			return unitrelation;
		}
	}
	
	
	/**
	 * No where clause is added, so every row of the table is deleted.
	 */
	@Override
	public final boolean deleteUnitRelation() {
		
		Query query = new Query();
		query.from("uu_unitrelation", new String[] {"_id"});
		return sqliteTemplate.delete(query);

	}
	
	
	
	/**
	 * Each overload narrows the delete with one where clause per argument, chained so that all of
	 * them must match; this one removes every relation row of the given fid.
	 */
	@Override
	public final boolean deleteUnitRelation(long fid) {
		
		Query query = new Query();
		query.from("uu_unitrelation", new String[] {"_id"});
		query.where("fid = ?",fid);

		return sqliteTemplate.delete(query);

	}
	
	@Override
	public final boolean deleteUnitRelation(int deptid,int unitid) {
		
		Query query = new Query();
		query.from("uu_unitrelation", new String[] {"_id"});
		
		query.where("unitid = ?", unitid).where("deptid = ?",deptid);
		return sqliteTemplate.delete(query);

	}
	
	
	@Override
	public final boolean deleteUnitRelation(long fid,int unitid) {
		
		Query query = new Query();
		query.from("uu_unitrelation", new String[] {"_id"});
		
		query.where("unitid = ?", unitid).where("fid = ?",fid);
		return sqliteTemplate.delete(query);

	}
	
	

	
	@Override
	public final boolean deleteUnitRelation(long fid,int unitid,int deptid) {
		
		Query query = new Query();
		query.from("uu_unitrelation", new String[] {"_id"});
		
		query.where("deptid = ?", deptid).where("unitid = ?",unitid)
		.where("fid = ?", fid);
		
		return sqliteTemplate.delete(query);
		
	}
	
	/**
	 * Returns the new row id only when the fid, unitid and deptid triple is not yet stored.
	 * Otherwise the row is rewritten through updateUnitRelation and -1 is returned whether or not
	 * that update changed anything, so callers cannot tell an update from a failed insert by the
	 * result.
	 */
	@Override
	public final long insertUnitRelation(OapUnitRelation ur) {
		
		if(isExists(ur.getFid(), ur.getUnitid(), ur.getDeptid())==false)
		{
			Query query = new Query();
			query.into("uu_unitrelation").values(unitRelationToValues(ur));
			return sqliteTemplate.insert(query);
		}else {
			updateUnitRelation(ur);
		}
		
		return -1;
	}
	
	/*优化批量插入或更新 */
	private static final int MAXNUM	= 50;
	/**
	 * Splits the list into slices of at most MAXNUM and writes each slice in its own transaction
	 * through the range overload. For 120 items the slices are [0,50), [50,100) and [100,120), and
	 * the loop breaks once end reaches length on the third pass. An empty list still makes one
	 * call with start and end both 0, which commits an empty transaction. Returns 0 in every case,
	 * and a null list returns before touching the database.
	 */
	@Override
	public final long insertUnitRelation(List<OapUnitRelation> urList){
		
		if(urList == null)
		{
			return 0;
		}
		int length = urList.size();
		int start = 0;
		int end = MAXNUM;
		if(end >length)
		{
			end = length;
		}
		do{
			insertUnitRelation(urList, start, end);
			start = end;
			if(end == length)
			{
				break;
			}
			end += MAXNUM;
			if(end >length)
			{
				end = length;
			}	
		}while(true);
	
		return 0;
	}
	
	/*优化批量插入-----范围插入 */
	public final long insertUnitRelation(List<OapUnitRelation> urList,int start,int end) {
		// Writes items start through end-1 with SQLite replace, so a row that clashes with a
		// unique constraint of the table takes the new values instead of failing. Any exception,
		// including an index out of range, is printed and swallowed. The transaction is then never
		// marked successful, so its writes are rolled back, and 0 is returned either way.
		try {
			SQLiteDatabase db = NDDatabase.getInstance().getDb(true);
			db.beginTransaction();
			try {
			for (int i = start; i < end; i++) {
				OapUnitRelation ur = urList.get(i);
				db.replace("uu_unitrelation", null, unitRelationToValues(ur));
			}
			db.setTransactionSuccessful();
			} finally {
			// endTransaction sits in a finally, so an exception from replace still closes the
			// transaction on the shared handle.
			db.endTransaction();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Works like the range insert but over the whole list in a single transaction with no slicing;
	 * a null list does nothing and errors are only printed.
	 */
	@Override
	public final void insertUnitRelationBySingle(List<OapUnitRelation> urList) {
		try {
			if(urList!=null){
				SQLiteDatabase db = NDDatabase.getInstance().getDb(true);
				db.beginTransaction();
				try {
				for(int i=0;i<urList.size();i++)
				{
					OapUnitRelation ur = urList.get(i);
					db.replace("uu_unitrelation", null, unitRelationToValues(ur));
				}
				db.setTransactionSuccessful();
				} finally {
				db.endTransaction();
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	/**
	 * Reports present when the query returns at least one row for the three values; a null cursor
	 * reads as absent. The cursor is closed whenever one was returned.
	 */
	@Override
	public final boolean isExists(long fid,int unitid,int depturid) {
		Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_unitrelation", new String[] {"_id"});
		
		query.where("deptid = ?", depturid).where("fid = ?",fid)
		.where("unitid = ?", unitid);
		Cursor cursor = query.select();
		boolean flag = false;
		if (cursor != null && cursor.getCount() > 0) {
			flag = true;
		} else {
			flag = false;
		}

		if (cursor != null) {
			cursor.close();
		}

		return flag;
		
	}
	
	/**
	 * Runs the same check as the triple form, but on fid alone.
	 */
	@Override
	public boolean isExists(long fid) {
		Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_unitrelation", new String[] {"_id"});
		query.where("fid = ?",fid);
		Cursor cursor = query.select();
		boolean flag = false;
		if (cursor != null && cursor.getCount() > 0) {
			flag = true;
		} else {
			flag = false;
		}

		if (cursor != null) {
			cursor.close();
		}

		return flag;


	}
	
	
	
	

	

	@Override
	public final List<OapUnitRelation> searchUnitRelation() {
		
		Query query = new Query();
		query.from("uu_unitrelation", null);
		List<OapUnitRelation> list = sqliteTemplate.queryForList(query,
				new UnitRelationMapper());
		return list;
		
	}
	
	/**
	 * Runs against the database the caller passes instead of the handle the template was built
	 * with.
	 */
	@Override
	public final List<OapUnitRelation> searchUnitRelation(SQLiteDatabase database, int unitid) {
		
		Query query = new Query();
		query.from("uu_unitrelation", null).where("unitid = ?", unitid);
		
		List<OapUnitRelation> list = sqliteTemplate.queryForList(database,query,
				new UnitRelationMapper());
		
		return list;
	}
	
	
	@Override
	public final List<OapUnitRelation> searchUnitRelation(int unitid,int deptid) {
		Query query = new Query();
		query.from("uu_unitrelation", null).where("deptid = ?", deptid)
		.where("unitid = ?", unitid);
		
		List<OapUnitRelation> list = sqliteTemplate.queryForList(query,
				new UnitRelationMapper());

		return list;
	}
	
	@Override
	public final List<OapUnitRelation> searchUnitRelation(int unitid) {
		Query query = new Query();
		query.from("uu_unitrelation", null)
		.where("unitid = ?", unitid);
		
		List<OapUnitRelation> list = sqliteTemplate.queryForList(query,
				new UnitRelationMapper());

		return list;
	}
	
	
	
	/**
	 * Builds the SQL by formatting the values in as quoted text; unitid 7 and deptid 3 give select
	 * max(updatetime) as maxid from uu_unitrelation where unitid='7' and deptid='3'. The maximum
	 * is read with getInt from the first column, and 0 is returned when the cursor is null or
	 * empty.
	 */
	@Override
	public final int getMaxUpdatetimeByDepart(int unitid,int deptid) {
		Query query = new Query();

		String sql = String.format("select max(%s) as maxid from %s where %s='%s' and %s='%s'",
				"updatetime", "uu_unitrelation", "unitid", unitid, "deptid", deptid);
		
		query.from("uu_unitrelation", null);
		Cursor c = sqliteTemplate.queryForCursor(query, sql);
		
		int updatetime = 0;

		// Both branches close the cursor, so it is released whether or not a row came back.
		if (c != null && c.getCount() > 0 && c.moveToFirst())
		{
			updatetime = c.getInt(0);
			c.close();
			
		}else
		{
			if(c!=null)
			{
				c.close();
			}
		}
		
		
		
		return updatetime;

	}
	
	
	
	@Override
	public final int getMaxUpdatetimeByUnit(int unitid) {
		Query query = new Query();

		String sql = String.format("select max(%s) as maxid from %s where %s='%s'",
				"updatetime", "uu_unitrelation",  "unitid", unitid);
		
		query.from("uu_unitrelation", null);
		Cursor c = sqliteTemplate.queryForCursor(query, sql);
		
		int updatetime = 0;

		if (c != null && c.getCount() > 0 && c.moveToFirst())
		{
			updatetime = c.getInt(0);
			c.close();
			
		}else
		{
			if(c!=null)
			{
				c.close();
			}
		}
		
		return updatetime;

	}
	
	
	/**
	 * Matches the row on all three keys and writes all four columns, the keys with their unchanged
	 * values; true means upload reported at least one changed row.
	 */
	@Override
	public final boolean updateUnitRelation(OapUnitRelation ur) {
		Query query = new Query();
		query.setTable("uu_unitrelation");
		query.where("deptid = ?",ur.getDeptid()).where("fid = ?",ur.getFid())
		.where("unitid = ?",ur.getUnitid()).values(unitRelationToValues(ur));

		return sqliteTemplate.upload(query) > 0;

	}


	/**
	 * Callers should expect null when no row has this fid, since the mapper returns null for an
	 * empty cursor.
	 */
	@Override
	public final OapUnitRelation searchUnitRelation(long fid) {
		Query query = new Query();
		query.from("uu_unitrelation", null).where("fid = ?", fid);
		return sqliteTemplate.queryForObject(query, new UnitRelationMapper());

	}

	
	@Override
	public final List<OapUnitRelation> searchUnitRelationByDeptid(int deptid){
		Query query = new Query();
		query.from("uu_unitrelation", null).where("deptid = ?", deptid);
		List<OapUnitRelation> list = sqliteTemplate.queryForList(query,
				new UnitRelationMapper());

		return list;
	}
	
	
	/**
	 * Serves inserts, updates and replaces alike; _id is not put, so it is left to the table.
	 */
	private ContentValues unitRelationToValues(OapUnitRelation departRelation) {

		ContentValues values = new ContentValues();

		values.put("deptid", departRelation.getDeptid());
		
		values.put("fid", departRelation.getFid());
		
		values.put("unitid", departRelation.getUnitid());
		
		values.put("updatetime", departRelation.getUpdatetime());
		
		return values;
	}
	
}
