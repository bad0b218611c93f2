/*
 * Holds the SQL that builds the uu_depart table and its index, the column-name constants, and
 * parseCursor, which turns the current row of a cursor into an OapDepart. CREATE_TABLE must run
 * before CREATE_INDEX. Queries can project TABLE_COLUMNS, and parseCursor looks columns up by
 * name, so their order does not matter.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapDepart;

public final class OapDepartTable implements BaseColumns
{
    public final static String TABLE_NAME = "uu_depart";
    /**
     * Used only for the warning parseCursor logs on a null or empty cursor.
     */
    public static final String TAG = "friend";
    
    public final static String FIELD_DEPTID = "deptid";
    public final static String FIELD_ALLOW_GROUP = "allow_group";
    public final static String FIELD_DEPTNAME = "deptname";
    public final static String FIELD_GID = "gid";
    public final static String FIELD_MANAGERUID = "manager_uid";
    public final static String FIELD_MANAGERUSERNAME = "manager_username";
    public final static String FIELD_PARENTID = "parentid";
    public final static String FIELD_SHORTNAME = "shortname";
    public final static String FIELD_UNITID = "unitid";
    public final static String FIELD_UPDATETIME = "updatetime";
    public final static String FIELD_USERCOUNT = "usercount";
    public final static String FIELD_NODE_USERCOUNT = "nodeusercount";
    public final static String FIELD_SEQ = "seq";
    
    public static final String[] TABLE_COLUMNS = new String[]{
        _ID,
        FIELD_DEPTID,
        FIELD_UNITID,
        FIELD_PARENTID,
        FIELD_DEPTNAME,
        FIELD_SHORTNAME,
        FIELD_MANAGERUID,
        FIELD_MANAGERUSERNAME,
        FIELD_SEQ,
        FIELD_USERCOUNT,
        FIELD_ALLOW_GROUP,
        FIELD_GID,
        FIELD_UPDATETIME,
        FIELD_NODE_USERCOUNT,
    };

    /**
     * _id is a plain integer, not the key; rows are unique on (deptid, unitid), so deptid 5 may
     * appear under unitid 1 and under unitid 2, but a second (5, 1) conflicts.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + _ID          + " integer , "
            + FIELD_DEPTID + " integer  ,"
            + FIELD_UNITID + " integer  ,"
            + FIELD_PARENTID + " integer ,"
            + FIELD_DEPTNAME + " text, "
            + FIELD_SHORTNAME + " text, "
            + FIELD_MANAGERUID + " integer, "
            + FIELD_MANAGERUSERNAME + " text, "
            + FIELD_SEQ + " integer, "
            + FIELD_ALLOW_GROUP + " integer, "
            + FIELD_USERCOUNT + "  integer, "
            + FIELD_NODE_USERCOUNT + " integer, "
            + FIELD_GID + " integer, "
            + FIELD_UPDATETIME + " text , "
            + "constraint pk_t3" + " primary key (" + FIELD_DEPTID + "," + FIELD_UNITID + ")"+ ")";
    
    /**
     * Leads with unitid, the reverse of the key order, so lookups by unitid alone have an index;
     * SQLite's own key index already covers deptid-first lookups.
     */
    public final static String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME +"_INDEX1 ON " + TABLE_NAME +"(unitid,deptid)";
    
    private OapDepartTable()
    {
        
    }
    
    /**
     * Maps only the row the cursor is on and never moves it, so the caller must position it first
     * and loop for more rows. Every column read here must be in the query. For a null cursor or
     * one with zero rows it logs a warning and returns null.
     */
    public static OapDepart parseCursor(Cursor c)
    {
        OapDepart depart;
        if (null == c || 0 == c.getCount())
        {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            depart = null;
        }
        else
        {
            depart = new OapDepart();
            depart.setDeptid(c.getInt(c.getColumnIndex(FIELD_DEPTID)));
            depart.setUnitid(c.getInt(c.getColumnIndex(FIELD_UNITID)));
            depart.setDeptname(c.getString(c.getColumnIndex(FIELD_DEPTNAME)));
            depart.setManager_uid(c.getInt(c.getColumnIndex(FIELD_MANAGERUID)));
            depart.setManager_username(c.getString(c.getColumnIndex(FIELD_MANAGERUSERNAME)));
            depart.setParentid(c.getInt(c.getColumnIndex(FIELD_PARENTID)));
            depart.setShortname(c.getString(c.getColumnIndex(FIELD_SHORTNAME)));
            depart.setUpdatetime(c.getString(c.getColumnIndex(FIELD_UPDATETIME)));
            depart.setSeq(c.getInt(c.getColumnIndex(FIELD_SEQ)));
            depart.setUserCount(c.getInt(c.getColumnIndex(FIELD_USERCOUNT)));
            depart.setNodeUsercount(c.getInt(c.getColumnIndex(FIELD_NODE_USERCOUNT)));
            depart.setAllow_group(c.getInt(c.getColumnIndex(FIELD_ALLOW_GROUP)));
            // gid is the one value read as long; the other ids are read as int.
            depart.setGid(c.getLong(c.getColumnIndex(FIELD_GID)));
            depart.setNodeUsercount(c.getInt(c.getColumnIndex(FIELD_NODE_USERCOUNT)));
            
        }
        return depart;
    }
}
