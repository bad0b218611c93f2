/*
 * Contract for a SQLite helper: it is opened by context and username, runs inserts, updates, raw
 * SQL and queries, wraps them in transactions, and checks whether tables and columns exist. In
 * BaseDBHelper the int results are 0 for success and non-zero otherwise.
 */
package com.nd.rj.common.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface IDataBaseRef {
	public int InsertTable(String table, ContentValues values);
	
	public int UpdateTable(String table, ContentValues values,String whereClause, String[] whereArgs);
	
	public void beginTransaction();
	
	public void close();
	
	public void endTransaction(final int ireturn);
	
	public int execSql(String strSql);
	
	public int execSql(String strSql, Object[] bindArgs);
	
	public Cursor querySql(String strSql);
	
	public Cursor querySql(String strSql, String[] selectionArgs);
	
	/**
	 * 判断t表是否存在.
	 * 
	 */
	public boolean tableExists(SQLiteDatabase db, String strTbl);

	/**
	 * 判断t表是否存在c列.
	 * 
	 */
	public boolean columnExists(SQLiteDatabase db, String strTbl, String strCol);
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	
	public int open(Context context, String username);

	public SQLiteDatabase getDb();

	/**
	 * BaseDBHelper does not implement this, so each concrete helper supplies it.
	 */
	public void onCreate(SQLiteDatabase db);
}
