/*
 * Records visits in uu_visitor, one row per visit, holding the visited user (tuid), the visitor
 * (fuid) and the dateline. Inserts always add a row with no duplicate check, so repeated visits
 * are kept as separate rows. findVisitor lists the visits to a user newest first, and
 * deleteVisitor clears them.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.VisitorDao;
import com.nd.android.u.contact.dataStructure.VisitorInfo;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.contact.db.table.VisitorTable;

import java.util.List;

/**
 * Data access for uu_visitor: who (fuid) visited whom (tuid) and when.
 */
public class VisitorDAOImpl implements VisitorDao {
	private static final String TAG = "VisitorDAOImpl";

	private SqliteTemplate sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));

	private static final class VisitorMapper implements RowMapper<VisitorInfo> {
		@Override
		public VisitorInfo mapRow(final Cursor cursor, final int rowNum) {
			return VisitorTable.parseCursor(cursor);
		}
	}

	@Override
	public List<VisitorInfo> findVisitor(final long uid) {
		final Query query = new Query();
		query.from(VisitorTable.TABLE_NAME, null).where(VisitorTable.FIELD_TUID + " = ?", uid)
				.orderBy(VisitorTable.FIELD_DATELINE + " DESC");
		return sqliteTemplate.queryForList(query, new VisitorMapper());
	}

	@Override
	public long insertVisitor(final VisitorInfo visitorInfo) {
		final ContentValues v = new ContentValues();
		v.put(VisitorTable.FIELD_TUID, visitorInfo.getTuid());
		// The visitor's fid is stored in the fuid column.
		v.put(VisitorTable.FIELD_FUID, visitorInfo.getFid());
		v.put(VisitorTable.FIELD_DATELINE, visitorInfo.getDateline());
		final Query query = new Query();
		query.into(VisitorTable.TABLE_NAME).values(v);
		return sqliteTemplate.insert(query);
	}

	@Override
	public long insertVisitorList(final List<VisitorInfo> visitorInfo) {
		// -1 for null or empty; otherwise 1, whether or not each insert succeeded.
		if (visitorInfo == null || visitorInfo.size() == 0) {
			return -1;
		}
		for (final VisitorInfo visitor : visitorInfo) {
			insertVisitor(visitor);
		}
		return 1;
	}

	@Override
	public boolean deleteVisitor(final long uid) {
		final Query query = new Query();
		query.from(VisitorTable.TABLE_NAME, new String[] { BaseColumns._ID })
				.where(VisitorTable.FIELD_TUID + " = ?", uid);
		return sqliteTemplate.delete(query);
	}
}
