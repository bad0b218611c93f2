/*
 * Gives the name and create statement of a table that pairs myoapid with uid, one row per distinct
 * pair.
 */
package com.nd.android.u.contact.db.table;

import android.provider.BaseColumns;

public final class BlacklistTable  implements BaseColumns {
    private BlacklistTable() {}
    public static final String TABLE_NAME = "uu_blacklist";

    public static final class BlackListColumns {
        public static final String MYOAPID = "myoapid";
        public static final String UID = "uid";
    }
    /**
     * Expands to "CREATE TABLE IF NOT EXISTS uu_blacklist (myoapid INTEGER NOT NULL, uid INTEGER
     * NOT NULL, PRIMARY KEY (myoapid , uid))". Because of IF NOT EXISTS, running it again does
     * nothing.
     */
    public static final String CREATE_TABLE = 
    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +" ("
    + BlackListColumns.MYOAPID + " INTEGER NOT NULL, "
    + BlackListColumns.UID + " INTEGER NOT NULL, "
    + "PRIMARY KEY ("+ BlackListColumns.MYOAPID +" , " + BlackListColumns.UID + "))";
}
