/*
 * Keeps class records in the uu_jmclass table, keyed by classid, and looks up a member's class
 * name. insertOapClass checks isExists and then either inserts or updates, with classToValues
 * supplying the columns for both; the list overload repeats that for each element. Row parsing is
 * delegated to OapJMClassTable.parseCursor through OapClassMapper. getClassName joins uu_jmclass
 * with uu_jmclassrelation on classid to find the name of the class a given fid belongs to.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.OapJMClassDao;
import com.nd.android.u.contact.dataStructure.OapJMClass;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.contact.db.table.OapJMClassTable;

import java.util.List;

public class OapJMClassDaoImpl implements OapJMClassDao {
	private static final String TAG = "OapClassDaoImpl";

	private SqliteTemplate sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));

	/**
	 * Holds no column logic of its own, so the row layout is whatever OapJMClassTable.parseCursor
	 * reads.
	 */
	private static final class OapClassMapper implements RowMapper<OapJMClass> {
		@Override
		public OapJMClass mapRow(final Cursor cursor, final int rowNum) {
			return OapJMClassTable.parseCursor(cursor);
		}
	}

	@Override
	public boolean deleteOapClass(final int classid) {
		final Query query = new Query();
		query.from("uu_jmclass", new String[] { BaseColumns._ID });
		query.where("classid = ?", classid);

		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteOapClass() {
		final Query query = new Query();
		// Without a where clause this clears every class row.
		query.from("uu_jmclass", new String[] { BaseColumns._ID });
		return sqliteTemplate.delete(query);
	}

	@Override
	public long insertOapClass(final OapJMClass cls) {
		// Stays -1 when the class already exists and is updated instead of inserted.
		long id = -1;
		if (!isExists(cls.getClassid())) {
			final Query query = new Query();
			query.into("uu_jmclass").values(classToValues(cls));
			id = sqliteTemplate.insert(query);
		} else {
			updateOapClass(cls);
		}

		return id;
	}

	@Override
	public boolean isExists(final int classid) {
		boolean isExists = false;

		final Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_jmclass", new String[] { BaseColumns._ID });
		query.where("classid = ?", "" + classid);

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
	public List<OapJMClass> searchOapClasss() {
		final Query query = new Query();
		// Returns every stored class in ascending classid order.
		query.from("uu_jmclass", null).orderBy("classid ASC ");

		return sqliteTemplate.queryForList(query, new OapClassMapper());
	}

	@Override
	public void updateOapClass(final OapJMClass cls) {
		updateOapClass(cls, classToValues(cls));
	}

	/**
	 * The result of upload is turned into a flag, but the public updateOapClass above does not
	 * pass it on.
	 */
	private boolean updateOapClass(final OapJMClass cls, final ContentValues newValues) {
		final Query query = new Query();
		query.setTable("uu_jmclass");
		query.where("classid = ?", cls.getClassid()).values(newValues);

		return sqliteTemplate.upload(query) > 0;
	}

	private ContentValues classToValues(final OapJMClass cls) {
		final ContentValues v = new ContentValues();

		// classid is written as well, so an update rewrites it with the same value used in its
		// where clause.
		v.put("classid", cls.getClassid());
		v.put("classname", cls.getClassname());
		v.put("shortname", cls.getShortname());

		v.put("gid", cls.getGid());
		v.put("usercount", cls.getUsercount());
		v.put("manager1", cls.getManager1());
		v.put("manager2", cls.getManager2());

		v.put("classver", cls.getClassver());
		v.put("orgver", cls.getOrgver());

		return v;
	}

	@Override
	public void insertOapClass(final List<OapJMClass> classlist) {
		// A null or empty list does nothing.
		if (classlist == null || classlist.size() == 0) {
			return;
		}

		for (final OapJMClass entity : classlist) {
			insertOapClass(entity);
		}

	}

	@Override
	public OapJMClass searchOapClasss(final int classid) {
		final Query query = new Query();
		query.from("uu_jmclass", null).where("classid = ?", classid);

		return sqliteTemplate.queryForObject(query, new OapClassMapper());
	}

	@Override
	public String getClassName(final long fid) {
		// If the fid is linked to several classes, only the name in the first returned row is
		// used; with no match the result stays the empty string.
		final String sql = "select classname from uu_jmclass , uu_jmclassrelation where fid = " + fid
		        + " and uu_jmclassrelation.classid = uu_jmclass.classid";
		String className = "";
		final Query query = new Query();
		query.from("uu_jmclass", null);
		final Cursor cursor = sqliteTemplate.queryForCursor(query, sql);
		// The finally block closes the cursor even if moving or reading it throws.
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					className = cursor.getString(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return className;
	}

}
