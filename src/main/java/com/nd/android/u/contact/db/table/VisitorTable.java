/*
 * Defines the SQLite schema of the uu_visitor table. Each row has three not-null BIGINT columns:
 * tuid, fuid and dateline. parseCursor copies them from the cursor's current row into a
 * VisitorInfo. It returns null, with a logged warning, for a null or empty cursor.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.contact.dataStructure.VisitorInfo;

public final class VisitorTable implements BaseColumns{
	/**
	 * Log标示字段
	 */
	public static final String TAG                   = "AlbumTable";
	/**
	 * tuid 
	 */
	public static final String FIELD_TUID             = "tuid";
	/**
	 * fuid
	 */
	public static final String FIELD_FUID            = "fuid";
	/**
	 * dateline
	 */
	public static final String FIELD_DATELINE             = "dateline";
	/**
	 * 表名
	 */
	public static final String TABLE_NAME                = "uu_visitor";
	/**
	 * 建表SQL
	 */
    public static final String CREATE_TABLE              = "create table " + TABLE_NAME + " (" + 
	                                                     BaseColumns._ID            + " integer primary key autoincrement, " + 
	                                                     FIELD_TUID                  + "  BIGINT not null," +
	                                                     FIELD_FUID                  + " BIGINT not null," +
	                                                     FIELD_DATELINE          + " BIGINT not null)";
	/**
	 * Lists every column of CREATE_TABLE in declaration order. A query using it as the projection
	 * gives parseCursor all three columns it reads by name.
	 */
	public static final String[] TABLE_COLUMNS           = new String[]        { _ID, 
    	                                                                         FIELD_TUID, 
    	                                                                         FIELD_FUID,
    	                                                                         FIELD_DATELINE};
	/**
	 * 解析Cursor
	 * @param cursor
	 * @return
	 */
    public static VisitorInfo parseCursor(Cursor cursor){
    	// Reads only the row the cursor already points at. The caller must move the cursor onto a
    	// row first, since the count check says nothing about its position.
    	if(cursor != null && cursor.getCount() != 0){
    		VisitorInfo visitor = new VisitorInfo();
    		// The fuid column is passed to setFid, while tuid further down goes to setTuid.
    		long fuid = cursor.getLong(cursor.getColumnIndex(FIELD_FUID));
    		visitor.setFid(fuid);
    		long tuid = cursor.getLong(cursor.getColumnIndex(FIELD_TUID));
    		visitor.setTuid(tuid);
    		// dateline is read with getLong to match its BIGINT type. Because the column is
    		// declared not null, a stored row always has a value here.
    		long dateline = cursor.getLong(cursor.getColumnIndex(FIELD_DATELINE));
    		visitor.setDateline(dateline);
    		return visitor;
    	}
    	// Logs the warning before returning null, so callers must check the result.
    	Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
    	return null;
    }
	/**
	 * Private, so the class is used only through its constants and static parser.
	 */
	private VisitorTable(){
		
	}
}
