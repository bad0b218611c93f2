/*
 * Manages friend-to-group membership rows in uu_friendrelation, each holding a friend id (fid), a
 * group id (fgid) and a note. Inserts first check for an existing fid and fall back to an update,
 * so each fid is meant to appear once. Deletes can target one friend, one group or the whole
 * table. Two raw SQL reads join uu_user with uu_friendrelation to list friend ids by gender or to
 * build simple user records. isExists and the raw reads use the getDb(false) handle, while the
 * template uses the writable one.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.contact.dao.FriendRelationDao;
import com.nd.android.u.contact.dataStructure.FriendRelation;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.ArrayList;
import java.util.List;

public class FriendRelationDaoImpl implements FriendRelationDao {

	private SqliteTemplate sqliteTemplate;

	public FriendRelationDaoImpl() {
		this.sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));
	}
	
	/**
	 * 删除指定fid的好友
	 *@param fid 指定删除的Id
	 *@return boolean true or false;
	 */
	public final boolean deleteFriendRelation(long fid) {
		Query query = new Query();
		query.from("uu_friendrelation", new String[] { "_id" });
		query.where("fid = ?", fid);
		return sqliteTemplate.delete(query);
	}
	
	/**
	 * 删除指定的好友分组的好友 
	 * 删除分组使用
	 *@param fgid 指定删除分组的id;
	 *@return boolean true or false;
	 */
	public final boolean deleteFriendRelationByGroup(int fgid) {
		Query query = new Query();
		// Used when a group is removed: every membership row carrying that fgid is deleted.
		query.from("uu_friendrelation", new String[] { "_id" });
		query.where("fgid = ?", fgid);
		return sqliteTemplate.delete(query);
	}
	
	
	/**
	 * 删除所有好友关系
	 *@return boolean true or false;
	 */
	public final boolean deleteFriendRelation(){
		Query query = new Query();
		query.from("uu_friendrelation", new String[] { "_id" });
		// With no where clause, the delete covers every row in the table.
		return sqliteTemplate.delete(query);
	}

	
	/**
	 * 添加好友, 已存在时更新
	 * @param friendRelation 添加的对象
	 * @return long
	 */
	public final long insertFriendRelation(FriendRelation friendRelation) {
		
		// Insert-or-update: an fid already present is updated in place, and the -1 return then
		// means an update ran, not that an insert failed.
		if(!isExists(friendRelation.getFid())){
			Query query = new Query();
			query.into("uu_friendrelation").values(friendrelationToValues(friendRelation));
			return sqliteTemplate.insert(query);	
		}else{
			updateFriendRelation(friendRelation);
			return -1;
		}
		
	}

	/**
	 * 添加好友
	 * @param friendRelationList 添加的对象列表
	 * @return long
	 */
	@Override
	public final long insertFriendRelation(List<FriendRelation> friendRelationList) {
		// Each entry goes through the single-row insert-or-update; the result is 1 for any
		// non-null list, empty included, and -1 only for null.
		if (friendRelationList != null) {
			for(FriendRelation friendRelation : friendRelationList){
				insertFriendRelation(friendRelation);
			}
			return 1;
		}
		return -1;
	}
	/**
	 * 判断数据是否存在
	 * @param id
	 * @return
	 */
	@Override
	public final boolean isExists(long id) {
		boolean has;
		Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_friendrelation", new String[] { "_id" });
		query.where("fid = ?", id);
		Cursor friendLike = query.select();
		has = (friendLike != null && friendLike.getCount() > 0);
		if (friendLike != null) {
			friendLike.close();
		}
		return has;
	}
	
	/**
	 * 查询所有
	 */
	@Override
	public final List<FriendRelation> searchFriendRelation() {
		Query query = new Query();
		// Sorting by fgid keeps members of the same group next to each other.
		query.from("uu_friendrelation", null).orderBy("fgid ASC");
		return sqliteTemplate.queryForList(query, new FriendRelationMapper());
	}
	
	/**
	 * 按分组查询好友 
	 * @param fgid
	 * @return
	 */
	@Override
	public final List<FriendRelation> searchFriendRelation(int fgid) {
		Query query = new Query();
		query.from("uu_friendrelation", null).where("fgid = ?", fgid).orderBy("fgid ASC");
		return sqliteTemplate.queryForList(query, new FriendRelationMapper());
	}
	
	/**
	 * 更新
	 * @param friendrelation
	 */
	@Override
	public final void updateFriendRelation(FriendRelation friendrelation) {

		Query query = new Query();
		query.setTable("uu_friendrelation");
		// Matches on fid and rewrites fgid, fid and note, which moves the friend to the group on
		// the entity.
		query.where("fid = ?", friendrelation.getFid()).values(friendrelationToValues(friendrelation));
		sqliteTemplate.upload(query);
	}
	
	/**
	 * 将实体类转换成cv
	 * @param friendrelation
	 * @return
	 */
	private ContentValues friendrelationToValues(FriendRelation friendrelation){
		// The note column is filled from getNode and read back through setNoTe.
		ContentValues values = new ContentValues();
		values.put("fgid", friendrelation.getFgid());
		values.put("fid", friendrelation.getFid());
		values.put("note", friendrelation.getNode());
		return values;
	}
	
	private static final class FriendRelationMapper implements RowMapper<FriendRelation> {

		@Override
		public FriendRelation mapRow(Cursor cursor, int arg1) {
			FriendRelation friendRelation = new FriendRelation();
			// A null or empty cursor yields an empty FriendRelation rather than null.
			if (cursor == null || cursor.getCount() <= 0) {
				return friendRelation;
			}
			friendRelation.setFgid(cursor.getInt(cursor.getColumnIndex("fgid")));
			friendRelation.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
			friendRelation.setNoTe(cursor.getString(cursor.getColumnIndex("note")));
			return friendRelation;
		}
		
	}

	@Override
	public final ArrayList<Long> searchFriendRelationByGender(int gender) {
		StringBuffer sqlStr = new StringBuffer();
		// DISTINCT collapses a user who has several relation rows into one fid.
		sqlStr.append("select DISTINCT uu_user.fid from uu_user left join uu_friendrelation on uu_user.fid = uu_friendrelation.fid where ");
		// Under the left join, a user with no relation row gets a NULL fgid, and NULL <> '' is not
		// true, so only users with a relation row and a non-empty fgid are kept.
		sqlStr.append(" uu_user.gender = '"+gender+"' and uu_friendrelation.fgid <> ''");
		Cursor c = NDDatabase.getInstance().getDb(false).rawQuery(sqlStr.toString(), null);
		ArrayList<Long> list = new ArrayList<Long>();
		// Column 0 is the only selected column, uu_user.fid; an empty result returns an empty
		// list, not null.
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			while (!c.isAfterLast()) {
				list.add(c.getLong(0));
				c.moveToNext();
			}
		}
		if(c!=null){
			c.close();
		}
		return list;
	}

	@Override
	public final ArrayList<OapUserSimple> getFriendList() {
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append("select fid,username,signature,sysavatar from uu_user where fid in (select fid from uu_friendrelation);");
		sqlStr.append(" fid in (select fid from uu_friendrelation);");
		Cursor c = NDDatabase.getInstance().getDb(false).rawQuery(sqlStr.toString(), null);
		ArrayList<OapUserSimple> dataList = new ArrayList<OapUserSimple>();
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			while (!c.isAfterLast()) {
				OapUserSimple oapData = new OapUserSimple();
				// Columns are read by position, so 0 to 3 must stay in the order fid, username,
				// signature, sysavatar.
				oapData.fid = c.getLong(0);
				oapData.username = c.getString(1);
				oapData.signature = c.getString(2);
				oapData.sysavatar = c.getInt(3);
				dataList.add(oapData);
				c.moveToNext();
			}
		}
		if(c!=null){
			c.close();
		}
		return dataList;
	}
	
}
