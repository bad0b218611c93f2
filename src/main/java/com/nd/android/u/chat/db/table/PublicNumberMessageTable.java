/*
 * Describes the uu_public_number_message table with the same parallel-array layout as the group
 * message table, which SqlStringHelper turns into CREATE_TABLE and CREATE_INDEX when the class
 * loads. Its first 22 columns match the group table's first 22. After them come total, donwload,
 * duration and mulptid, in that order.
 */
package com.nd.android.u.chat.db.table;

import com.common.db.SqlStringHelper;

public class PublicNumberMessageTable extends BaseTable {

    /** 表名 */
    public static final String TABLE_NAME = "uu_public_number_message";
    public static final String FIELD8_TYPE = "type";
    public static final String FIELD9_EXTRAFLAG = "extraflag";
    public static final String FIELD10_GID = "gid";
    public static final String FIELD11_LOCAL_MULTI_ID = "local_mulptid";
    public static final String FIELD12_GROUPTYPE = "grouptype";
    public static final String FIELD13_FILENAME = "filename";
    public static final String FIELD14_FILESIZE = "filesize";
    public static final String FIELD15_FILEPATH = "filepath";
    public static final String FIELD16_FKEY = "fkey";
    public static final String FIELD17_WSEQ = "wseq";
    public static final String FIELD18_ACKTYPE = "acktype";
    public static final String FIELD19_URL = "url";
    public static final String FIELD20_RESERVE = "reserve";
    public static final String FIELD21_VOICEID = "voicejson";
    
    /**
     * The I_ and L_ prefixes follow the BaseTable naming for INT and BIGINT, but this table takes
     * its types from DEFINES by position, not from these names.
     */
    public static final String I_DURATION = "duration";
    public static final String L_MULTI_ID = "mulptid"; // BIGINT
    public static final String L_TOTAL = "total";
    /**
     * The stored column name is this string value, spelled donwload, so refer to it through this
     * constant rather than retyping it.
     */
    public static final String L_DOWNLOAD = "donwload";
    /**
     * 26 columns, paired by index with DEFINES. The last four, total, donwload, duration and
     * mulptid, are the ones the group message table does not share in this order.
     */
    private static final String[] COLUMNS = { COMM_FIELD1_GENERATEID, 
            COMM_FIELD2_CREATEDAT, 
            COMM_FIELD3_UIDFROM,
            COMM_FIELD4_ISACK,
            COMM_FIELD5_MSGID,
            COMM_FIELD6_CATEGORY, 
            COMM_FIELD7_MESSAGE, 
            FIELD8_TYPE,
            FIELD9_EXTRAFLAG,
            FIELD10_GID,
            FIELD11_LOCAL_MULTI_ID,
            FIELD12_GROUPTYPE,
            FIELD13_FILENAME,
            FIELD14_FILESIZE,
            FIELD15_FILEPATH,
            FIELD16_FKEY,
            FIELD17_WSEQ,
            FIELD18_ACKTYPE,
            FIELD19_URL,
            FIELD20_RESERVE,
            COMM_FIELD8_ISREAD,
            FIELD21_VOICEID,
            L_TOTAL,
            L_DOWNLOAD,
            I_DURATION,
            L_MULTI_ID
};

/**
 * Must stay aligned with COLUMNS. The tail BIGINT, BIGINT, INT, BIGINT makes total and donwload
 * BIGINT, duration INT and mulptid BIGINT.
 */
private static final String[] DEFINES = { 
        TEXT + PRIMARY,
        BIGINT,
        BIGINT,
        INT,    //isack
        BIGINT, //msgid
        INT,    //category
        TEXT,    //message
        INT,
        INT,
        TEXT,
        BIGINT,
        INT,
        TEXT,
        BIGINT,
        TEXT,
        TEXT,
        INT,
        INT,
        TEXT,
        TEXT,
        INT,
        TEXT,
        BIGINT,
        BIGINT,
        INT,
        BIGINT
};

   
/**
 * Same index columns as the group message table, in the same order: msgid, generateid, createdate.
 */
private static final String[] INDEX = { COMM_FIELD5_MSGID, 
            COMM_FIELD1_GENERATEID, 
            COMM_FIELD2_CREATEDAT
};

/** 创建表语句 */
public static final String CREATE_TABLE = SqlStringHelper.getCreateTableString(TABLE_NAME, COLUMNS, DEFINES);
public static final String CREATE_INDEX = SqlStringHelper.getCreateIndexString(TABLE_NAME, INDEX_NAME, INDEX);
}
