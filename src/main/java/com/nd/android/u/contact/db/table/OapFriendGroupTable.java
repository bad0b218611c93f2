/*
 * Defines the uu_friendgroup table, keyed by fgid, and maps a cursor row to an OapFriendGroup
 * holding its fgid and name.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapFriendGroup;

public final class OapFriendGroupTable implements BaseColumns
{
    public final static String TABLE_NAME = "uu_friendgroup";
    public final static String TAG = "UserInfo";
    
    public final static String FIELD_FGID = "fgid";
    public final static String FIELD_NAME = "name";
    
    public static final String[] TABLE_COLUMNS = new String[]{
        _ID,
        FIELD_FGID,
        FIELD_NAME,
    };
    
    /**
     * fgid is both not null and the sole primary key, so each fgid appears once; _id is an
     * ordinary integer column.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + _ID + " integer, "
            + FIELD_FGID   + " integer not null ,"
            + FIELD_NAME   + " text , "
            + "constraint pk_t3" + " primary key (" + FIELD_FGID + ")"+ ")";    
    
    private OapFriendGroupTable()
    {
        
    }
    
    /**
     * Reads the row the cursor is already on, by column name, without moving it; a null or
     * zero-row cursor logs a warning and yields null.
     */
    public static OapFriendGroup parseCursor(Cursor c)
    {
        OapFriendGroup gi;
        if (null == c || 0 == c.getCount())
        {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            gi = null;
        }
        else
        {
            gi = new OapFriendGroup();
            gi.setFgid(c.getInt(c.getColumnIndex(FIELD_FGID)));
            gi.setName(c.getString(c.getColumnIndex(FIELD_NAME)));
        }
        return gi;
    }    

}
