/*
 * Defines the uu_quickreply table of stored phrases per user. Each row has an autoincrement _id,
 * the owner's uid, the text, a sort value and a uuid, and there is an index on uid.
 */
package com.nd.android.u.chat.db.table;

import android.provider.BaseColumns;

public class QuickReplyTable implements BaseColumns
{
    /** 表名 */
    public static final String TABLE_NAME = "uu_quickreply";
    
    /**
     * Holds the same string as the inherited _ID, so either constant addresses the same column.
     */
    public static final String FIELD_ID = "_id";
    /**用户ID**/
    public static final String FIELD_UID = "uid";
    /**常用语内容**/
    public static final String FIELD_TEXT = "text";
    /**排序值**/
    public static final String FIELD_ORDER = "_index";
    
    public static final String FIELD_UUID = "uuid";
    
    public static final String[] TABLD_COLUMNS = new String[] { _ID, 
        FIELD_UID,
        FIELD_TEXT,
        FIELD_ORDER,
        FIELD_UUID
    };
    
    /**
     * Uses IF NOT EXISTS, so running it again on an existing database does nothing. CREATE_INDEX
     * has no such guard, and SQLite rejects it once uu_quickreply_INDEX1 exists.
     */
    public static final String CREATE_TABLE = "create table if not exists "+ TABLE_NAME +" ("+
                                                _ID + " integer primary key autoincrement, "+
                                                FIELD_UID + " BIGINT, "+
                                                FIELD_TEXT + " TEXT, "+
                                                FIELD_ORDER + " INT, "+
                                                FIELD_UUID + " TEXT"+
                                                " )";
    public static final String CREATE_INDEX = "CREATE INDEX uu_quickreply_INDEX1 ON uu_quickreply("+ FIELD_UID +")";
    
}
