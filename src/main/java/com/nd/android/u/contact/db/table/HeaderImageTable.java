/*
 * Names the uu_header table, which keeps an image url and two timestamps for each uid, and maps
 * one row into a HeadImageLoader.HeaderImage. parseCursor reads every column in TABLE_COLUMNS
 * except _id. A query that uses that projection can therefore be passed straight to it once the
 * cursor is on a row.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.utils.HeadImageLoader;

public final class HeaderImageTable implements BaseColumns{
	public static final String TAG = "HeadImageTable"; 
    private HeaderImageTable() {}
   
    public static final String TABLE_NAME = "uu_header";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_URL = "url";
    public static final String FIELD_UPDATETIME = "updatetime";
//    最后显示的updatetime
    public static final String FIELD_SHOWUPDATETIME = "showupdatetime";
   
	
    /**
     * uid is the primary key, so each uid has at most one row. Writing a second row for the same
     * uid fails unless the insert picks a conflict strategy such as replace. It expands to columns
     * _id, uid, url, updatetime and showupdatetime.
     */
    public static final String CREATE_TABLE  = 
  		  "create table "+TABLE_NAME +" (" +_ID +" integer  , " 
		          +FIELD_UID +" long primary key"
		          +",url text"
		          +", updatetime long"
		          +", showupdatetime long"
	              + " )";

    public static final String [] TABLE_COLUMNS = new String[]{_ID, FIELD_UID, FIELD_URL, FIELD_UPDATETIME, FIELD_SHOWUPDATETIME};
    
    /**
     * Yields "CREATE INDEX uu_header_INDEX1 ON uu_header(uid)". It has no IF NOT EXISTS, so
     * running it against an existing index fails.
     */
    public static final String CREATE_INDEX  = "CREATE INDEX " +TABLE_NAME +"_INDEX1 ON "+TABLE_NAME +"("+FIELD_UID+")";
	
	  /**
	    * Reads a HeaderImage from the cursor's current row.
	    * @param cursor
	    * @return the header image, or null if the cursor is null or empty
	    */
	  public static HeadImageLoader.HeaderImage parseCursor(Cursor cursor)
	  {
	      // Returns null without logging. Otherwise the cursor must already be on a row. uid is
	      // read with getInt, while the two time columns are read with getLong.
	      if (cursor == null || cursor.getCount() == 0) {
	          return null;
	      }
	      HeadImageLoader.HeaderImage image = new HeadImageLoader.HeaderImage();
	      image.setUid(cursor.getInt(cursor
	        .getColumnIndex(FIELD_UID)));
	      image.setUrl(cursor.getString(cursor
	        .getColumnIndex(FIELD_URL)));
	      image.setUpdatetime(cursor.getLong(cursor
	      .getColumnIndex(FIELD_UPDATETIME)));
	      image.setShowupdatetime(cursor.getLong(cursor
	      .getColumnIndex(FIELD_SHOWUPDATETIME)));	    	       
	      return image;
	  } 
}
