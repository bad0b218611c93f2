/*
 * Opens and upgrades one SQLite chat database per signed-in user, and shares it through a lazily
 * built singleton. getInstance reads the current uid and names the file after it. The constructor
 * then opens the database through DatabaseHelper, so onCreate or onUpgrade runs on first use of
 * that file. The opened SQLiteDatabase is kept in a static field, and getDb hands it to the DAOs.
 * close drops the singleton, so the next getInstance reopens the file.
 */
package com.nd.android.u.chat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.ApplicationVariable;
import com.common.db.SqlStringHelper;
import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.db.table.AppMessageTable;
import com.nd.android.u.chat.db.table.GroupMessageTable;
import com.nd.android.u.chat.db.table.PublicNumberInfoTable;
import com.nd.android.u.chat.db.table.PublicNumberMenuTable;
import com.nd.android.u.chat.db.table.PublicNumberMessageTable;
import com.nd.android.u.chat.db.table.RecentContactRecordTable;
import com.nd.android.u.chat.db.table.SystemRecordTable;
import com.nd.android.u.chat.db.table.UserMessageTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库访问的实例类，也是本地的唯一一个实例
 */
public class UDatabase 
{
	/** 数据库名称 */
	private static final String DATABASE_NAME = "91uchat";
	/**
	 * Holds the file name of the open database, per user. It starts as the bare base name and is
	 * rewritten by the constructor before DatabaseHelper reads it.
	 */
	private static String mDataBaseName = DATABASE_NAME;
	/** 数据库版本 */
	private static final int DATABASE_VERSION = 11;

	/**
	 * Both the helper and the SQLiteDatabase are static, so they are shared by every caller of
	 * getInstance and getDb.
	 */
	private static DatabaseHelper mOpenHelper = null;
	
	/**
	 * Stays null until a uid is known, and becomes null again after close().
	 */
	private static UDatabase instance = null;
	
	/**
	 * 实际执行语句的类
	 */
	private static SQLiteDatabase mDatabase;

	/**
	 * 数据库初始化
	 */
	private UDatabase(long lCurUid) 
	{
		// The name must be set before the helper is built, because DatabaseHelper(Context) reads
		// this static field when it is built. For example, uid 12345 gives "91uchat_12345".
		mDataBaseName = DATABASE_NAME + "_" + lCurUid;
		mOpenHelper = new DatabaseHelper(ApplicationVariable.INSTANCE.applicationContext);
		// Opening for write makes SQLiteOpenHelper run onCreate for a new file, or onUpgrade when
		// the stored version is below DATABASE_VERSION.
		mDatabase = mOpenHelper.getWritableDatabase();
	}

	/**
	 * 获得数据库实例
	 */
	public synchronized static UDatabase getInstance() 
	{
		// Synchronised so two threads cannot both build an instance and open the file twice.
		if( instance == null )
		{
			long lCurUid = ApplicationVariable.INSTANCE.getOapUid();
			// A uid of 0 means no user is known yet. Null is returned and nothing is cached, so a
			// later call tries again.
			if( lCurUid == 0 )
			{
				return null;
			}
			instance = new UDatabase(lCurUid);
		}
		return instance;
	}

	/**
	 * 关闭数据库
	 */
	public void close() 
	{
		// The database is closed before the helper. Clearing instance afterwards makes the next
		// getInstance build a new helper for whichever uid is current then.
		mDatabase.close();
		mOpenHelper.close();
		instance = null;
	}

	/***
	 * 删除本地数据库文件
	 */
	public boolean clearDatabase()
	{
		// Resolves the path from the current per-user name and deletes only that file. The result
		// is File.delete's own success flag. It does not close the open connection.
		File db = ApplicationVariable.INSTANCE.applicationContext.getDatabasePath(mDataBaseName);
		return db.delete();
	}

	/**
	 * 获取SQLiteDatabase实例
	 */
	public SQLiteDatabase getDb() 
	{
		return mDatabase;
	}
	
