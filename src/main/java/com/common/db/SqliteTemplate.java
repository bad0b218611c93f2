/*
 * A thin wrapper over one SQLiteDatabase. Writes take the table, values and selection from a
 * Query, and reads run Query.select on the same handle. The list and object helpers hand each row,
 * with its index, to a RowMapper and close the cursor themselves.
 */
package com.common.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Runs Query statements on one database and maps the rows with a RowMapper.
 */
public class SqliteTemplate {
	private final SQLiteDatabase mDb;

	public SqliteTemplate(SQLiteDatabase db) {
		mDb = db;
	}

	/** The new row's id, or -1 when the insert failed. */
	public long insert(Query query) {
		// SQLiteDatabase.insert itself reports a failed insert as -1 instead of throwing.
		return mDb.insert(query.getTable(), null, query.getValues());
	}

	/** The number of rows updated, or -1 when the update failed. */
	public int upload(Query query) {
		try {
			return mDb.update(query.getTable(), query.getValues(), query.getSelection(), query.getSelectionArgs());
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** True when a row was deleted. */
	public boolean delete(Query query) {
		try {
			return mDb.delete(query.getTable(), query.getSelection(), query.getSelectionArgs()) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public Cursor query(String sql) {
		// The caller owns the returned cursor and must close it; the same holds for both
		// queryForCursor methods.
		return mDb.rawQuery(sql, null);
	}

	public Cursor queryForCursor(Query query) {
		return query.select(mDb);
	}

	/** Runs the raw SQL; the query only names the table. */
	public Cursor queryForCursor(Query query, String sql) {
		return mDb.rawQuery(sql, null);
	}

	public <T> List<T> queryForList(Query query, RowMapper<T> mapper) {
		return queryForList(mDb, query, mapper);
	}

	public <T> List<T> queryForList(SQLiteDatabase db, Query query, RowMapper<T> mapper) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = query.select(db);
		try {
			int row = 0;
			while (cursor.moveToNext()) {
				// Row indexes start at 0, and the finally closes the cursor even when mapRow
				// throws.
				list.add(mapper.mapRow(cursor, row++));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The first row mapped, or null when there is none. */
	public <T> T queryForObject(Query query, RowMapper<T> mapper) {
		Cursor cursor = query.select(mDb);
		try {
			// Only the first row is mapped; any further rows are ignored.
			return cursor.moveToFirst() ? mapper.mapRow(cursor, 0) : null;
		} finally {
			cursor.close();
		}
	}

	public <T> Vector<T> queryForVector(Query query, RowMapper<T> mapper) {
		// The Vector is a copy of the mapped list.
		return new Vector<T>(queryForList(mDb, query, mapper));
	}

	/** The first column of the first row, or 0 when there is no row. */
	public long queryForLong(Query query) {
		Cursor cursor = query.select(mDb);
		try {
			// Suits single-value queries such as from(table, new String[]{"COUNT(*)"}), whose one
			// row holds the count.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public void execSql(String sql) {
		mDb.execSQL(sql);
	}
}
