/*
 * Describes the uu_chatgrouprecord table of message records. It gives column names, a parallel
 * array of SQL types and the columns to index, and SqlStringHelper builds CREATE_TABLE and
 * CREATE_INDEX from them when the class loads. Beyond the shared BaseTable columns, it holds a
 * group id and group type, file name, size, path and key, wseq, ack type, url, voice data,
 * duration and both multi ids.
 */
package com.nd.android.u.chat.db.table;

import com.common.db.SqlStringHelper;

public class GroupMessageTable extends BaseTable {

    /** 表名 */
    public static final String TABLE_NAME = "uu_chatgrouprecord";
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
    public static final String FIELD22_MULTI_ID = "mulptid";
    public static final String FIELD23_DURATION = "duration";
    
    
    /**
     * Paired by index with DEFINES, 24 entries each. The shared isread column sits between reserve
     * and voicejson, so its type is the INT at that same position.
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
            FIELD22_MULTI_ID,
            FIELD23_DURATION
};

/**
 * One type per COLUMNS position: for example, gid is TEXT, local_mulptid and filesize are BIGINT,
 * wseq is INT, mulptid is BIGINT and duration is INT. Add or remove entries in both arrays at the
 * same index.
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
        INT
};

    

/**
 * Index columns in order: msgid, generateid, createdate. The index is named with the same
 * INDEX_NAME suffix that the other BaseTable subclasses pass.
 */
private static final String[] INDEX = { COMM_FIELD5_MSGID, 
            COMM_FIELD1_GENERATEID, 
            COMM_FIELD2_CREATEDAT
};

/** 创建表语句 */
public static final String CREATE_TABLE = SqlStringHelper.getCreateTableString(TABLE_NAME, COLUMNS, DEFINES);
public static final String CREATE_INDEX = SqlStringHelper.getCreateIndexString(TABLE_NAME, INDEX_NAME, INDEX);
}
