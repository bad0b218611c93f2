/*
 * Stores classes in uu_class keyed by classid, with insert acting as insert-or-update. Writes go
 * through a SqliteTemplate on the database opened with getDb(true). Existence checks and the raw
 * queries open it with getDb(false). The raw queries join uu_class with uu_classrelation to find,
 * for a user's fid, a class name or classname-course pairs. getMaxUpdatetime returns the newest
 * updatetime stored.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.OapClassDao;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.contact.db.table.OapClassTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for uu_class, where a class is keyed by classid alone.
 */
public class OapClassDaoImpl implements OapClassDao {
	private static final String TAG = "OapClassDaoImpl";

	private static final String TABLE = OapClassTable.TABLE_NAME;

	/**
	 * Built when the DAO is created, so NDDatabase must already be usable at that point.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));

	private static final class OapClassMapper implements RowMapper<OapClass> {
		@Override
		public OapClass mapRow(final Cursor cursor, final int rowNum) {
			// Row parsing is left entirely to OapClassTable.parseCursor.
			return OapClassTable.parseCursor(cursor);
		}
	}

	@Override
	public long insertOapClass(final OapClass cls) {
		// Returns the new row id on insert, or -1 when an existing row was updated instead.
		long id = -1;
		// A class whose classid is already stored is overwritten in full rather than duplicated.
		if (!isExists(cls.getClassid())) {
			final Query query = new Query();
			query.into(TABLE).values(classToValues(cls));
			id = sqliteTemplate.insert(query);
		} else {
			updateOapClass(cls);
		}
		return id;
	}

	@Override
	public void insertOapClass(final List<OapClass> classlist) {
		// A null or empty list does nothing.
		if (classlist == null || classlist.size() == 0) {
			return;
		}
		for (final OapClass cls : classlist) {
			insertOapClass(cls);
		}
	}

	@Override
	public void updateOapClass(final OapClass cls) {
		final Query query = new Query();
		query.setTable(TABLE);
		// Updates every row with this classid with all mapped columns.
		query.where("classid = ?", cls.getClassid()).values(classToValues(cls));
		sqliteTemplate.upload(query);
	}

	@Override
	public boolean deleteOapClass(final int classId) {
		final Query query = new Query();
		query.from(TABLE, new String[] { BaseColumns._ID }).where("classid = ?", classId);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteOapClass() {
		final Query query = new Query();
		// No where clause, so every class row is deleted.
		query.from(TABLE, new String[] { BaseColumns._ID });
		return sqliteTemplate.delete(query);
	}

	@Override
	public OapClass searchOapClasss(final int classId) {
		final Query query = new Query();
		// A null column list selects all columns, which parseCursor needs.
		query.from(TABLE, null).where("classid = ?", classId);
		return sqliteTemplate.queryForObject(query, new OapClassMapper());
	}

	@Override
	public List<OapClass> searchOapClasss() {
		final Query query = new Query();
		query.from(TABLE, null).orderBy("classid ASC");
		return sqliteTemplate.queryForList(query, new OapClassMapper());
	}

	/**
	 * The name of a class that the user (fid in uu_classrelation) belongs to; "" when none.
	 */
	@Override
	public String getClassName(final long classId) {
		// The parameter is bound to uu_classrelation.fid; only the first joined row is used, and
		// "" is returned when there is none.
		String className = "";
		final Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(
				"select classname from uu_class, uu_classrelation where uu_classrelation.fid = ?"
						+ " and uu_classrelation.classid = uu_class.classid",
				new String[] { String.valueOf(classId) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				className = cursor.getString(0);
			}
			cursor.close();
		}
		return className;
	}

	@Override
	public boolean isExists(final int classId) {
		final Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from(TABLE, new String[] { BaseColumns._ID }).where("classid = ?", classId);
		final Cursor cursor = query.select();
		// Any returned row means the classid exists.
		final boolean isExists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return isExists;
	}

	@Override
	public int getMaxUpdatetime() {
		// Stays 0 when the cursor has no row to read.
		int updatetime = 0;
		final Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(
				"select max(updatetime) from " + TABLE, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				updatetime = cursor.getInt(0);
			}
			cursor.close();
		}
		return updatetime;
	}

	/**
	 * "classname-course" for each class where the user teaches a course.
	 */
	@Override
	public List<String> getCourseClasses(final long uid) {
		final List<String> list = new ArrayList<String>();
		final Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(
				"select classname, course_name from uu_class, uu_classrelation where uu_classrelation.fid = ?"
						+ " and uu_classrelation.classid = uu_class.classid and course_name is not null",
				new String[] { String.valueOf(uid) });
		if (cursor != null) {
			// Rows without a course are excluded by the SQL; a class "Class 2" with course "Math"
			// gives "Class 2-Math".
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0) + "-" + cursor.getString(1));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Maps all thirteen class fields, so both insert and update write every column.
	 */
	private ContentValues classToValues(final OapClass cls) {
		final ContentValues v = new ContentValues();
		v.put(OapClassTable.FIELD_CLASSID, cls.getClassid());
		v.put(OapClassTable.FIELD_CLASSNAME, cls.getClassname());
		v.put(OapClassTable.FIELD_SHORTNAME, cls.getShortname());
		v.put(OapClassTable.FIELD_GRADEID, cls.getGradeid());
		v.put(OapClassTable.FIELD_TYPEID, cls.getTypeid());
		v.put(OapClassTable.FIELD_UNITID, cls.getUnitid());
		v.put(OapClassTable.FIELD_GID, cls.getGid());
		v.put(OapClassTable.FIELD_GID1, cls.getGid1());
		v.put(OapClassTable.FIELD_USERCOUNT, cls.getUsercount());
		v.put(OapClassTable.FIELD_MANAGER1, cls.getManager1());
		v.put(OapClassTable.FIELD_MANAGER2, cls.getManager2());
		v.put(OapClassTable.FIELD_UPDATETIME, cls.getUpdatetime());
		v.put(OapClassTable.FIELD_UPDATETIME2, cls.getUpdatetime2());
		return v;
	}
}
