/*
 * Keeps one open contact database for the logged-in user, named with a fixed prefix plus the user
 * id. getInstance builds it on first use: ContactDBHelper may first seed the file from the asset
 * template, then a writable connection is opened, which runs schema creation or upgrade. close
 * tears it down and clears the singleton, so the next getInstance opens the file of whoever is
 * logged in then.
 */
package com.nd.android.u.contact.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.ApplicationVariable;
import com.nd.android.u.contact.business.OapDepartManager;

import java.io.IOException;

public class NDDatabase
{
	private static final String DATABASE_NAME = "91cloud_";
	private static NDDatabase instance = null;
	
	private ContactDBHelper mOpenHelper = null;
	private static SQLiteDatabase mDatabase;
	private static String mDataBaseName;
	
	private NDDatabase(long lCurUid)
	{
		mDataBaseName = DATABASE_NAME + lCurUid;
		mOpenHelper = new ContactDBHelper(ApplicationVariable.INSTANCE.applicationContext,
				mDataBaseName);
		try {
			mOpenHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mDatabase = mOpenHelper.getWritableDatabase();		
	}
	
	synchronized public static NDDatabase getInstance()
	{
		if(instance == null)
		{
			long lCurUid = ApplicationVariable.INSTANCE.getOapUid();
			// A uid of 0 means nobody is logged in, and callers get null. Once built, the instance
			// keeps the first user's database until close is called, even if the uid changes.
			if(lCurUid == 0L){//没有登录
				return null;
			}
			instance = new NDDatabase(lCurUid);
		}
		return instance;
	}
	
	public SQLiteOpenHelper getSQLiteOpenHelper(){
		return mOpenHelper;
	}
	public SQLiteDatabase getDb(boolean writeable){
		if(writeable){
			return mOpenHelper.getWritableDatabase();
		}else{
			return mOpenHelper.getReadableDatabase();
		}
		
	}

	synchronized public void close()
	{
		if(instance != null)
		{
			if (OapDepartManager.getInstance() != null) {
				OapDepartManager.getInstance().close();
			}
			
			mDatabase.close();
			mOpenHelper.close();
			instance = null;
		}
	}
	
	public void clearData(){
		// Empties the listed tables but keeps both the schema and the singleton, unlike close.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.execSQL("DELETE FROM uu_userInfoandunit");
		db.execSQL("DELETE FROM uu_friendgroup");
		db.execSQL("DELETE FROM uu_group");
		db.execSQL("DELETE FROM uu_grouprelation");
		db.execSQL("DELETE FROM uu_depart");
		db.execSQL("DELETE FROM uu_user");
		db.execSQL("DELETE FROM uu_friendrelation");
		db.execSQL("DELETE FROM uu_class");
		db.execSQL("DELETE FROM uu_classrelation");
		db.execSQL("DELETE FROM uu_header");
		db.execSQL("DELETE FROM uu_unitrelation");
		db.execSQL("DELETE FROM uu_app");
		db.execSQL("DELETE FROM uu_app");
		db.execSQL("DELETE FROM uu_appupdatetime");
		db.execSQL("DELETE FROM uu_smsquerydetail");
		db.execSQL("DELETE FROM uu_ability");
		db.execSQL("DELETE FROM uu_visitor");
		db.execSQL("DELETE FROM uu_blacklist");
	}
}
