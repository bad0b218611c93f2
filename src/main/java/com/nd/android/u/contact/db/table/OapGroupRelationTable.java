/*
 * Defines uu_grouprelation, a link table that pairs a fid with a gid and stores a per-pair
 * nickname, grade, sex and integer updatetime, and maps a cursor row to an OapGroupRelation. The
 * pair (fid, gid) is the key, so one fid may belong to many gids, but each pairing is stored once.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapGroupRelation;

public final class OapGroupRelationTable implements BaseColumns
{
    public final static String TABLE_NAME = "uu_grouprelation";
    public final static String TAG = "UserInfo";
    
    public final static String FIELD_FID = "fid";
    public final static String FIELD_GID = "gid";
    public final static String FIELD_NICKNAME = "nickname";
    public final static String FIELD_GRADE = "grade";
    public static final String FIELD_SEX = "sex";
    public final static String FIELD_UPDATETIME = "updatetime";
    
    public static final String[] TABLE_COLUMNS = new String[]{
        _ID,
        FIELD_FID,
        FIELD_GID,
        FIELD_UPDATETIME,
        FIELD_NICKNAME,
        FIELD_GRADE,
        FIELD_SEX,
    };
    
    /**
     * The composite key (fid, gid) gives SQLite an automatic index led by fid; updatetime here is
     * an integer column and is read back with getLong.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + _ID + " integer, "
            + FIELD_FID   + " integer not null ,"
            + FIELD_GID   + " integer not null ,"
            + FIELD_UPDATETIME   + " integer ,"
            + FIELD_NICKNAME + " text ,"
            + FIELD_GRADE    + " integer ,"
            + FIELD_SEX      + " integer ," 
            + " constraint pk_t3" + " primary key (" + FIELD_FID + ","+FIELD_GID+")"+ ")"; 
    
    /**
     * Indexes gid alone, for lookups the fid-led key index cannot serve, such as listing every fid
     * of one gid.
     */
    public final static String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME +"_INDEX1 ON " + TABLE_NAME +"("+FIELD_GID+")";
    
    private OapGroupRelationTable()
    {
        
    }
    
    /**
     * Reads the current row without moving the cursor; fid, gid and updatetime come back as long.
     * A null or empty cursor logs a warning and returns null.
     */
    public static OapGroupRelation parseCursor(Cursor c)
    {
        OapGroupRelation relation;
        if (null == c || 0 == c.getCount())
        {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            relation = null;
        }
        else
        {
            relation = new OapGroupRelation();
            relation.setFid(c.getLong(c.getColumnIndex(FIELD_FID)));
            relation.setGid(c.getLong(c.getColumnIndex(FIELD_GID)));
            relation.setUpdatetime(c.getLong(c.getColumnIndex(FIELD_UPDATETIME)));
            relation.setNickname(c.getString(c.getColumnIndex(FIELD_NICKNAME)));
            relation.setGrade(c.getInt(c.getColumnIndex(FIELD_GRADE)));
            relation.setSex(c.getInt(c.getColumnIndex(FIELD_SEX)));
        }
        return relation;
    }    
}
