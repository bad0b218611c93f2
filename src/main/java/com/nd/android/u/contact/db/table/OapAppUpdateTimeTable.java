/*
 * Names uu_appupdatetime, which stores one update time for each appid and code pair, and turns one
 * row into an OapAppUpdateTime. Queries use TABLE_COLUMNS and pass a cursor already positioned on
 * a row to parseCursor.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.contact.dataStructure.OapAppUpdateTime;

public final class OapAppUpdateTimeTable implements BaseColumns{
	public static final String TAG = "OapAppUpdateTimeTable"; 
    private OapAppUpdateTimeTable() {}
    public static final String TABLE_NAME = "uu_appupdatetime";
    public static final String FIELD_APPID = "appid";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_UPDATETIME = "updatetime";
	
    /**
     * The primary key (appid, code) allows one update time per pair. Writing the same pair again
     * fails unless the insert chooses a conflict strategy such as replace.
     */
    public static final String CREATE_TABLE  = 
  		  "create table "+TABLE_NAME +" (" +FIELD_APPID +" integer "
  		          +","+FIELD_CODE +" text "
		          +","+FIELD_UPDATETIME +" integer "
		          +", constraint pk_t3 primary key ("+FIELD_APPID+" ,"
		          +FIELD_CODE +" ))";
    
    public static final String [] TABLE_COLUMNS = new String[]{FIELD_APPID, FIELD_CODE, FIELD_UPDATETIME};
    
    
    /**
     * The primary key's index starts with appid. This separate index on code lets SQLite find rows
     * by code alone without scanning the table.
     */
    public static final String CREATE_INDEX  = "CREATE INDEX " +TABLE_NAME +"_INDEX1 ON "+TABLE_NAME +"("+FIELD_CODE+")";
	
	  /**
	    * Reads an OapAppUpdateTime from the cursor's current row.
	    * @param cursor
	    * @return the update time record, or null if the cursor is null or empty
	    */
	  public static OapAppUpdateTime parseCursor(Cursor cursor)
	  {
	      // Null or empty cursors are logged and give null. Otherwise the cursor must already be
	      // on a row.
	      if (cursor == null || cursor.getCount() == 0) {
	          Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
	          return null;
	      }
	      OapAppUpdateTime oapAppUpdateTime = new OapAppUpdateTime();
	      oapAppUpdateTime.setAppid(cursor.getInt(cursor
	        .getColumnIndex(FIELD_APPID)));
	      
	      oapAppUpdateTime.setCode(cursor.getString(cursor
		        .getColumnIndex(FIELD_CODE)));
	      
	      // updatetime is an integer column, which SQLite stores as up to 64 bits, and it is read
	      // with getLong.
	      oapAppUpdateTime.setUpdatetime(cursor.getLong(cursor
		        .getColumnIndex(FIELD_UPDATETIME)));
	      
	      return oapAppUpdateTime;
	  } 
}
