/*
 * Names uu_class, which holds one row per classid with names, grade, type, unit, two gid values, a
 * user count, two manager ids and two update times, and rebuilds an OapClass from a row.
 * TABLE_COLUMNS lists all fourteen columns in schema order, and parseCursor copies each of them
 * except _id into the bean. Callers run a query with that projection, place the cursor on a row
 * and then call parseCursor.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.contact.dataStructure.OapClass;

public class OapClassTable implements BaseColumns{
	
    /**
     * The private constructor means no instances can be made, so only the static members are used.
     */
    private OapClassTable() {}
   
    public static final String TABLE_NAME = "uu_class";
    public static final String FIELD_CLASSID = "classid";
    public static final String FIELD_CLASSNAME = "classname";
    public static final String FIELD_SHORTNAME = "shortname";
    public static final String FIELD_GRADEID= "gradeid";
    public static final String FIELD_TYPEID = "typeid";
    public static final String FIELD_UNITID = "unitid";
    public static final String FIELD_GID = "gid";
    public static final String FIELD_GID1 = "gid1";
    public static final String FIELD_USERCOUNT = "usercount";
    public static final String FIELD_MANAGER1 = "manager1";
    public static final String FIELD_MANAGER2 = "manager2";
    public static final String FIELD_UPDATETIME = "updatetime";
    public static final String FIELD_UPDATETIME2 = "updatetime2";
	
    /**
     * classid is the only primary key column, so each classid has at most one row. The two names
     * are text and every other column is integer. Without IF NOT EXISTS, running this on an
     * existing table fails.
     */
    public static final String CREATE_TABLE  = 
  		  "create table "+TABLE_NAME +" (" +_ID +" integer, " 
		          +FIELD_CLASSID +" integer  "
		          +","+FIELD_CLASSNAME +" text "
		          +","+FIELD_SHORTNAME+" text "
		          +","+FIELD_GRADEID+" integer "
		          +","+FIELD_TYPEID+" integer "
		          +","+FIELD_UNITID+" integer"
		          +", "+FIELD_GID+" integer "
		          +","+FIELD_GID1+" integer "
		          +","+FIELD_USERCOUNT+" integer"
		          +", "+FIELD_MANAGER1+" integer"
		          +", "+FIELD_MANAGER2+" integer"
		          +", "+FIELD_UPDATETIME+" integer "
		          +","+FIELD_UPDATETIME2+" integer "
		          +", constraint pk_t3 primary key ("+FIELD_CLASSID+")"
		          +")";
    
    /**
     * The order matches the create statement. parseCursor looks each column up by name, so
     * reordering this array does not change what it reads.
     */
    public static final String [] TABLE_COLUMNS = new String[]{_ID, FIELD_CLASSID, FIELD_CLASSNAME,
    	FIELD_SHORTNAME, FIELD_GRADEID, FIELD_TYPEID,FIELD_UNITID,FIELD_GID,FIELD_GID1,FIELD_USERCOUNT
    	,FIELD_MANAGER1,FIELD_MANAGER2,FIELD_UPDATETIME,FIELD_UPDATETIME2};

	  /**
	    * Reads an OapClass from the cursor's current row.
	    * @param cursor
	    * @return the class, or null if the cursor is null or empty
	    */
	  public static OapClass parseCursor(Cursor cursor)
	  {
	      // Returns null without logging. Otherwise the cursor must already be on a row, and its
	      // projection must include every column read below.
	      if (cursor == null || cursor.getCount() == 0) {
	          return null;
	      }
	      OapClass cls = new OapClass();
	      // Every integer column, the two update times included, is read with getInt. classname
	      // and shortname are the only columns read as strings.
	      cls.setClassid(cursor.getInt(cursor
	        .getColumnIndex(FIELD_CLASSID)));
	      cls.setClassname(cursor.getString(cursor
	        .getColumnIndex(FIELD_CLASSNAME)));
	      cls.setShortname(cursor.getString(cursor
	        .getColumnIndex(FIELD_SHORTNAME)));
	      cls.setGradeid(cursor.getInt(cursor
	        .getColumnIndex(FIELD_GRADEID)));
	      cls.setTypeid(cursor.getInt(cursor
	      	        .getColumnIndex(FIELD_TYPEID)));
	      cls.setUnitid(cursor.getInt(cursor
	      	        .getColumnIndex(FIELD_UNITID)));
	      cls.setGid(cursor.getInt(cursor
	      	        .getColumnIndex(FIELD_GID)));
	      cls.setGid1(cursor.getInt(cursor
	      	        .getColumnIndex(FIELD_GID1)));
	      cls.setUsercount(cursor.getInt(cursor
	      	        .getColumnIndex(FIELD_USERCOUNT)));
	      cls.setManager1(cursor.getInt(cursor
	      	        .getColumnIndex(FIELD_MANAGER1)));
	      cls.setManager2(cursor.getInt(cursor
	      	        .getColumnIndex(FIELD_MANAGER2)));
	      // updatetime and updatetime2 are kept in separate columns, and each is copied into its
	      // own setter.
	      cls.setUpdatetime(cursor.getInt(cursor
	      	        .getColumnIndex(FIELD_UPDATETIME)));
	      cls.setUpdatetime2(cursor.getInt(cursor
	      	        .getColumnIndex(FIELD_UPDATETIME2)));
	      // _id is not copied, so the returned OapClass carries only the thirteen data columns.
	      return cls;
	  } 
}
