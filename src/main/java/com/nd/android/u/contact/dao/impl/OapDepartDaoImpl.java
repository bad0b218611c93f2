/*
 * Reads and writes department rows in the uu_depart table, mostly through a SqliteTemplate bound
 * to the writable database. Existence checks and a few lookups instead open a Query on the
 * readable database, or call SQLiteDatabase directly. insertDepart first asks isExists and
 * otherwise falls back to updateDepart, so the two must keep matching the same columns. Rows are
 * read back into OapDepart beans either by DepartMapper or by an inline copy of the same thirteen
 * column reads in searchDepartlist. They are written through departToValues, which puts exactly
 * those thirteen columns. The two batch methods wrap their writes in one SQLiteDatabase
 * transaction.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.contact.dao.OapDepartDao;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the uu_depart table; a department is keyed by the pair (unitid, deptid), and updates
 * match on both.
 */
public class OapDepartDaoImpl implements OapDepartDao {

	private static final String TAG = "OapDepartDaoImpl";
	
    /**
     * Bound once, when the DAO is constructed, to the writable database from NDDatabase. Methods
     * that build a plain Query run their statements through it.
     */
    private SqliteTemplate sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));

    /**
     * 删除某个部门
     */
    @Override
    public final boolean deleteDepart(final int unitid ,final int deptid) {
        Query query = new Query();
        query.from("uu_depart", new String[] { "_id" });
        // The department id alone is not enough to pick a row, so both conditions are added before
        // the delete runs.
        query.where("deptid = ?", deptid);
        query.where("unitid = ?", unitid);
        return sqliteTemplate.delete(query);
    }
    
    /**
     * 删除某单位所有部门
     */
    @Override
    public final boolean deleteDeparts(int unitid) {
        Query query = new Query();
        query.from("uu_depart", new String[] { "_id" });
        query.where("unitid = ?", unitid);
        return sqliteTemplate.delete(query);
    }
    
    /**
     * 删除所有部门
     */
    @Override
    public final boolean deleteDeparts() {
        Query query = new Query();
        query.from("uu_depart", new String[] { "_id" });
        // No where clause is added, so the delete covers rows of every unit, not just one.
        return sqliteTemplate.delete(query);
    }
    
    /**
     * 插入一条部门数据
     */
    @Override
    public final long insertDepart(final OapDepart depart) {
    	// rc stays -1 on the update branch, so a return of -1 does not mean nothing was written;
    	// only a fresh insert reports the template's insert result.
    	long rc = -1;
        // Existence is checked by (unitid, deptid), and updateDepart matches the same pair.
        if (!isExists(depart.getUnitid(), depart.getDeptid())) {
            Query query = new Query();
            query.into("uu_depart").values(departToValues(depart));
            rc = sqliteTemplate.insert(query);
        } else {
            updateDepart(depart);
        }
        return rc;
    }
    
    @Override
    public final boolean isExists(int unitid, int deptid) {
        // Existence checks query the readable database handle, not the template's writable one.
        Query query = new Query(NDDatabase.getInstance().getDb(false));
        query.from("uu_depart", new String[] { "_id" });
        query.where("deptid = ?", deptid);
        query.where("unitid = ?", unitid);
        Cursor cursor = query.select();
        boolean isExists = false;
        // A null cursor counts as not existing, and any non-null cursor is closed before
        // returning.
        if ((cursor != null) && cursor.getCount() > 0)
            isExists = true;
        if (cursor != null)
            cursor.close();
        return isExists;
    }
    @Override
    public final boolean isExists(long gid) {
        Query query = new Query(NDDatabase.getInstance().getDb(false));
        query.from("uu_depart", new String[] { "_id" });
        query.where("gid = ?", gid);
        Cursor cursor = query.select();
        boolean isExists = false;
        if ((cursor != null) && cursor.getCount() > 0)
        	isExists = true;
        if (cursor != null)
        	cursor.close();
        return isExists;
    }
    @Override
    public final List<OapDepart> searchDeparts() {
        Query query = new Query();
        // A null column list is passed so the query is not limited to _id, unlike the delete and
        // existence queries that name only "_id"; DepartMapper reads thirteen columns.
        query.from("uu_depart", null).orderBy("seq ASC");
        return sqliteTemplate.queryForList(query, new DepartMapper());
    }
    
    @Override
	public final List<OapDepart> searchDeparts(SQLiteDatabase db, int unitid) {
		Query query = new Query();
        query.from("uu_depart", null).where("unitid = ?", unitid).orderBy("seq ASC");
        return sqliteTemplate.queryForList(db, query, new DepartMapper());
	}
    
    /**
	 * 获取某单位ID下部门列表
	 * @param unitid 单位Id
	 * @return
	 */
	@Override
	public final List<OapDepart> searchDeparts(int unitid) {
		Query query = new Query();
        query.from("uu_depart", null).where("unitid = ?", unitid).orderBy("seq ASC");
        return sqliteTemplate.queryForList(query, new DepartMapper());
	}
	
	/**
	 * 获取某单位下某父部门的子部门
	 * @param unitid 单位ID
	 * @param parentid 父部门ID
	 * @return
	 */
	@Override
	public final List<OapDepart> searchDeparts(final int unitid ,final int parentid) {
		Query query = new Query();
        // The ordering is deptid first, then seq, so seq only matters between rows with equal
        // deptid. searchSubDepartsByParentid orders them the other way round.
        query.from("uu_depart", null)
			.where("unitid = ?", unitid)
			.where("parentid = ?", parentid)
			.orderBy("deptid ASC")
			.orderBy("seq ASC");
        return sqliteTemplate.queryForList(query, new DepartMapper());
	}
	
    @Override
    public final void updateDepart(final OapDepart depart) {
        // The boolean from the private overload is dropped, so callers of this method cannot tell
        // whether any row matched.
        updateDepart(depart, departToValues(depart));
    }

    /**
     * Matches rows by unitid and deptid; returns true when at least one row changed.
     */
    private boolean updateDepart(final OapDepart depart, final ContentValues newValues) {
        Query query = new Query();
        query.setTable("uu_depart");
        // The values come from departToValues and include unitid and deptid, so the key columns
        // are rewritten with the same numbers they were matched on.
        query.where("deptid = ?", depart.getDeptid()).where("unitid = ?", depart.getUnitid()).values(newValues);
        int rc = sqliteTemplate.upload(query);
        return rc > 0;
    }

    @Override
    public final int getMaxUpdatetimeByUnit(int unitid) {
    	// The SQL is built by formatting. For unitid 12 it reads: select max(updatetime) as maxid
    	// from uu_depart where unitid='12'. The Query's from table is only passed along with the
    	// SQL to queryForCursor.
    	int maxid = 0;
    	Query query = new Query();
    	String sql = String.format("select max(%s) as maxid from %s where %s='%s'", 
    			"updatetime", "uu_depart", 
    			"unitid", unitid);
    	query.from("uu_userInfoandunit", null);
        Cursor cursor = sqliteTemplate.queryForCursor(query, sql); 
    	// maxid keeps 0 when the cursor is null, empty or cannot move to the first row. The cursor
    	// is closed on both branches.
    	if ((cursor != null) && cursor.getCount() > 0 && cursor.moveToFirst()) {
    		maxid = cursor.getInt(0);
			cursor.close();
		} else if (cursor != null){
			cursor.close();
		}
    	return maxid;
    }
    
    @Override
    public final int getMaxUpdatetimeByDept(int deptid) {
    	int maxid = 0;
    	Query query = new Query();
    	String sql = String.format("select max(%s) as maxid from %s where %s='%s'", 
    			"updatetime", "uu_depart", 
    			"parentid", deptid);
    	query.from("uu_userInfoandunit", null);
        Cursor cursor = sqliteTemplate.queryForCursor(query, sql); 
    	if ((cursor != null) && cursor.getCount() > 0 && cursor.moveToFirst()) {
    		maxid = cursor.getInt(0);
			cursor.close();
		} else if (cursor != null){
			cursor.close();
		}
    	return maxid;
    }
    
    /**
     * Copies one cursor row into a new OapDepart by column name. A null or empty cursor yields a
     * bean with default field values rather than null.
     */
    private static final class DepartMapper implements RowMapper<OapDepart> {
        @Override
        public OapDepart mapRow(final Cursor cursor, int row) {
            OapDepart depart = new OapDepart();
            if ((cursor != null) && (cursor.getCount() > 0)) {
            	int col = cursor.getColumnIndex("deptid");
            	depart.setDeptid(cursor.getInt(col));
            	col = cursor.getColumnIndex("deptname");
            	depart.setDeptname(cursor.getString(col));
                col = cursor.getColumnIndex("manager_uid");
                depart.setManager_uid(cursor.getInt(col));
                col = cursor.getColumnIndex("manager_username");
                depart.setManager_username(cursor.getString(col));
                col = cursor.getColumnIndex("parentid");
                depart.setParentid(cursor.getInt(col));
                col = cursor.getColumnIndex("shortname");
                depart.setShortname(cursor.getString(col));
            	col = cursor.getColumnIndex("updatetime");
                depart.setUpdatetime(cursor.getString(col));
            	col = cursor.getColumnIndex("unitid");
            	depart.setUnitid(cursor.getInt(col));
            	col = cursor.getColumnIndex("seq");
            	depart.setSeq(cursor.getInt(col));
            	col = cursor.getColumnIndex("usercount");
            	depart.setUserCount(cursor.getInt(col));
            	col = cursor.getColumnIndex("nodeusercount");
            	depart.setNodeUsercount(cursor.getInt(col));
            	col = cursor.getColumnIndex("allow_group");
            	depart.setAllow_group(cursor.getInt(col));
            	col = cursor.getColumnIndex("gid");
            	depart.setGid(cursor.getLong(col));
            }
            return depart;
        }
    }
    
    /**
     * Puts the same thirteen columns DepartMapper reads, so one ContentValues serves both the
     * insert and the update path; a null string field is written as NULL.
     */
    private ContentValues departToValues(final OapDepart depart) {
        ContentValues values = new ContentValues();
        values.put("unitid", depart.getUnitid());
        values.put("deptid", depart.getDeptid());
        values.put("deptname", depart.getDeptname());
        values.put("manager_uid", depart.getManager_uid());
        values.put("manager_username", depart.getManager_username());
        values.put("shortname", depart.getShortname());
        values.put("updatetime", depart.getUpdatetime());
        values.put("parentid", depart.getParentid());
        values.put("seq", depart.getSeq());
        values.put("usercount", depart.getUserCount());
        values.put("nodeusercount", depart.getNodeUsercount());
        values.put("allow_group", depart.getAllow_group());
        values.put("gid", depart.getGid());
        return values;
    }
    
    /**
     * 批量添加部门数据
     */
	@Override
	public final int insertDepart(List<OapDepart> departList) {
		// Unlike insertDepart(OapDepart), this method skips isExists and calls
		// SQLiteDatabase.replace. An existing row is replaced only if it conflicts on a unique
		// constraint of uu_depart. A null list returns 0.
		int rc = 0;
		if (departList == null) {
		} else {
			try {
				SQLiteDatabase db = NDDatabase.getInstance().getDb(true);
				db.beginTransaction();
				try {
				rc = departList.size();
				for (int i = 0; i < rc; i++) {
					OapDepart od = departList.get(i);
					db.replace("uu_depart", null, departToValues(od));
				}
				// The commit is marked only if the whole loop ran without throwing. Otherwise
				// endTransaction rolls the batch back.
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			// The count is reset to the list size after the try, so the same number is returned
			// whether or not the transaction committed; a caught exception is only printed.
			rc = departList.size();
		}
		return rc;
	}
	
	/**
	 * 根据部门ID查询部门实体
	 */
	@Override
	public final OapDepart searchDepartByDeptid(int deptid) {
		Query query = new Query();
        // Matches on deptid alone, so departments of different units that share a deptid can all
        // match the query.
        query.from("uu_depart", null).where("deptid = ?", deptid);
        return sqliteTemplate.queryForObject(query, new DepartMapper());
	}
	
	/**
	 * 根据父部门ID查询子部门列表
	 */
	@Override
	public final List<OapDepart> searchSubDepartsByParentid(int deptid) {
		Query query = new Query();
        // Orders by seq first and then deptid, and does not filter by unit.
        query.from("uu_depart", null).where("parentid = ?", deptid)
        .orderBy("seq ASC").orderBy("deptid ASC");
        return sqliteTemplate.queryForList(query, new DepartMapper());
	}
	
	 /**
     * 根据部门名称搜索部门列表
     */
	@Override
	public final List<OapDepart> searchDepartByName(String deptname) {
		Query query = new Query();
		query.from("uu_depart", null);
	    // A null or empty name adds no filter, so every department is returned.
	    if (!(deptname == null || "".equals(deptname))) {
	    	// 转义单引号，避免拼接进SQL时出错
	    	query.where("deptname like '%" + deptname.replace("'", "''") + "%'");
	    }
	    List<OapDepart> departs = null;
	    // Any exception thrown while querying is turned into an empty list.
	    try {
	    	departs = sqliteTemplate.queryForList(query, new DepartMapper());
		} catch (Exception e) {
			departs = new ArrayList<OapDepart>();
		}
	    return departs;
	}
	
	/**
	 * 获取部门群组id
	 * @return
	 */
	@Override
	public final String searchDepartGid() {
		String gid = null;
		Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_depart", new String[] { "gid" })
				.where("parentid = 0");
		Cursor cursor = query.select();
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			gid = cursor.getString(0);
		}
		
		if(cursor != null) {
			cursor.close();
		}
		return gid;
	}

	@Override
	public List<OapDepart> searchDepartlist(int unitid, int parentId) {
		List<OapDepart> departlist = null;
		// Rows are selected by unit and parent. A
		// null cursor returns null, otherwise a list (possibly empty).
		Cursor cursor = NDDatabase.getInstance().getDb(true).query("uu_depart", null, "unitid=? and parentId=?", 
				new String[] { new StringBuilder().append(unitid).toString(),
						new StringBuilder().append(parentId).toString()}, null, null, null);
		if(cursor == null) {
			return null;
		}
		
		try {
			departlist = new ArrayList<OapDepart>();
			// moveToNext starts before the first row, so the loop visits each row once and leaves
			// the list empty for a cursor with no rows.
			while (cursor.moveToNext()) {
				OapDepart depart = new OapDepart();
				depart.setDeptid(cursor.getInt(cursor.getColumnIndex("deptid")));
				depart.setDeptname(cursor.getString(cursor.getColumnIndex("deptname")));
				depart.setManager_uid(cursor.getInt(cursor.getColumnIndex("manager_uid")));
				depart.setManager_username(cursor.getString(cursor.getColumnIndex("manager_username")));
				depart.setParentid(cursor.getInt(cursor.getColumnIndex("parentid")));
				depart.setShortname(cursor.getString(cursor.getColumnIndex("shortname")));
				depart.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
				depart.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
				depart.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
				depart.setUserCount(cursor.getInt(cursor.getColumnIndex("usercount")));
				depart.setNodeUsercount(cursor.getInt(cursor.getColumnIndex("nodeusercount")));
				depart.setAllow_group(cursor.getInt(cursor.getColumnIndex("allow_group")));
				depart.setGid(cursor.getLong(cursor.getColumnIndex("gid")));
				departlist.add(depart);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return departlist;
	}

	@Override
	public void updateDepart(List<OapDepart> departlist) {
		// Only nodeusercount is written. The other columns keep their stored values, and rows are
		// matched by the same deptid and unitid pair as the single-row update. If the loop throws,
		// for example on a null list, endTransaction runs without the commit mark and nothing is
		// kept.
		SQLiteDatabase db = NDDatabase.getInstance().getDb(true);
		db.beginTransaction();
		try {
			for(OapDepart depart : departlist) {
				ContentValues values = new ContentValues();
				values.put("nodeusercount", depart.getNodeUsercount());
				db.update("uu_depart", values, "deptid=? and unitid=?", 
						new String[] {new StringBuilder().append(depart.getDeptid()).toString(),
								new StringBuilder().append(depart.getUnitid()).toString()});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
}
