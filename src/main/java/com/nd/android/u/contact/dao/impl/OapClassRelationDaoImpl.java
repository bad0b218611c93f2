/*
 * Stores and reads class members in uu_classrelation, one row per class, member fid, type and
 * course id. Writes go through sqliteTemplate, which is built on the writable database. Existence
 * checks and the count use a readable database from NDDatabase. insertClassRelation works as an
 * upsert: isExists checks the four-column key, then the method either inserts a new row or calls
 * updateClassRelation with that same key. Reads map each cursor row to an OapClassRelation through
 * ClassRelationMapper.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.OapClassRelationDao;
import com.nd.android.u.contact.dataStructure.OapClassRelation;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.contact.db.table.OapClassRelationTable;

import java.util.List;

/**
 * Data access for uu_classrelation, which links a member fid to a classid with the member's type
 * (1 master, 2 student, 3 guardian) and course.
 */
public class OapClassRelationDaoImpl implements OapClassRelationDao {
	private static final String TAG = "OapClassRelationDaoImpl";

	private static final String TABLE = OapClassRelationTable.TABLE_NAME;

	/**
	 * Created when the DAO is constructed, so NDDatabase must already be able to hand out its
	 * writable database at that point.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));

	private static final class ClassRelationMapper implements RowMapper<OapClassRelation> {
		@Override
		public OapClassRelation mapRow(final Cursor cursor, final int rowNum) {
			return OapClassRelationTable.parseCursor(cursor);
		}
	}

	@Override
	public long insertClassRelation(final OapClassRelation relation) {
		// Stays -1 on the update path too, so -1 here means the row already existed and was
		// rewritten, not necessarily that the write failed.
		long id = -1;
		if (!isExists(relation.getClassid(), relation.getFid(), relation.getType(), relation.getCourseid())) {
			final Query query = new Query();
			query.into(TABLE).values(relationToValues(relation));
			id = sqliteTemplate.insert(query);
		} else {
			updateClassRelation(relation);
		}
		return id;
	}

	@Override
	public long insertClassRelation(final List<OapClassRelation> relations) {
		// Null or empty gives -1; otherwise the result is 1, whether each row was inserted or
		// updated.
		if (relations == null || relations.size() == 0) {
			return -1;
		}
		for (final OapClassRelation relation : relations) {
			insertClassRelation(relation);
		}
		return 1;
	}

	@Override
	public void updateClassRelation(final OapClassRelation relation) {
		final Query query = new Query();
		query.setTable(TABLE);
		// Matches on the same four columns that isExists checks. relationToValues writes those
		// columns back with the same values, so the row's key doesn't change.
		query.where("classid = ?", relation.getClassid()).where("fid = ?", relation.getFid())
				.where("type = ?", relation.getType()).where("courseid = ?", relation.getCourseid())
				.values(relationToValues(relation));
		sqliteTemplate.upload(query);
	}

	@Override
	public boolean deleteClassRelation(final int classId) {
		final Query query = new Query();
		query.from(TABLE, new String[] { BaseColumns._ID }).where("classid = ?", classId);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteClassRelation(final int classId, final int type) {
		final Query query = new Query();
		query.from(TABLE, new String[] { BaseColumns._ID }).where("classid = ?", classId).where("type = ?", type);
		return sqliteTemplate.delete(query);
	}

	/**
	 * No where clause, so this removes every relation of every class.
	 */
	@Override
	public boolean deleteClassRelation() {
		final Query query = new Query();
		query.from(TABLE, new String[] { BaseColumns._ID });
		return sqliteTemplate.delete(query);
	}

	/**
	 * An int argument picks this overload and filters on classid, while a long picks the fid
	 * overload below. A uid held in an int would therefore silently search by class.
	 */
	@Override
	public List<OapClassRelation> searchClassRelation(final int classId) {
		final Query query = new Query();
		query.from(TABLE, null).where("classid = ?", classId);
		return sqliteTemplate.queryForList(query, new ClassRelationMapper());
	}

	@Override
	public List<OapClassRelation> searchClassRelation(final int classId, final int type) {
		final Query query = new Query();
		query.from(TABLE, null).where("classid = ?", classId).where("type = ?", type);
		return sqliteTemplate.queryForList(query, new ClassRelationMapper());
	}

	@Override
	public List<OapClassRelation> searchClassRelation() {
		final Query query = new Query();
		query.from(TABLE, null);
		return sqliteTemplate.queryForList(query, new ClassRelationMapper());
	}

	@Override
	public List<OapClassRelation> searchClassRelation(final long uid) {
		final Query query = new Query();
		query.from(TABLE, null).where("fid = ?", uid);
		return sqliteTemplate.queryForList(query, new ClassRelationMapper());
	}

	/**
	 * courseid is not in the filter, so a member with the same type in several courses matches
	 * several rows.
	 */
	@Override
	public OapClassRelation searchClassRelation(final long uid, final int classId, final int type) {
		final Query query = new Query();
		query.from(TABLE, null).where("fid = ?", uid).where("classid = ?", classId).where("type = ?", type);
		return sqliteTemplate.queryForObject(query, new ClassRelationMapper());
	}

	@Override
	public int getCountClassRelationByType(final int classId, final int type) {
		int count = 0;
		// Raw count on the readable database. The count stays 0 when the cursor is null or empty,
		// and the cursor is closed either way.
		final Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(
				"select count(*) from " + TABLE + " where classid = ? and type = ?",
				new String[] { String.valueOf(classId), String.valueOf(type) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	@Override
	public String getClassRelationCourseName(final long uid, final int classId) {
		final Query query = new Query();
		// Only rows with a course name are read. With several courses the first row returned wins,
		// and null means no row has a name.
		query.from(TABLE, null).where("fid = ?", uid).where("classid = ?", classId).where("course_name is not null");
		final List<OapClassRelation> list = sqliteTemplate.queryForList(query, new ClassRelationMapper());
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0).getCourse_name();
	}

	/**
	 * A member is stored once per class, type and course; role is the course id.
	 */
	@Override
	public boolean isExists(final int classId, final long uid, final int type, final int role) {
		final Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from(TABLE, new String[] { BaseColumns._ID });
		query.where("classid = ?", classId).where("fid = ?", uid).where("type = ?", type)
				.where("courseid = ?", role);
		// Only the row count is used, and the cursor is closed before returning on both branches.
		final Cursor cursor = query.select();
		final boolean isExists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return isExists;
	}

	/**
	 * Leaves out uid, so that field of OapClassRelation is never written by this DAO.
	 */
	private ContentValues relationToValues(final OapClassRelation relation) {
		final ContentValues v = new ContentValues();
		v.put(OapClassRelationTable.FIELD_CLASSID, relation.getClassid());
		v.put(OapClassRelationTable.FIELD_TYPE, relation.getType());
		v.put(OapClassRelationTable.FIELD_STUDENT_ID, relation.getStudentId());
		v.put(OapClassRelationTable.FIELD_STUDENT_NAME, relation.getStudentName());
		v.put(OapClassRelationTable.FIELD_COURSE_ID, relation.getCourseid());
		v.put(OapClassRelationTable.FIELD_COURSE_NAME, relation.getCourse_name());
		v.put(OapClassRelationTable.FIELD_FID, relation.getFid());
		return v;
	}
}
