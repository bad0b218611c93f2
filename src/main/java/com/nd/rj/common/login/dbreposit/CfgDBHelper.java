/*
 * Provides the single SQLite database ndcfg.db of the login library. getDb opens it lazily with
 * the application context from ApplicationVariable, through a SqliteHelper. On first creation
 * SqliteHelper calls back onCreate here, which builds the account user table, the job-number table
 * and its index.
 */
package com.nd.rj.common.login.dbreposit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.common.ApplicationVariable;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.entity.WorkerUserInfoTable;
import com.nd.rj.common.util.db.BaseDBHelper;
import com.nd.rj.common.util.db.SqliteHelper;

/**
 * The login library's database: the saved account users (OperUserInfo) and job-number users
 * (WorkerUserInfoTable). Opened on first use with the application context.
 */
public class CfgDBHelper extends BaseDBHelper {
	private static final String DB_NAME = "ndcfg.db";
	private static final int DB_VERSION = 1;
	private static CfgDBHelper instance;

	private CfgDBHelper() {
		TAG = "CfgDBHelper";
	}

	public static synchronized CfgDBHelper getInstance() {
		if (instance == null) {
			instance = new CfgDBHelper();
		}
		return instance;
	}

	@Override
	public synchronized SQLiteDatabase getDb() {
		if (mSQLiteDatabase == null) {
			openDB(ApplicationVariable.INSTANCE.applicationContext, null);
		}
		return mSQLiteDatabase;
	}

	@Override
	protected int openDB(Context context, String username) {
		mDBName = DB_NAME;
		// The helper gets this object as its IDataBaseRef, so creation and upgrade callbacks come
		// back here.
		mSqliteHelper = new SqliteHelper(context, DB_NAME, DB_VERSION, this);
		mSQLiteDatabase = mSqliteHelper.getWritableDatabase();
		return 0;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file is created. The job-number table must exist before the index
		// that WorkerUserInfoTable.CREATE_INDEX builds on it.
		db.execSQL(OperUserInfo.CREATE_TABLE);
		db.execSQL(WorkerUserInfoTable.CREATE_TABLE);
		db.execSQL(WorkerUserInfoTable.CREATE_INDEX);
	}
}
