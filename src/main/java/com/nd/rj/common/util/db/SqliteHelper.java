/*
 * Adapts SQLiteOpenHelper to an IDataBaseRef. Android calls onCreate when the named file doesn't
 * exist and onUpgrade when the stored version is below the given one, and both calls pass to the
 * ref unchanged.
 */
package com.nd.rj.common.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a BaseDBHelper's database and hands its creation and upgrade to it.
 */
public class SqliteHelper extends SQLiteOpenHelper {
	private final IDataBaseRef mDataBase;

	public SqliteHelper(Context context, String name, int version, IDataBaseRef dataBase) {
		super(context, name, null, version);
		mDataBase = dataBase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mDataBase.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mDataBase.onUpgrade(db, oldVersion, newVersion);
	}
}
