/*
 * Defines the SQLite schema of the uu_version table, which holds three integer version numbers:
 * orgver, classver and userver. parseCursor reads them from the cursor's current row into a
 * VersionInfo. It returns null, after logging a warning, when the cursor is null or empty.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.contact.dataStructure.VersionInfo;

public final class VersionTable implements BaseColumns{
	/**
	 * Log标示字段
	 */
	public static final String TAG                   = "AlbumTable";
	/**
	 * orgver 
	 */
	public static final String FIELD_ORGVER             = "orgver";
	/**
	 * classver
	 */
	public static final String FIELD_CLASSVER           = "classver";
	/**
	 * userver
	 */
	public static final String FIELD_USERVER            = "userver";
	
	/**
	 * 表名
	 */
	public static final String TABLE_NAME                = "uu_version";
	/**
	 * 建表SQL
	 */
    public static final String CREATE_TABLE              = "create table " + TABLE_NAME + " (" + 
	                                                     BaseColumns._ID            + " integer primary key autoincrement, " + 
	                                                     FIELD_ORGVER                  + " integer," +
	                                                     FIELD_CLASSVER                  + " integer, " +
	                                                     FIELD_USERVER          + " integer )";
	/**
	 * Lists every column of CREATE_TABLE in declaration order. Used as a projection, it supplies
	 * each column parseCursor looks up by name.
	 */
	public static final String[] TABLE_COLUMNS           = new String[]        { _ID, 
    	                                                                         FIELD_ORGVER, 
    	                                                                         FIELD_CLASSVER,
    	                                                                         FIELD_USERVER};
	/**
	 * 解析Cursor
	 * @param cursor
	 * @return
	 */
    public static VersionInfo parseCursor(Cursor cursor){
    	// Reads the row the cursor is on without moving it, so the caller must position the cursor
    	// first. The count check only excludes an empty result.
    	if(cursor != null && cursor.getCount() != 0){
    		VersionInfo versionInfo = new VersionInfo();
    		// All three version columns are nullable integers, and getInt returns 0 for NULL, so a
    		// version never stored reads as 0.
    		int orgver = cursor.getInt(cursor.getColumnIndex(FIELD_ORGVER));
    		versionInfo.setOrgver(orgver);
    		int classver = cursor.getInt(cursor.getColumnIndex(FIELD_CLASSVER));
    		versionInfo.setClassver(classver);
    		int userver = cursor.getInt(cursor.getColumnIndex(FIELD_USERVER));
    		versionInfo.setUserver(userver);
    		return versionInfo;
    	}
    	// Logs the warning before returning null, so callers must handle a null VersionInfo.
    	Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
    	return null;
    }
	/**
	 * Private, so the class is used only through its constants and static parser.
	 */
	private VersionTable(){
		
	}

}
