/*
 * Defines the SQLite schema of the uu_ability table, which stores tags per user. Each row has a
 * not-null uid plus a tigid integer and a tag name. parseCursor copies these three columns from
 * the cursor's current row into a TagInfo. It returns null, with a logged warning, when the cursor
 * is null or empty.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.TagInfo;

public final class TagTable implements BaseColumns{
	/**
	 * Log标示字段
	 */
	public static final String TAG                   = "AlbumTable";
	/**
	 * uid 
	 */
	public static final String FIELD_UID             = "uid";
	/**
	 * 标签id
	 */
	public static final String FIELD_TIGID              = "tigid";
	/**
	 * 标签名
	 */
	public static final String FIELD_TAGNAME      = "tagname";
	/**
	 * 表名
	 */
	public static final String TABLE_NAME                = "uu_ability";
	/**
	 * 建表SQL
	 */
    public static final String CREATE_TABLE              = "create table " + TABLE_NAME + " (" + 
	                                                     BaseColumns._ID            + " integer primary key autoincrement, " + 
	                                                     FIELD_UID                  + "  BIGINT not null ," + 
	                                                     FIELD_TIGID               + " integer," + 
	                                                     FIELD_TAGNAME         + " text )";
	/**
	 * Lists every column of CREATE_TABLE in declaration order. A query using it as the projection
	 * therefore supplies all the columns parseCursor reads by name.
	 */
	public static final String[] TABLE_COLUMNS           = new String[]        { _ID, 
    	                                                                         FIELD_UID, 
    	                                                                         FIELD_TIGID,
    	                                                                         FIELD_TAGNAME};
	/**
	 * 解析Cursor
	 * @param cursor
	 * @return
	 */
    public static TagInfo parseCursor(Cursor cursor){
    	// Reads the row the cursor already points at. The count check only excludes an empty
    	// result, so the caller must move the cursor onto a row first.
    	if(cursor != null && cursor.getCount() != 0){
    		TagInfo tagInfo = new TagInfo();
    		long uid = cursor.getLong(cursor.getColumnIndex(FIELD_UID));
    		tagInfo.setUid(uid);
    		// tigid is a nullable integer, and getInt returns 0 for NULL, so a row stored without
    		// it gets tag id 0.
    		int tagid = cursor.getInt(cursor.getColumnIndex(FIELD_TIGID));
    		tagInfo.setTagid(tagid);
    		String tagname = cursor.getString(cursor.getColumnIndex(FIELD_TAGNAME));
    		tagInfo.setTagname(tagname);
    		return tagInfo;
    	}
    	// Logs the warning before returning null, so callers must check the result before using
    	// it.
    	Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
    	return null;
    }

}
