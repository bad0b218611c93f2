/*
 * Schema of the chat record table: its column names, their SQL types, and the SQL strings that
 * create the table and an index. COLUMNS and DEFINES are paired by position, so a column added to
 * one must be added to the other at the same index.
 */
package com.nd.android.u.chat.db.table;

import com.common.db.SqlStringHelper;

public class UserMessageTable extends BaseTable
{
    /**
     * Table name used by both generated SQL strings.
     */
    public static final String TABLE_NAME = "uu_chatrecord";
    public static final String FIELD8_TYPE = "type";
    public static final String FIELD9_EXTRAFLAG = "extraflag";
    public static final String FIELD10_UIDTO = "uidto";
    public static final String FIELD11_LOCAL_MULTI_ID = "local_mulptid";
    public static final String FIELD12_MULTI_ID = "mulptid";
    public static final String FIELD13_FILENAME = "filename";
    public static final String FIELD14_FILESIZE = "filesize";
    public static final String FIELD15_FILEPATH = "filepath";
    public static final String FIELD16_FKEY = "fkey";
    public static final String FIELD17_WSEQ= "wseq";
    public static final String FIELD18_RESERVE = "reserve";
    public static final String FIELD19_URL = "url";
    public static final String FIELD20_ERPID = "businessid";
    public static final String FIELD21_VOICEID = "voicejson";
    public static final String FIELD22_DURATION = "duration";
    /**
     * Mixes the COMM_ fields inherited from BaseTable with this table's own. COMM_FIELD8_ISREAD
     * sits at position 21, between FIELD20_ERPID and FIELD21_VOICEID, so its type is the 21st
     * DEFINES entry, INT.
     */
    private static final String COLUMNS[] = {COMM_FIELD1_GENERATEID, 
        COMM_FIELD2_CREATEDAT, COMM_FIELD3_UIDFROM, COMM_FIELD4_ISACK,
        COMM_FIELD5_MSGID, COMM_FIELD6_CATEGORY, COMM_FIELD7_MESSAGE,
        FIELD8_TYPE, FIELD9_EXTRAFLAG, FIELD10_UIDTO,
        FIELD11_LOCAL_MULTI_ID, FIELD12_MULTI_ID,
        FIELD13_FILENAME, FIELD14_FILESIZE, FIELD15_FILEPATH,FIELD16_FKEY,FIELD17_WSEQ,
        FIELD18_RESERVE,FIELD19_URL,FIELD20_ERPID,COMM_FIELD8_ISREAD,
        FIELD21_VOICEID,FIELD22_DURATION
    };
    /**
     * One entry per COLUMNS entry, 23 in all; the first makes COMM_FIELD1_GENERATEID a non-null text
     * primary key.
     */
    private static final String DEFINES[] = {
        "TEXT PRIMARY KEY NOT NULL", 
        "BIGINT", 
        "BIGINT", 
        "INT",
        "BIGINT", 
        "INT", 
        "TEXT", 
        "INT",
        "INT",
        "BIGINT", 
        "BIGINT", 
        "BIGINT",
        "TEXT",
        "BIGINT",
        "TEXT",
        "TEXT",
        "INT",
        "TEXT",
        "TEXT",
        "TEXT",
        "INT",
        "TEXT",
        "INT"
    };
    
    /**
     * Columns for the index, in this order: message id, generated id, then creation time.
     */
    private static final String INDEX[] = {
        COMM_FIELD5_MSGID,
        COMM_FIELD1_GENERATEID,
        COMM_FIELD2_CREATEDAT,
    };
    
    /**
     * Built once, when the class initializes, from TABLE_NAME, COLUMNS and DEFINES.
     */
    public static final String CREATE_TABLE = SqlStringHelper.getCreateTableString(TABLE_NAME, COLUMNS, DEFINES);
    /**
     * Index over the INDEX columns, with _INDEX passed as the name suffix.
     */
    public static final String CREATE_INDEX = SqlStringHelper.getCreateIndexString(TABLE_NAME, "_INDEX", INDEX);

}
