/*
 * Keeps one process-wide SQLiteOpenHelper for album.db, which stores the photos of users' cloud
 * albums and of group albums. getInstance builds it once from the application context. getDb then
 * hands out a writable or readable database from that helper. The two tables are created together
 * in onCreate, the first time the file is opened.
 */
package com.nd.album.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.album.db.table.AlbumTable;
import com.nd.album.db.table.GroupAlbumTable;

/**
 * Process-wide holder of the album cache database: the photos of users' cloud albums
 * (uu_album) and of group albums (uu_group_album).
 */
public class AlbumDatabase {
	private static final String DATABASE_NAME = "album.db";
	private static final int VERSION = 1;
	private static AlbumDatabase instance;

	private final SQLiteOpenHelper mOpenHelper;

	/**
	 * Private, so getInstance is the only way in and every caller shares one helper, and with it
	 * one connection to album.db.
	 */
	private AlbumDatabase(Context context) {
		mOpenHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Both tables are created in the same onCreate, so a fresh album.db always has
				// both; a table added later would not reach an existing file through this method.
				db.execSQL(AlbumTable.CREATE_TABLE);
				db.execSQL(GroupAlbumTable.CREATE_TABLE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized AlbumDatabase getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's, so the singleton does not
			// hold on to an Activity after it is destroyed.
			instance = new AlbumDatabase(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Pass true for inserts and deletes and false for queries; either call opens the file, and
	 * runs onCreate, on first use.
	 */
	public SQLiteDatabase getDb(boolean writeable) {
		return writeable ? mOpenHelper.getWritableDatabase() : mOpenHelper.getReadableDatabase();
	}
}
