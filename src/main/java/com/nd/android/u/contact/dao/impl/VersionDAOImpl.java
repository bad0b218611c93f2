/*
 * Reads and writes the version row in uu_version, which holds the org, class and user versions.
 * findVersion returns the row with the lowest _ID. insertVersion always adds a row, while
 * updateVersion and deletVersion carry no where clause and so act on every row. The table stays at
 * one row only if callers insert while findVersion returns null and update otherwise.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.VersionDao;
import com.nd.android.u.contact.dataStructure.VersionInfo;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.contact.db.table.VersionTable;

/**
 * Data access for uu_version, which keeps one row with the org, class and user versions of the
 * class snapshot.
 */
public class VersionDAOImpl implements VersionDao {
	private static final String TAG = "VersionDAOImpl";

	private SqliteTemplate sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));

	private static final class VersionMapper implements RowMapper<VersionInfo> {
		@Override
		public VersionInfo mapRow(final Cursor cursor, final int rowNum) {
			return VersionTable.parseCursor(cursor);
		}
	}

	@Override
	public VersionInfo findVersion() {
		final Query query = new Query();
		// Lowest _ID first, limited to one row.
		query.from(VersionTable.TABLE_NAME, null).orderBy(BaseColumns._ID + " ASC").limit(1);
		return sqliteTemplate.queryForObject(query, new VersionMapper());
	}

	@Override
	public long insertVersion(final VersionInfo versionInfo) {
		final Query query = new Query();
		query.into(VersionTable.TABLE_NAME).values(versionToValues(versionInfo));
		return sqliteTemplate.insert(query);
	}

	@Override
	public boolean updateVersion(final VersionInfo versionInfo) {
		final Query query = new Query();
		query.setTable(VersionTable.TABLE_NAME);
		query.values(versionToValues(versionInfo));
		// With no where clause, every row is overwritten. The result is false when the table has
		// no row to update.
		return sqliteTemplate.upload(query) > 0;
	}

	@Override
	public boolean deletVersion() {
		final Query query = new Query();
		// No filter, so every version row is removed.
		query.from(VersionTable.TABLE_NAME, new String[] { BaseColumns._ID });
		return sqliteTemplate.delete(query);
	}

	private ContentValues versionToValues(final VersionInfo versionInfo) {
		final ContentValues v = new ContentValues();
		v.put(VersionTable.FIELD_ORGVER, versionInfo.getOrgver());
		v.put(VersionTable.FIELD_CLASSVER, versionInfo.getClassver());
		v.put(VersionTable.FIELD_USERVER, versionInfo.getUserver());
		return v;
	}
}