	public String getDbName()
	{
		return mDataBaseName;
	}
	/**
	 * 数据库的辅助函数类
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
		{
			super(context, name, factory, version);
		}
		
		public DatabaseHelper(Context context)
		{
			// Uses the static per-user name and the fixed version, so the constructor must set
			// mDataBaseName first.
			this(context, mDataBaseName, DATABASE_VERSION);
		}
		
		public DatabaseHelper(Context context, String name, int version)
		{
			this(context, name, null, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			//创建表							   
			db.execSQL(RecentContactRecordTable.getCreateSql());//创建最近联系人表
			// Tables are created first, because each CREATE INDEX below needs its table to exist.
			db.execSQL(UserMessageTable.CREATE_TABLE);//创建用户消息记录表
			db.execSQL(GroupMessageTable.CREATE_TABLE);//创建群消息记录表
			db.execSQL("create table if not exists uu_quickreply (_id integer primary key autoincrement, uid BIGINT, text TEXT, _index INT, uuid TEXT )");//创建快捷回复表
			db.execSQL(AppMessageTable.CREATE_TABLE);//创建应用消息表
			db.execSQL(SystemRecordTable.CREATE_TABLE);//系统消息表创建
			db.execSQL(PublicNumberMessageTable.CREATE_TABLE);//公众号消息表创建
			db.execSQL(PublicNumberInfoTable.getCreateTableStance());
			db.execSQL(PublicNumberMenuTable.getCreateTableStance());
			//创建索引
			db.execSQL(UserMessageTable.CREATE_INDEX);//创建用户消息记录索引
			db.execSQL(GroupMessageTable.CREATE_INDEX);//创建群消息记录索引
			db.execSQL("CREATE INDEX uu_quickreply_INDEX1 ON uu_quickreply(uid)");//创建快捷回复索引
			db.execSQL(AppMessageTable.CREATE_INDEX);//创建应用消息索引
			db.execSQL(SystemRecordTable.CREATE_INDEX);//创建系统消息索引
			db.execSQL(PublicNumberMessageTable.CREATE_INDEX);//公众号消息索引创建
			db.execSQL(PublicNumberInfoTable.getCreateIndexStance());
			db.execSQL(PublicNumberMenuTable.getCreateIndexStance());

			// The settings table is created here for new files. Databases upgraded from version 4
			// or lower get the same table in onUpgrade.
			db.execSQL("create table uu_commonsettinconfig (_id integer primary key autoincrement, " +
					   "receivestarthour integer," +
					   "receivestartminute integer," +
					   "receiveendhour integer, " +
					   "receiveednminute integer," +
					   "openvibra integer, " +
					   "newmsg_notification integer, " +
					   "silent integer, " +
					   "Landscape_mode integer, " +
					   "touchVibrate integer, " +
					   "popup_reminder integer, " +
					   "recmsg_background integer, " +
					   "auto_version_ck integer, " +
					   "lightReminder integer " +
					   ")");
		}
		
		@Override
		public synchronized void close() 
		{
			super.close();
		}
		
		@Override
		public void onOpen(SQLiteDatabase db) 
		{
			super.onOpen(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			String strSql = "";
			// The cases have no breaks, so every step from the stored version up to the last case
			// runs in order. For example, oldVersion 7 runs cases 7, 8, 9 and 10. Each step checks
			// for the column or table before adding it, so running a step again changes nothing.
			switch (oldVersion) 
			{
			case 1:
				if (!SqlStringHelper.isExistColumn(db, "uu_chatrecord", "businessid"))
				{
					strSql = SqlStringHelper.getAlterColumnString("uu_chatrecord", 
							"businessid", "TEXT");
					db.execSQL(strSql);
				}
			case 2:
				if (!SqlStringHelper.isExistColumn(db, "uu_apprecord", "isread"))
				{
					strSql = SqlStringHelper.getAlterColumnString("uu_apprecord", 
							"isread", "INT");
					db.execSQL(strSql);
				}
			case 3:
				if (!SqlStringHelper.isExistColumn(db, "uu_chatrecord", "isread"))
				{
					strSql = SqlStringHelper.getAlterColumnString("uu_chatrecord", 
							"isread", "INT");
					db.execSQL(strSql);
				}
				if (!SqlStringHelper.isExistColumn(db, "uu_chatgrouprecord", "isread"))
				{
					strSql = SqlStringHelper.getAlterColumnString("uu_chatgrouprecord", 
							"isread", "INT");
					db.execSQL(strSql);
				}
			case 4:
				db.execSQL("create table uu_commonsettinconfig (_id integer primary key autoincrement, " +
						   "receivestarthour integer," +
						   "receivestartminute integer," +
						   "receiveendhour integer, " +
						   "receiveednminute integer," +
						   "openvibra integer, " +
						   "newmsg_notification integer, " +
						   "silent integer, " +
						   "Landscape_mode integer, " +
						   "touchVibrate integer, " +
						   "popup_reminder integer, " +
						   "recmsg_background integer, " +
						   "auto_version_ck integer, " +
						   "lightReminder integer " +
						   ")");
			case 5:
				if (!SqlStringHelper.isExistColumn(db, "uu_apprecord", "businessid"))
		    	{
					// The old index is dropped before the column is added. It is then rebuilt from
					// AppMessageTable.CREATE_INDEX, so the index matches the table's current
					// definition.
					db.execSQL("DROP INDEX uu_apprecord_INDEX");//删除旧的没有businessid字段的索引
		    		strSql = SqlStringHelper.getAlterColumnString("uu_apprecord",
		    				"businessid", "TEXT");
		    		db.execSQL(strSql);
		    		db.execSQL(AppMessageTable.CREATE_INDEX);//重新创建应用消息索引
		    	}
		    	// After the businessid migration, deletes recent-contact app messages for a fixed
		    	// list of app identity pairs.
		    	List<AppContactItem.AppIdentity> listForDelete = new ArrayList<AppContactItem.AppIdentity>();
		    	listForDelete.add(new AppContactItem.AppIdentity("45", "4510"));
		    	listForDelete.add(new AppContactItem.AppIdentity("45", "4513"));
		    	listForDelete.add(new AppContactItem.AppIdentity("45", "4514"));
		    	listForDelete.add(new AppContactItem.AppIdentity("9122", "9180"));
		    	// 删除特定的应用消息
		    	RecentContactRecordTable.deleteSpecificAppMsg(db, listForDelete);
		   case 6:
		    	if (!SqlStringHelper.isExistColumn(db, "uu_chatrecord", "voicejson"))
		    	{
		    		strSql = SqlStringHelper.getAlterColumnString("uu_chatrecord", 
		    				"voicejson", "TEXT");
		    		db.execSQL(strSql);
		    	}
		    	if (!SqlStringHelper.isExistColumn(db, "uu_chatgrouprecord", "voicejson"))
		    	{
		    		strSql = SqlStringHelper.getAlterColumnString("uu_chatgrouprecord", 
		    				"voicejson", "TEXT");
		    		db.execSQL(strSql);
		    	}	
		   case 7:
			   if (!SqlStringHelper.isExistColumn(db, "uu_chatgrouprecord", "mulptid"))
			   {
				   strSql = SqlStringHelper.getAlterColumnString("uu_chatgrouprecord", 
						   "mulptid", "BIGINT");
				   db.execSQL(strSql);
			   }
			   if (!isTableExist(db, "uu_public_number_message"))
			   {
				   db.execSQL(PublicNumberMessageTable.CREATE_TABLE);//创建公众号消息表
				   db.execSQL(PublicNumberMessageTable.CREATE_INDEX);//创建公众号消息索引
			   }	
			   if (!isTableExist(db, "public_number_info"))
			   {
				   db.execSQL(PublicNumberInfoTable.getCreateTableStance());//公众号信息表
				   db.execSQL(PublicNumberInfoTable.getCreateIndexStance());
			   }
			   if (!isTableExist(db, "public_number_menu"))
			   {
				   db.execSQL(PublicNumberMenuTable.getCreateTableStance());//公众号菜单表
				   db.execSQL(PublicNumberMenuTable.getCreateIndexStance());
			   }
		   case 8:
			   if (!SqlStringHelper.isExistColumn(db, "uu_apprecord", "gid"))
		    	{
		    		strSql = SqlStringHelper.getAlterColumnString("uu_apprecord", 
		    				"gid", "TEXT");
		    		db.execSQL(strSql);
		    	}
			   if (!SqlStringHelper.isExistColumn(db, "uu_apprecord", "grouptype"))
		    	{
		    		strSql = SqlStringHelper.getAlterColumnString("uu_apprecord", 
		    				"grouptype", "INT");
		    		db.execSQL(strSql);
		    	}
			   
		   // Repeats the version-7 checks. A database already at version 9 gets any column or
		   // public-number table that is still absent, and databases coming from 7 or 8 skip work
		   // they already did.
		   case 9:
				   if (!SqlStringHelper.isExistColumn(db, "uu_chatgrouprecord", "mulptid"))
				   {
					   strSql = SqlStringHelper.getAlterColumnString("uu_chatgrouprecord", 
							   "mulptid", "BIGINT");
					   db.execSQL(strSql);
				   }
				   if (!isTableExist(db, "uu_public_number_message"))
				   {
					   db.execSQL(PublicNumberMessageTable.CREATE_TABLE);//创建公众号消息表
					   db.execSQL(PublicNumberMessageTable.CREATE_INDEX);//创建公众号消息索引
				   }	
				   if (!isTableExist(db, "public_number_info"))
				   {
					   db.execSQL(PublicNumberInfoTable.getCreateTableStance());//公众号信息表
					   db.execSQL(PublicNumberInfoTable.getCreateIndexStance());
				   }
				   if (!isTableExist(db, "public_number_menu"))
				   {
					   db.execSQL(PublicNumberMenuTable.getCreateTableStance());//公众号菜单表
					   db.execSQL(PublicNumberMenuTable.getCreateIndexStance());
				   }
		   case 10:
			   //增加多媒体消息的时长参数
			   if (!SqlStringHelper.isExistColumn(db, "uu_recentcontactrecord", "duration"))
		    	{
		    		strSql = SqlStringHelper.getAlterColumnString("uu_recentcontactrecord", 
		    				"duration", "INT");
		    		db.execSQL(strSql);
		    	}
			   if (!SqlStringHelper.isExistColumn(db, "uu_chatrecord", "duration"))
		    	{
		    		strSql = SqlStringHelper.getAlterColumnString("uu_chatrecord", 
		    				"duration", "INT");
		    		db.execSQL(strSql);
		    	}
			   if (!SqlStringHelper.isExistColumn(db, "uu_chatgrouprecord", "duration"))
		    	{
		    		strSql = SqlStringHelper.getAlterColumnString("uu_chatgrouprecord", 
		    				"duration", "INT");
		    		db.execSQL(strSql);
		    	}
	
		   default:
			   break;
			}
		}
		
		/**
		 * 查询数据库是否存在该表 

		 * @param tableName 			表名 
		 * @return 存在返回true
		 */
		private boolean isTableExist(SQLiteDatabase db, String tableName)
		{
			Cursor cur = null;
		   
			try
			{
		        // count(*) always returns a single row, so the answer is that row's value being
		        // above zero, not the cursor's row count.
		        String sqlcmd = "select count(*) as number from sqlite_master where type='table' and name=?";
			    cur = db.rawQuery(sqlcmd, new String[]{tableName});
				
			    if (null != cur && cur.getCount() > 0)
				{
			        cur.moveToFirst();
					return cur.getInt(0) > 0 ? true : false;
				}
			}
			finally
			{
				// The cursor is closed in finally, so it is released even when the query or read
				// throws.
				if (null != cur)
				{
			        cur.close();
				}
			}
		    
		    return false;
		}
	}
}
