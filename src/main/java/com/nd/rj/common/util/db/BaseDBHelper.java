/*
 * Implements the IDataBaseRef operations over one SQLiteDatabase held in mSQLiteDatabase, which
 * subclasses set up through openDB when open is called. Write and exec methods report 0 on success
 * and the R.string.nd_exec_sql_error resource id on failure, the same number-or-message-id
 * convention that ProgressTask.doFail turns into a toast. Work is wrapped with beginTransaction
 * and endTransaction, whose argument decides between commit and rollback. After close the database
 * field is null, so open is needed again before any other call.
 */
package com.nd.rj.common.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nd.rj.common.R;

import java.io.File;

public abstract class BaseDBHelper implements IDataBaseRef {
	protected String TAG ="BaseDBHelper";
	protected SqliteHelper mSqliteHelper = null;
	protected SQLiteDatabase mSQLiteDatabase = null;
	// 数据库名
	protected String mDBName = null;
	
	protected void createDataBasePath(File dbfile){
		// Only the immediate parent directory is created; missing directories above it are not.
		File pfile = dbfile.getParentFile();
		if( !pfile.exists() ){
			pfile.mkdir();
		}
	}
	@Override
	public int InsertTable(String table, ContentValues values) {
		// insert returns -1 when the row could not be written, and that becomes the error resource
		// id.
		return mSQLiteDatabase.insert(table, null, values) != -1 ? 0
				: R.string.nd_exec_sql_error;
	}

	/**
	 * 功能: 修改数据表
	 * 
	 * @param table
	 *            表名
	 * @param values
	 *            修改的字段以及它的值
	 * @param whereClause
	 *            修改的where限定字句
	 * @param whereArgs
	 *            whereClause中的参数值
	 * @return 0 成功，其它失败。
	 */
	@Override
	public int UpdateTable(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		int ireturn = R.string.nd_exec_sql_error;
		try {
			// The count of changed rows is ignored, so a where clause that matches nothing still
			// yields 0.
			mSQLiteDatabase.update(table, values, whereClause, whereArgs);
			ireturn = 0;
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
			e.printStackTrace();
		}
		return ireturn;
	}

	
	/**
	 * 功能: 开始事务。
	 */
	@Override
	public void beginTransaction() {
		// Skips starting a second transaction while one is open, so repeated calls share a single
		// transaction.
		if (!mSQLiteDatabase.inTransaction())
			mSQLiteDatabase.beginTransaction();
	}

	/**
	 * 功能: 关闭数据库。
	 */
	@Override
	public void close() {
		if (mSqliteHelper != null) {
			mSqliteHelper.close();
		}
		mDBName = null;
		mSQLiteDatabase = null;
	}

	/**
	 * 功能: 事务提交。
	 * 
	 * @param ireturn
	 *            操作结果:0为成功,其他为失败,失败则回滚。
	 */
	@Override
	public void endTransaction(final int ireturn) {
		if (mSQLiteDatabase.inTransaction()) {
			// Without setTransactionSuccessful, endTransaction rolls back, so any non-zero ireturn
			// discards the changes.
			if (ireturn == 0) {
				mSQLiteDatabase.setTransactionSuccessful();
			}
			mSQLiteDatabase.endTransaction();
		}
	}

	/**
	 * 功能: 执行SQL语句
	 * 
	 * @param strSql
	 * @return 返回值：0 成功其它失败
	 */
	@Override
	public int execSql(String strSql) {
		int ireturn = 0;
		try {
			mSQLiteDatabase.execSQL(strSql);
		} catch (SQLException e) {
			Log.v(TAG, e.getMessage() + " sqlcmd=" + strSql);
			ireturn = R.string.nd_exec_sql_error;
		}
		return ireturn;
	}

	/**
	 * 功能: 执行SQL语句
	 * 
	 * @param bindArgs
	 *            若要插入二进制类型，用该函数。
	 * @return 返回值：0 成功其它失败
	 */
	@Override
	public int execSql(String strSql, Object[] bindArgs) {
		int ireturn = 0;
		try {
			mSQLiteDatabase.execSQL(strSql, bindArgs);
		} catch (SQLException e) {
			Log.v(TAG, e.getMessage() + " sqlcmd=" + strSql);
			ireturn = R.string.nd_exec_sql_error;
		}
		return ireturn;
	}

	/**
	 * 功能: 数据库升级。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 功能: 打开数据库
	 */

	@Override
	public int open(Context context, String username) {
		return openDB(context, username);
	}
	
	protected abstract int openDB(Context context,String username);

	/**
	 * 功能: 执行SQL查询
	 */
	@Override
	public Cursor querySql(String strSql) {
		return querySql(strSql, null);
	}

	
	/**
	 * 功能: 执行SQL查询
	 * 
	 * @param selectionArgs
	 *            sql语句的查询条件参数
	 */
	@Override
	public Cursor querySql(String strSql, String[] selectionArgs) {
		Cursor cur = null;
		try {
			// On failure the error is logged and null is returned, so callers must check the
			// cursor.
			cur = mSQLiteDatabase.rawQuery(strSql, selectionArgs);
		} catch (Exception e) {
			Log.v(TAG, e.getMessage() + " sqlcmd=" + strSql);
		}
		return cur;
	}
	
	@Override
	public boolean tableExists(SQLiteDatabase db, String strTbl) {
		final String sqlcmd = "select count(*) as number from sqlite_master where type='table' and name=?";
		Cursor cur = null;
		cur = db.rawQuery(sqlcmd, new String[] { strTbl });
		try {
			// The count query yields one row, and the result is true only when that count is above
			// zero.
			return (cur != null && cur.getCount() > 0
					&& cur.moveToFirst() && cur.getInt(0) > 0);

		} finally {
			closeCursor(cur);
		}
	}

	@Override
	public boolean columnExists(SQLiteDatabase db, String strTbl, String strCol) {
		// The always-false condition returns no rows but still gives the cursor the table's column
		// names, and getColumnIndex returns -1 for an absent column. The table name goes directly
		// into the SQL text.
		final String sqlcmd = "select * from " + strTbl + " where 1=2";
		Cursor cur = null;
		cur = db.rawQuery(sqlcmd, null);
		try {
			return (cur != null && (cur.getColumnIndex(strCol) >= 0));

		} finally {
			closeCursor(cur);
		}
	}

	public static void closeCursor(Cursor cur) {
		if (cur != null)
			cur.close();
	}

	public static String quotedString(String str) {
		// Doubles each single quote for use inside an SQL literal; for example, it's becomes
		// it''s.
		if (str.indexOf("'") >= 0)
			return str.replaceAll("'", "''");
		else
			return str;
	}

	@Override
	public SQLiteDatabase getDb() {
		return mSQLiteDatabase;
	}
}
