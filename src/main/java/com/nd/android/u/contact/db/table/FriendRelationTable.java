/*
 * Names the uu_friendrelation table, which links a fid to an fgid with a note, and turns one of
 * its rows into a FriendRelation. The constants supply the schema, an index and a projection.
 * Callers query with TABLE_COLUMNS, move the cursor onto a row and then call parseCursor for that
 * row.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.contact.dataStructure.FriendRelation;

public final class FriendRelationTable implements BaseColumns{
	public static final String TAG = "UserInfo"; 
    private FriendRelationTable() {} 
    public static final String TABLE_NAME = "uu_friendrelation";
    public static final String FIELD_FGID = "fgid";
    //好友note
    public static final String FIELD_NOTE = "note";
    //好友userId.
    public static final String FIELD_FID = "fid";
	
    /**
     * The primary key is the pair (fid, fgid), so a fid may appear under several fgid values but
     * only once under each. _id is a plain integer column here, not a key.
     */
    public static final String CREATE_TABLE  = 
  		  "create table "+TABLE_NAME +" (" +_ID +" integer, " 
		          +FIELD_FGID +" integer "
		          +",note text "
		          +",fid integer"
		          +",  constraint pk_t3 primary key ("+FIELD_FID+","
		          +FIELD_FGID +"))";
    
    public static final String [] TABLE_COLUMNS = new String[]{_ID, FIELD_FGID, FIELD_FID, FIELD_NOTE};
    
    /**
     * Yields "CREATE INDEX uu_friendrelation_INDEX1 ON uu_friendrelation(fid,fgid)", which uses
     * the same columns in the same order as the primary key. It has no IF NOT EXISTS, so a second
     * run fails.
     */
    public static final String CREATE_INDEX  = "CREATE INDEX " +TABLE_NAME +"_INDEX1 ON "+TABLE_NAME +"("+FIELD_FID+","+FIELD_FGID+")";
	
	  /**
	    * Reads a FriendRelation from the cursor's current row.
	    * @param cursor
	    * @return the relation, or null if the cursor is null or empty
	    */
	  public static FriendRelation parseCursor(Cursor cursor)
	  {
	      // getCount only shows that the result is non-empty, so the cursor must already sit on a
	      // row. The projection must include fgid, fid and note, because getColumnIndex returns -1
	      // for an absent column. _id is never read.
	      if (cursor == null || cursor.getCount() == 0) {
	          Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
	          return null;
	      }
	      FriendRelation friendRelation = new FriendRelation();
	      friendRelation.setFgid(cursor.getInt(cursor
	        .getColumnIndex(FIELD_FGID)));
	      friendRelation.setFid(cursor.getLong(cursor
  	        .getColumnIndex(FIELD_FID)));
	      friendRelation.setNoTe(cursor.getString(cursor
  	        .getColumnIndex(FIELD_NOTE)));
	        	       
	      return friendRelation;
	  } 
}
