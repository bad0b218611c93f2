/*
 * Defines uu_unitrelation, which ties a fid to a department within a unit, and an identically
 * shaped uu_unitrelation_temp table. It maps a cursor row from either table to an OapUnitRelation,
 * since both use the same column names. Each row is keyed by (fid, deptid, unitid), so one fid may
 * sit in several departments.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.cloud.bean.OapUnitRelation;

public final class OapUnitRelationTable implements BaseColumns 
{
    public final static String TABLE_NAME = "uu_unitrelation";
    /**
     * Name of the second table built by CREATE_TABLE_TEMP; the FIELD_ constants and TABLE_COLUMNS
     * apply to it unchanged.
     */
    public final static String TABLE_NAME_TEMP = "uu_unitrelation_temp";
    public final static String TAG = "UserInfo";
    public final static String FIELD_UNITID = "unitid";
    public final static String FIELD_DEPARTID = "deptid";
    public final static String FIELD_UPDATETIME = "updatetime";
    public final static String FIELD_FID = "fid";
    
    public static final String[] TABLE_COLUMNS = new String[]{
        _ID,
        FIELD_UNITID,
        FIELD_DEPARTID,
        FIELD_UPDATETIME,
        FIELD_FID
    };
    
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + _ID         + " integer , "
            + FIELD_UNITID       + " integer ,"
            + FIELD_DEPARTID      + " integer ,"
            + FIELD_UPDATETIME     + " integer ,"
            + FIELD_FID   + " integer , "
            + "constraint pk_t3" + " primary key (" + FIELD_FID + ","+FIELD_DEPARTID+","+FIELD_UNITID
            + ")"+ ")";
    
    public static final String CREATE_TABLE_TEMP = "create table " + TABLE_NAME_TEMP + " ("
        + _ID         + " integer , "
        + FIELD_UNITID       + " integer ,"
        + FIELD_DEPARTID      + " integer ,"
        + FIELD_UPDATETIME     + " integer ,"
        + FIELD_FID   + " integer , "
        + "constraint pk_t3" + " primary key (" + FIELD_FID + ","+FIELD_DEPARTID+","+FIELD_UNITID
        + ")"+ ")";
    
    
    /**
     * Both indexes are defined on uu_unitrelation only; the temp table gets just its primary key.
     * This one serves lookups by fid and unitid together.
     */
    public final static String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME +"_INDEX1 ON " + TABLE_NAME +"(" + FIELD_FID + "," + FIELD_UNITID + ")";
    
    public final static String CREATE_INDEX1 = "CREATE INDEX " + TABLE_NAME +"_INDEX2 ON " + TABLE_NAME +"(" + FIELD_DEPARTID + "," + FIELD_UNITID + ")";
    
    /**
     * Drops the index CREATE_INDEX1 builds, named uu_unitrelation_INDEX2, and fails if that index
     * does not exist.
     */
    public final static String DROP_INDEX1 = "DROP INDEX " + TABLE_NAME +"_INDEX2";
    
    private OapUnitRelationTable()
    {
        
    }
    
    /**
     * Reads the current row without moving the cursor; updatetime, declared integer, is read as a
     * string. A null or empty cursor returns null without logging.
     */
    public static OapUnitRelation parseCursor(Cursor c)
    {
        OapUnitRelation unitrel;
        if (null == c || 0 == c.getCount())
        {
            unitrel = null;
        }
        else
        {
            unitrel = new OapUnitRelation();
            unitrel.setUnitid(c.getInt(c.getColumnIndex(FIELD_UNITID)));
            unitrel.setDeptid(c.getInt(c.getColumnIndex(FIELD_DEPARTID)));
            unitrel.setFid(c.getInt(c.getColumnIndex(FIELD_FID)));
            unitrel.setUpdatetime(c.getString(c.getColumnIndex(FIELD_UPDATETIME)));
        }
        return unitrel;
    }
}
