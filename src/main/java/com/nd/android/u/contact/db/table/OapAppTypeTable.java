/*
 * Names uu_app_type, a table of typecode and typename text pairs, and turns one row into an
 * OapAppType. The table has no primary key and no _id column, so the same typecode can be stored
 * more than once.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.contact.dataStructure.OapAppType;

public final class OapAppTypeTable implements BaseColumns{
	public static final String TAG = "OapAppTypeTable"; 
    private OapAppTypeTable() {}
    public static final String TABLE_NAME = "uu_app_type";
    /**
     * Despite BaseColumns, FIELD_ID names the typecode column, not _id.
     */
    public static final String FIELD_ID = "typecode";
    public static final String FIELD_NAME = "typename";
   
	
    /**
     * Expands to "create table uu_app_type (typecode text ,typename text )".
     */
    public static final String CREATE_TABLE  = 
  		  "create table "+TABLE_NAME +" (" +FIELD_ID +" text "
		          +","+FIELD_NAME +" text "
		          + ")";
    
    public static final String [] TABLE_COLUMNS = new String[]{FIELD_ID, FIELD_NAME};
    
	
	  /**
	    * Reads an OapAppType from the cursor's current row.
	    * @param cursor
	    * @return the app type, or null if the cursor is null or empty
	    */
	  public static OapAppType parseCursor(Cursor cursor)
	  {
	      // Null or empty cursors are logged and give null. Otherwise the cursor must be on a row
	      // whose projection includes both columns.
	      if (cursor == null || cursor.getCount() == 0) {
	          Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
	          return null;
	      }
	      OapAppType oapAppType = new OapAppType();
	      oapAppType.setTypecode(cursor.getString(cursor
	        .getColumnIndex(FIELD_ID)));
	      
	      oapAppType.setTypename(cursor.getString(cursor
	        .getColumnIndex(FIELD_NAME)));
	      
	      return oapAppType;
	  } 
}
