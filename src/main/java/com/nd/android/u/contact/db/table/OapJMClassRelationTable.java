/*
 * Defines uu_jmclassrelation, which links a fid to a classid together with a userver number, and
 * maps a cursor row to an OapJMClassRelation. The key is the pair (fid, classid).
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.contact.dataStructure.OapJMClassRelation;

public class OapJMClassRelationTable implements BaseColumns
{    
    public final static String TABLE_NAME = "uu_jmclassrelation";
    public final static String TAG = "OapClassRelationTable";
    
    public final static String FIELD_FID = "fid";
    public final static String FIELD_CLASSID = "classid";
    public final static String FIELD_USERVER = "userver";
    
    public static final String[] TABLE_COLUMNS = new String[]{
        _ID,
        FIELD_CLASSID,
        FIELD_USERVER,
        FIELD_FID,
    };
    
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
        + _ID         + " integer , "
        + FIELD_CLASSID      + " integer ,"
        + FIELD_USERVER        + " integer ,"
        + FIELD_FID    + " integer , "
        + "constraint pk_t3" + " primary key (" + FIELD_FID + ", " + FIELD_CLASSID + "  "+ ")"+ ")";

    public final static String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME +"_INDEX1 ON " + TABLE_NAME +"(" + FIELD_FID + "," + FIELD_CLASSID + ")";
    
    /**
     * The index it creates is named uu_jmclassrelation_INDEX2 and covers classid alone, serving
     * lookups by class that the fid-led key cannot.
     */
    public final static String CREATE_INDEX1 = "CREATE INDEX " + TABLE_NAME +"_INDEX2 ON " + TABLE_NAME +"(" + FIELD_CLASSID + ")";
    
    /**
     * Drops the index made by CREATE_INDEX1; without IF EXISTS it fails when that index is absent,
     * so it must follow CREATE_INDEX1.
     */
    public final static String DROP_INDEX1 = "DROP INDEX " + TABLE_NAME +"_INDEX2";
    private OapJMClassRelationTable()
    {

    }

    /**
     * Reads classid, fid and userver as int from the current row without moving the cursor; a null
     * or empty cursor logs a warning and returns null.
     */
    public static OapJMClassRelation parseCursor(Cursor c)
    {
        OapJMClassRelation user;
        if (null == c || 0 == c.getCount())
        {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            user = null;
        }
        else
        {
            user = new OapJMClassRelation();
            user.setClassid(c.getInt(c.getColumnIndex(FIELD_CLASSID)));
            user.setFid(c.getInt(c.getColumnIndex(FIELD_FID)));
            user.setUserver(c.getInt(c.getColumnIndex(FIELD_USERVER)));
        }
        return user;
    }
    
    
}
