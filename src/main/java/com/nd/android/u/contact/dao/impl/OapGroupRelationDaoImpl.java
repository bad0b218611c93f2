/*
 * Stores group-membership rows in the uu_grouprelation table, one row per gid and fid pair. Writes
 * and list queries go through a SqliteTemplate bound to the writable database, while isExists runs
 * its own Query against the database from getDb(false). insertGroupRelation acts as an upsert: it
 * checks isExists, then either inserts or hands off to updateGroupRelation, and both paths build
 * their columns with gruopRelationToValues. Rows read back are turned into OapGroupRelation
 * objects by GroupMapper.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.contact.dao.OapGroupRelationDao;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.List;

public class OapGroupRelationDaoImpl implements OapGroupRelationDao {

	/**
	 * Built when the DAO is constructed, so NDDatabase must already be usable at that point; every
	 * method except isExists uses it.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));

	@Override
	public final boolean deleteGroupRelation(final long gid) {
		final Query query = new Query();
		query.from("uu_grouprelation", new String[] { BaseColumns._ID });
		query.where("gid = ?", gid);

		return sqliteTemplate.delete(query);
	}

	@Override
	public final boolean deleteGroupRelations() {
		final Query query = new Query();
		// No where clause is added, so every row in the table is removed.
		query.from("uu_grouprelation", new String[] { BaseColumns._ID });
		return sqliteTemplate.delete(query);
	}

	@Override
	public final boolean deleteGroupRelation(final long fid, final long gid) {
		final Query query = new Query();
		query.from("uu_grouprelation", new String[] { BaseColumns._ID });
		query.where("gid = ?", gid);
		// The gid and fid conditions are both added, so a single membership pair is targeted
		// rather than the whole group.
		query.where("fid = ?", fid);

		return sqliteTemplate.delete(query);
	}

	@Override
	public final long insertGroupRelation(final OapGroupRelation gm) {
		// Existence depends only on gid and fid; differing nickname, grade or sex values still
		// count as the same row and lead to an update.
		final boolean isExists = isExists(gm.getGid(), gm.getFid());
		
		// An existing relation is updated instead and -1 is returned
		long id = -1;
		if (!isExists) {
			final Query query = new Query();
			query.into("uu_grouprelation").values(gruopRelationToValues(gm));
			id = sqliteTemplate.insert(query);
		} else {
			updateGroupRelation(gm);
		}

		return id;
	}

	@Override
	public final boolean isExists(final long gid, final long fid) {
		boolean isExists = false;

		final Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_grouprelation", new String[] { BaseColumns._ID });
		query.where("gid = ?", gid);
		query.where("fid = ?", fid);

		final Cursor cursor = query.select();
		if (cursor != null && cursor.getCount() > 0) {
			isExists = true;
		}
		// The cursor is closed whether or not a row was found; a null cursor is treated as not
		// existing.
		if (cursor != null) {
			cursor.close();
		}

		return isExists;
	}

	@Override
	public final List<OapGroupRelation> searchGroupRelations(final long gid, final int type) {
		final Query query = new Query();
		// Type 0 returns every member of the group, newest _ID first; type 1 keeps only grade 2 or
		// 3 members, highest grade first, so grades 3, 1, 2 come back as 3 then 2.
		if (type == 0){
			query.from("uu_grouprelation", null).where("gid = ?", gid)
			.orderBy(BaseColumns._ID + " DESC");
		} else if (type == 1){
			query.from("uu_grouprelation", null).where("gid = ?", gid).where(
					"grade=2 or grade=3").orderBy("grade DESC");
		}

		return sqliteTemplate.queryForList(query, new GroupMapper());
	}

	@Override
	public final boolean updateGroupRelation(final OapGroupRelation gruopRelation) {
		final Query query = new Query();
		// setTable is used instead of from because an update needs only the table name, not a
		// column list.
		query.setTable("uu_grouprelation");
		query.where("gid = ?", gruopRelation.getGid())
				.where("fid = ?", gruopRelation.getFid())
				.values(gruopRelationToValues(gruopRelation));

		// The int from upload is reduced to a flag: true only when at least one row was changed.
		return sqliteTemplate.upload(query) > 0;
	}

	/**
	 * The keys here must match the column names GroupMapper reads; _ID is left out so the database
	 * assigns it on insert.
	 */
	private ContentValues gruopRelationToValues(final OapGroupRelation oapGroupRelation) {
		final ContentValues v = new ContentValues();

		v.put("gid", oapGroupRelation.getGid());
		v.put("fid", oapGroupRelation.getFid());
		v.put("updatetime", oapGroupRelation.getUpdatetime());
		v.put("nickname", oapGroupRelation.getNickname());
		v.put("grade", oapGroupRelation.getGrade());
		v.put("sex", oapGroupRelation.getSex());
		return v;
	}

	private static final class GroupMapper implements RowMapper<OapGroupRelation> {
		@Override
		public OapGroupRelation mapRow(final Cursor cursor, final int rowNum) {
			final OapGroupRelation oapGroup = new OapGroupRelation();
			// An empty cursor still yields a new OapGroupRelation with default field values rather
			// than null.
			if (cursor != null && cursor.getCount() > 0) {
				oapGroup.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
				oapGroup.setGid(cursor.getLong(cursor.getColumnIndex("gid")));
				oapGroup.setUpdatetime(cursor.getLong(cursor.getColumnIndex("updatetime")));
				oapGroup.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				oapGroup.setGrade(cursor.getInt(cursor.getColumnIndex("grade")));
				oapGroup.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
			}
			return oapGroup;
		}
	}

}
