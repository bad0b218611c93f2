/*
 * Owns the per-account SQLite file and its schema. Four tables share one column list: an id
 * primary key, a createAt timestamp, a JSON data column and five spare text columns, and the user
 * table adds a uid column. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored version is below VERSION. Both end in createDb, whose IF NOT EXISTS statements only add
 * the missing tables. tableExists, columnExists and alterColumn are helpers for checking and
 * extending the schema.
 */
package com.nd.weibo.buss.sina.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.android.u.utils.Log;

public class SinaWeiboDbHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME_SUFFIX = "sina_db";
	public static final String PRAISE_USER = "praise_user";
	public static final String TWEET_TABLE_USER = "tweet_user";
	public static final String TWEET_TABLE_FOLLOWING = "tweet_following";
	public static final String COMMENT_TABLE = "comment";
	public static final String RETWEET_TABLE = "retweet";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, passing their stored
	 * version as oldVersion.
	 */
	private static final int VERSION = 6;
	/**
	 * These column definitions are shared by every table. Because id is the primary key, replace
	 * in the data layer overwrites any row with the same id.
	 */
	private static String COMMON_CREATE = TweetColumnNames.id
					+ " LONG PRIMARY KEY NOT NULL,"
					+ TweetColumnNames.createAt + " NUMERIC,"
					+ TweetColumnNames.data + " String,"
					+ TweetColumnNames.extData1 + " TEXT,"
					+ TweetColumnNames.extData2 + " TEXT,"
					+ TweetColumnNames.extData3 + " TEXT,"
					+ TweetColumnNames.extData4 + " TEXT,"
					+ TweetColumnNames.extData5 + " TEXT";
	private static final String CREATE_FOLLOWING_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TWEET_TABLE_FOLLOWING + " (" + COMMON_CREATE + ")";
	private static final String CREATE_RETWEET_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ RETWEET_TABLE + " (" + COMMON_CREATE + ")";
	private static final String CREATE_COMMENT_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ COMMENT_TABLE + " (" + COMMON_CREATE + ")";
	/**
	 * Only this table gets the uid column, appended after the shared columns.
	 */
	private static final String CREATE_USER_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TWEET_TABLE_USER + " (" + COMMON_CREATE + ","
			+ TweetColumnNames.uid + " LONG)";
	/**
	 * Each account pair gets its own file: uid 42 with sina_uid "abc" opens sina_db42_abc.db3.
	 */
	public SinaWeiboDbHelper(Context context, long uid, String sina_uid) {
		super(context, new StringBuilder().append(DATABASE_NAME_SUFFIX).append(
				uid).append("_").append(sina_uid).append(".db3").toString(),
				null, VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		createDb(db);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("debug", "==========onUpgrade:old=" + oldVersion + ",new="
				+ newVersion);
		// Only old versions 2 and 5 drop tables first, discarding their cached rows. From any
		// other older version, the existing tables and their data are kept and createDb only adds
		// the missing ones. Drop failures are caught and ignored, so createDb still runs.
		if (newVersion > oldVersion) {
			switch (oldVersion) {
			case 2:
				try {
					db.execSQL("drop table if existst weet_user;");
					db.execSQL("drop table if existst weet_group;");
					db.execSQL("drop table if exists "
							+ SinaWeiboDbHelper.COMMENT_TABLE + ";");
				} catch (SQLiteException e) {
				}
				break;
			case 5:
				try {
					db.execSQL("drop table if exists "
							+ SinaWeiboDbHelper.PRAISE_USER + ";");
					db.execSQL("drop table if exists "
							+ SinaWeiboDbHelper.TWEET_TABLE_USER + ";");
					db.execSQL("drop table if exists tweet_group;");
					db.execSQL("drop table if exists "
							+ SinaWeiboDbHelper.COMMENT_TABLE + ";");
					db.execSQL("drop table if exists "
							+ SinaWeiboDbHelper.RETWEET_TABLE + ";");
				} catch (SQLiteException e) {
				}
				break;
			default:
				break;
			}
			createDb(db);
		}
	}
	public void createDb(SQLiteDatabase db) {
		db.execSQL(CREATE_USER_TWEET_TABLE);
		db.execSQL(CREATE_FOLLOWING_TWEET_TABLE);
		db.execSQL(CREATE_RETWEET_TWEET_TABLE);
		db.execSQL(CREATE_COMMENT_TWEET_TABLE);
	}
	/**
	 * Adds a column through ALTER TABLE ADD. SQLite rejects this when the column already exists,
	 * so check with columnExists first.
	 */
	public void alterColumn(SQLiteDatabase db, String tableName,
			String columnName, String columnType) {
		db.execSQL(new StringBuilder().append("ALTER TABLE ").append(tableName)
				.append(" ADD ").append(columnName).append(" ").append(
				columnType).toString());
	}
	/**
	 * Counts the sqlite_master entries of type table with this name, which is bound as a
	 * parameter. Returns false when the cursor is missing or empty.
	 */
	public boolean tableExists(SQLiteDatabase db, String strTbl) {
		String sqlcmd = "select count(*) as number from sqlite_master where type='table' and name=?";
		Cursor cur = db.rawQuery(sqlcmd, new String[] { strTbl });
		try {
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				return cur.getInt(0) > 0;
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return false;
	}
	/**
	 * The always-false where clause returns no rows, but the cursor still carries the table's
	 * column names, so the check reads no data. The table name is concatenated into the SQL rather
	 * than bound.
	 */
	public boolean columnExists(SQLiteDatabase db, String strTbl, String strCol) {
		String sqlcmd = "select * from " + strTbl + " where 1=2";
		Cursor cur = db.rawQuery(sqlcmd, null);
		try {
			if (cur != null) {
				return cur.getColumnIndex(strCol) >= 0;
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return false;
	}
	/**
	 * These column names are used both by the create statements here and by the queries in
	 * SinaWeiboDatabase.
	 */
	public static class TweetColumnNames {
		public static String id = "id";
		public static String uid = "uid";
		public static String type = "type";
		public static String createAt = "createAt";
		public static String data = "data";
		public static String extData1 = "extData1";
		public static String extData2 = "extData2";
		public static String extData3 = "extData3";
		public static String extData4 = "extData4";
		public static String extData5 = "extData5";
	}
}
