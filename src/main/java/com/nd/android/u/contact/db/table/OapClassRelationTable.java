/*
 * Names uu_classrelation, whose rows tie a fid to a class, a type, a student and a course, and
 * maps one row into an OapClassRelation. Rows are unique over five columns: fid, classid,
 * studentid, type and courseid. Two indexes cover lookups by (fid, classid) and by (type,
 * classid). The second index can be removed with DROP_INDEX1. Callers pass parseCursor a cursor
 * already placed on a row.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.contact.dataStructure.OapClassRelation;

public  class OapClassRelationTable implements BaseColumns{
	public static final String TAG = "OapClassRelationTable"; 
    private OapClassRelationTable() {}
   
    public static final String TABLE_NAME = "uu_classrelation";
    public static final String FIELD_CLASSID = "classid";
//    类型
    public static final String FIELD_TYPE = "type";
	//学生ID
    public static final String FIELD_STUDENT_ID = "studentid";
	//学生名字
    public static final String FIELD_STUDENT_NAME = "student_name";
//    课程ID
    public static final String FIELD_COURSE_ID = "courseid";
//    课程名字
    public static final String FIELD_COURSE_NAME = "course_name";
//    老师ID
    public static final String FIELD_FID = "fid";
	
    /**
     * studentid is text, while the other four key columns are integer. The student and course
     * names are stored next to their ids. _id is a plain integer column, not part of the key.
     */
    public static final String CREATE_TABLE  = 
  		  "create table "+TABLE_NAME +" (" +_ID +" integer , " 
		          +FIELD_CLASSID +" integer "
		          +","+FIELD_TYPE +" integer "
		          +","+FIELD_STUDENT_ID+" text"
	              +","+FIELD_STUDENT_NAME+" text"
		          +","+FIELD_COURSE_ID+" integer "
		          +","+FIELD_COURSE_NAME+" text "
		          +","+FIELD_FID+" integer "
		          +", constraint pk_t3 primary key ("+FIELD_FID+", "
		          +FIELD_CLASSID +","+FIELD_STUDENT_ID+","+FIELD_TYPE+" ,"+FIELD_COURSE_ID +" ))";
    
    /**
     * Lists all eight columns. parseCursor reads each one by name except _id.
     */
    public static final String [] TABLE_COLUMNS = new String[]{_ID, FIELD_CLASSID, FIELD_TYPE, FIELD_STUDENT_ID,
    	FIELD_STUDENT_NAME, FIELD_COURSE_ID, FIELD_COURSE_NAME, FIELD_FID};
    
    /**
     * Builds uu_classrelation_INDEX1 on (fid, classid), which is also the leading prefix of the
     * primary key.
     */
    public static final String CREATE_INDEX  = "CREATE INDEX " +TABLE_NAME +"_INDEX1 ON "+TABLE_NAME +"("+FIELD_FID+","+FIELD_CLASSID+")";
    /**
     * Although the constant ends in 1, the index it creates is named uu_classrelation_INDEX2, on
     * (type, classid). That is the name DROP_INDEX1 removes.
     */
    public static final String CREATE_INDEX1  = "CREATE INDEX " +TABLE_NAME +"_INDEX2 ON "+TABLE_NAME +"("+FIELD_TYPE+","+FIELD_CLASSID+")";
    /**
     * Has no IF EXISTS, so it fails when that index is absent. It can only run after CREATE_INDEX1
     * has taken effect.
     */
    public static final String DROP_INDEX1  = "DROP INDEX " +TABLE_NAME +"_INDEX2";
	
	  /**
	    * Reads an OapClassRelation from the cursor's current row.
	    * @param cursor
	    * @return the class relation, or null if the cursor is null or empty
	    */
	  public static OapClassRelation parseCursor(Cursor cursor)
	  {
	      // Null or empty cursors are logged and give null. Otherwise the cursor must already be
	      // on a row.
	      if (cursor == null || cursor.getCount() == 0) {
	          Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
	          return null;
	      }
	      OapClassRelation cassMasters = new OapClassRelation();
	      cassMasters.setClassid(cursor.getInt(cursor
	        .getColumnIndex(FIELD_CLASSID)));
	      
	      cassMasters.setType(cursor.getInt(cursor
	        .getColumnIndex(FIELD_TYPE)));
	      
	      // studentid is read as a string to match its text column, while classid, type and
	      // courseid are read with getInt.
	      cassMasters.setStudentId(cursor.getString(cursor
	        .getColumnIndex(FIELD_STUDENT_ID)));
	      
	      cassMasters.setStudentName(cursor.getString(cursor
		        .getColumnIndex(FIELD_STUDENT_NAME)));
	      
	      cassMasters.setCourseid(cursor.getInt(cursor
		        .getColumnIndex(FIELD_COURSE_ID)));
	      
	      cassMasters.setCourse_name(cursor.getString(cursor
		        .getColumnIndex(FIELD_COURSE_NAME)));
	      
	      // fid, the last key column, is read with getInt. The filled bean is then returned
	      // without _id.
	      cassMasters.setFid(cursor.getInt(cursor
		        .getColumnIndex(FIELD_FID)));
	      
	      return cassMasters;
	  } 
}
