/*
 * A singleton holding one writable SQLite connection, opened lazily from the application context
 * and reopened if it was closed. The helper creates the smiley history table and its index when
 * the database file is first made.
 */
package com.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.ApplicationVariable;
import com.common.smiley.SmileyHistoryTable;

/**
 * The database of data shared by all users of the device (the smiley history, keyed by uid).
 */
public enum CommonDatabase {
	INSTANCE;

	private static final String DATABASE_NAME = "91ucommon";
	private static final int DATABASE_VERSION = 1;

	private SQLiteDatabase mDatabase;

	public synchronized SQLiteDatabase getDb() {
		// Synchronized so two threads never open two connections; a closed handle is replaced
		// rather than returned.
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = new Helper(ApplicationVariable.INSTANCE.applicationContext).getWritableDatabase();
		}
		return mDatabase;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SmileyHistoryTable.CREATE_TABLE);
			// The index is created after the table it is built on.
			db.execSQL(SmileyHistoryTable.CREATE_INDEX);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
