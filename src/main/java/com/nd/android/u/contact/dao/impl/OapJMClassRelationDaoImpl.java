/*
 * Manages uu_jmclassrelation, which links class ids to member fids and keeps a userver value for
 * each link. The insert methods upsert by classid and fid: isExists picks between insert and
 * updateClassRelation, and classMastersToValues supplies the classid, fid and userver columns.
 * Most list queries leave out rows whose fid is 0 and map rows through
 * OapJMClassRelationTable.parseCursor. deleteClassRelation(List) and updateClassRelation(OapUser)
 * skip SqliteTemplate and call delete and update directly on the database from getDb(true),
 * matching on fid alone, so they touch that member in every class.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.dao.OapJMClassRelationDao;
import com.nd.android.u.contact.dataStructure.OapJMClassRelation;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.contact.db.table.OapJMClassRelationTable;

import java.util.List;

public class OapJMClassRelationDaoImpl implements OapJMClassRelationDao {
	private static final String TAG = "OapJMClassRelationDaoImpl";

	/**
	 * Writable template created at construction; isExists queries the database from getDb(false)
	 * instead.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));

	@Override
	public boolean deleteClassRelation(final int classid) {
		final Query query = new Query();
		query.from("uu_jmclassrelation", new String[] { BaseColumns._ID });
		query.where("classid = ?", classid);

		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteClassRelation() {
		final Query query = new Query();
		query.from("uu_jmclassrelation", new String[] { BaseColumns._ID });
		// No condition is set, so every link in the table is deleted.
		return sqliteTemplate.delete(query);
	}

	@Override
	public long insertClassRelation(final OapJMClassRelation cm) {
		// Stays -1 when the link already exists and is updated instead.
		long id = -1;
		if (!isExists(cm.getClassid(), cm.getFid(), cm.getUserver())) {
			final Query query = new Query();
			query.into("uu_jmclassrelation").values(classMastersToValues(cm));
			id = sqliteTemplate.insert(query);
		} else {
			updateClassRelation(cm);
		}
		return id;
	}

	@Override
	public long insertClassRelation(final List<OapJMClassRelation> classMastersList) {
		// Returns -1 for a null or empty list and 1 otherwise; the ids from the single-item
		// inserts are dropped.
		if (classMastersList == null || classMastersList.size() == 0) {
			return -1;
		}

		for (final OapJMClassRelation classmasters : classMastersList) {
			insertClassRelation(classmasters);
		}
		return 1;
	}

	@Override
	public boolean isExists(final int classid, final long fid, final int userver) {
		boolean isExists = false;

		final Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_jmclassrelation", new String[] { BaseColumns._ID });
		// A link is identified by its classid and fid pair.
		query.where("classid = ?", classid).where(
		        "fid = ?", fid);
		final Cursor cursor = query.select();
		if (cursor != null && cursor.getCount() > 0) {
			isExists = true;
		}
		if (cursor != null) {
			cursor.close();
		}

		return isExists;
	}

	@Override
	public boolean isExists(final long fid) {
		boolean isExists = false;
		final Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_jmclassrelation", new String[] { BaseColumns._ID });
		// True when the fid appears in any class at all.
		query.where("fid = ?", fid);
		final Cursor cursor = query.select();
		if (cursor != null && cursor.getCount() > 0) {
			isExists = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isExists;
	}

	@Override
	public List<OapJMClassRelation> searchClassRelation() {
		final Query query = new Query();
		// Returns links from all classes, leaving out placeholder rows whose fid is 0.
		query.from("uu_jmclassrelation", null).where(
		        "fid <>  0");

		return sqliteTemplate.queryForList(query, new ClassJMRelationMapper());
	}

	@Override
	public List<OapJMClassRelation> searchClassRelation(final int classid, final int type) {
		final Query query = new Query();
		query.from("uu_jmclassrelation", null).where(
		        "classid = ?", classid).where(
		        "fid <>  0");

		return sqliteTemplate.queryForList(query, new ClassJMRelationMapper());
	}

	@Override
	public void updateClassRelation(final OapJMClassRelation cm) {
		final Query query = new Query();
		query.setTable("uu_jmclassrelation");
		// Rewrites the classid, fid and userver columns of the row for this pair; the number of
		// changed rows is not returned.
		query.where("classid = ?", cm.getClassid()).where(
		        "fid = ?", cm.getFid()).values(classMastersToValues(cm));
		sqliteTemplate.upload(query);
	}

	private ContentValues classMastersToValues(final OapJMClassRelation classMasters) {
		final ContentValues v = new ContentValues();
		v.put("classid", classMasters.getClassid());
		v.put("fid", classMasters.getFid());
		v.put("userver", classMasters.getUserver());
		return v;
	}

	@Override
	public List<OapJMClassRelation> searchClassRelation(final long userid) {
		final Query query = new Query();
		// Lists every class link for one user; no fid 0 filter is needed since the fid is given.
		query.from("uu_jmclassrelation", null).where(
		        "fid = ?", userid);
		return sqliteTemplate.queryForList(query, new ClassJMRelationMapper());
	}

	private static final class ClassJMRelationMapper implements RowMapper<OapJMClassRelation> {
		@Override
		public OapJMClassRelation mapRow(final Cursor cursor, final int rowNum) {
			return OapJMClassRelationTable.parseCursor(cursor);

		}
	}

	/**
	 * Counts every row with this classid, including fid 0 rows, so a class holding fids 0, 11 and
	 * 12 counts 3 while searchClassRelation(5) lists 2. Returns 0 if the cursor is null or empty.
	 */
	@Override
	public int getCountClassRelationByType(final int classid) {
		int count = 0;
		final Query query = new Query();
		final String querySql = String.format("select count(*) from %s where %s='%s' ",
		        "uu_jmclassrelation", "classid", classid);
		query.from("uu_userInfoandunit", null);
		final Cursor cursor = sqliteTemplate.queryForCursor(query, querySql);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	@Override
	public List<OapJMClassRelation> searchClassRelation(final int classid) {
		final Query query = new Query();
		query.from("uu_jmclassrelation", null).where(
		        "classid = ?", classid).where(
		        "fid <>  0");

		return sqliteTemplate.queryForList(query, new ClassJMRelationMapper());
	}

	@Override
	public void deleteClassRelation(final List<Integer> deleteStudentFids) {
		// The list must not be null; each fid is deleted with its own statement and removed from
		// every class it appears in.
		for (final Integer studentFid : deleteStudentFids) {
			NDDatabase.getInstance().getDb(true).delete("uu_jmclassrelation",
			        "fid=?",
			        new String[] { studentFid + "" });
		}
	}

	@Override
	public void updateClassRelation(final OapUser oapUser) {
		final ContentValues values = new ContentValues();
		// Only userver is changed, on every link row for this user's fid across all classes.
		values.put("userver", oapUser.getUserver());
		NDDatabase.getInstance().getDb(true).update("uu_jmclassrelation", values,
		        "fid=?",
		        new String[] { oapUser.getFid() + "" });
	}

}
