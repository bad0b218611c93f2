/*
 * Defines the SQL schema, column names and index of the smiley history table, and rebuilds a
 * Smiley from a cursor row in parseCursor. SmileyHistoryDao writes rows under these column names
 * and reads them back through parseCursor.
 */
package com.common.smiley;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.utils.Log;

public class SmileyHistoryTable implements BaseColumns
{
    public static final String CREATE_INDEX = "CREATE INDEX uu_smiley_history_INDEX1 ON uu_smiley_history(uid)";

    public static final String FIELD_NAME = "name";

    public static final String FIELD_PATH = "path";

    public static final String FIELD_SHORTCUT = "shortcut";

    public static final String FIELD_SMILEY_ID = "smiley_id";

    public static final String FIELD_TIME = "time";

    public static final String FIELD_TIP = "tip";

    public static final String FIELD_UID = "uid";

    public static final String TABLE_NAME = "uu_smiley_history";

    /**
     * The composite primary key (uid, smiley_id) allows one row per smiley for each user; the _ID
     * column is a plain integer and is not the key.
     */
    public static final String CREATE_TABLE = "create table uu_smiley_history (" + _ID + " integer , " 
    + FIELD_UID + " long not null ," + FIELD_SMILEY_ID + " INT ," 
    + FIELD_PATH + " TEXT ," + FIELD_NAME + " TEXT ," 
    + FIELD_TIME + " LONG ,"+ FIELD_TIP + " TEXT ,"  + FIELD_SHORTCUT + " TEXT , constraint pk_t2 primary key (uid,smiley_id))";

    public static final String TABLE_COLUMNS[] = { _ID, FIELD_UID, FIELD_SMILEY_ID, FIELD_SMILEY_ID, FIELD_TIME,
        FIELD_TIP, FIELD_SHORTCUT };

    public static final String TAG = "UserInfo";

    public static Smiley parseCursor(Cursor cursor)
    {
        Smiley smiley;
        if (cursor == null || cursor.getCount() == 0)
        {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            smiley = null;
        }
        else
        {
            // Only the row the cursor is already positioned on is read, since the cursor is never
            // moved here. Columns are found by name, so the query must return time, smiley_id,
            // name, tip, shortcut and path; uid is not read back.
            smiley = new Smiley();
            smiley.lastUsedTime = cursor.getLong(cursor.getColumnIndex(FIELD_TIME));
            smiley.id = cursor.getInt(cursor.getColumnIndex(FIELD_SMILEY_ID));
            smiley.name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
            smiley.tip = cursor.getString(cursor.getColumnIndex(FIELD_TIP));
            smiley.shortCut = cursor.getString(cursor.getColumnIndex(FIELD_SHORTCUT));
            smiley.path = cursor.getString(cursor.getColumnIndex(FIELD_PATH));
        }
        return smiley;
    }
}
