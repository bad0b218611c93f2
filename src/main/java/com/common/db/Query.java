/*
 * A mutable builder in which each setter overwrites one part and returns this, except where, which
 * appends. SqliteTemplate then reads the parts through the getters or calls select. An instance
 * keeps collecting clauses and arguments, so each statement needs a fresh one.
 */
package com.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Builds one statement for SqliteTemplate: the table, the columns, the where clauses (joined with
 * AND, each with its bound argument), the values, the order and the limit.
 */
public class Query {
	private SQLiteDatabase mDb;
	private String mTable;
	private String[] mColumns;
	private final StringBuilder mWhere = new StringBuilder();
	private final ArrayList<String> mArgs = new ArrayList<String>();
	private ContentValues mValues;
	private String mOrderBy;
	private String mGroupBy;
	private String mLimit;

	public Query() {
	}

	public Query(SQLiteDatabase db) {
		mDb = db;
	}

	public Query from(String table) {
		// Null columns select every column.
		return from(table, null);
	}

	public Query from(String table, String[] columns) {
		mTable = table;
		mColumns = columns;
		return this;
	}

	public Query into(String table) {
		mTable = table;
		return this;
	}

	public Query setTable(String table) {
		mTable = table;
		return this;
	}

	public Query where(CharSequence clause) {
		if (mWhere.length() > 0) {
			mWhere.append(" AND ");
		}
		// Each clause is wrapped so an OR inside it cannot spill over the AND: where("a=1 OR b=2")
		// then where("c=?", 3) gives "(a=1 OR b=2) AND (c=?)" with args ["3"].
		mWhere.append('(').append(clause).append(')');
		return this;
	}

	/** A clause with one "?" and its argument. */
	public Query where(String clause, Object arg) {
		where(clause);
		// Arguments line up with the "?" marks by call order, so a clause added through
		// where(clause) must hold none; a null arg becomes the text "null".
		mArgs.add(String.valueOf(arg));
		return this;
	}

	public Query values(ContentValues values) {
		mValues = values;
		return this;
	}

	public Query orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	public Query orderByDesc(String column) {
		// Replaces any earlier order.
		mOrderBy = column + " DESC";
		return this;
	}

	public Query groupBy(String groupBy) {
		mGroupBy = groupBy;
		return this;
	}

	public Query limit(int limit) {
		mLimit = String.valueOf(limit);
		return this;
	}

	/** "count" or "offset,count". */
	public Query limit(String limit) {
		mLimit = limit;
		return this;
	}

	/** Runs the query on the database given to the constructor. */
	public Cursor select() {
		return select(mDb);
	}

	Cursor select(SQLiteDatabase db) {
		return db.query(mTable, mColumns, getSelection(), getSelectionArgs(), mGroupBy, null, mOrderBy, mLimit);
	}

	public String getTable() {
		return mTable;
	}

	public ContentValues getValues() {
		return mValues;
	}

	public String getSelection() {
		// Null rather than "" so the query gets no WHERE part.
		return mWhere.length() == 0 ? null : mWhere.toString();
	}

	public String[] getSelectionArgs() {
		return mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]);
	}
}
