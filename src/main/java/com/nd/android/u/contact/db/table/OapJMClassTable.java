/*
 * Defines uu_jmclass, one row per classid carrying names, gid, a user count, two manager ids and
 * two version numbers, and maps a cursor row to an OapJMClass. Unlike the other table classes here
 * that log, it has no log tag and returns null on a null or empty cursor without any warning.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.contact.dataStructure.OapJMClass;

public class OapJMClassTable implements BaseColumns
{
    public final static String TABLE_NAME = "uu_jmclass";
    
    public final static String FIELD_CLASSNAME = "classname";
    public final static String FIELD_CLASSID = "classid";
    public final static String FIELD_SHORTNAME = "shortname";
    public final static String FIELD_GID = "gid";
    public final static String FIELD_USERCOUNT = "usercount";
    public final static String FIELD_MANAGER1 = "manager1";
    public final static String FIELD_MANAGER2 = "manager2";
    public final static String FIELD_ORGVERSION = "orgver";
    public final static String FIELD_CLASSVERSION = "classver";
   
    
    /**
     * The same ten columns CREATE_TABLE declares; parseCursor reads all of them by name except
     * _id.
     */
    public static final String[] TABLE_COLUMNS = new String[]{
        _ID,
        FIELD_CLASSID,
        FIELD_CLASSNAME,
        FIELD_SHORTNAME,
        FIELD_GID,
        FIELD_USERCOUNT,
        FIELD_MANAGER1,
        FIELD_MANAGER2,
        FIELD_ORGVERSION,
        FIELD_CLASSVERSION
    };
    
    /**
     * classid is the sole key, so each class is stored once; orgver and classver are kept as
     * separate integers in the row.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
        + _ID        + " integer, "
        + FIELD_CLASSID           + " integer  ,"
        + FIELD_CLASSNAME     + " text ,"
        + FIELD_SHORTNAME    + " text ,"
        + FIELD_GID      + " integer ,"
        + FIELD_USERCOUNT  + " integer, "
        + FIELD_MANAGER1   + " integer, "
        + FIELD_MANAGER2   + " integer, "
        + FIELD_ORGVERSION + " integer , "
        + FIELD_CLASSVERSION + " integer,  "
        + "constraint pk_t3" + " primary key (" + FIELD_CLASSID + ")" + ")";
    
    private OapJMClassTable()
    {

    }
    
    /**
     * Maps the current row without moving the cursor, so the caller positions it first. Every
     * value, including gid and the manager ids, is read as int. Returns null with no log when the
     * cursor is null or has zero rows.
     */
    public static OapJMClass parseCursor(Cursor c)
    {
        OapJMClass classInfo;
        if (null == c || 0 == c.getCount())
        {
            classInfo = null;
        }
        else
        {
            classInfo = new OapJMClass();
            classInfo.setClassid(c.getInt(c.getColumnIndex(FIELD_CLASSID)));
            classInfo.setClassname(c.getString(c.getColumnIndex(FIELD_CLASSNAME)));
            classInfo.setShortname(c.getString(c.getColumnIndex(FIELD_SHORTNAME)));
            classInfo.setGid(c.getInt(c.getColumnIndex(FIELD_GID)));
            classInfo.setUsercount(c.getInt(c.getColumnIndex(FIELD_USERCOUNT)));
            classInfo.setManager1(c.getInt(c.getColumnIndex(FIELD_MANAGER1)));
            classInfo.setManager2(c.getInt(c.getColumnIndex(FIELD_MANAGER2)));
            classInfo.setOrgver(c.getInt(c.getColumnIndex(FIELD_ORGVERSION)));
            classInfo.setClassver(c.getInt(c.getColumnIndex(FIELD_CLASSVERSION)));
        }
        return classInfo;
    }
    
    
}
