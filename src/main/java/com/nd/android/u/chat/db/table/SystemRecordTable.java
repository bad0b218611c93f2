/*
 * Describes the uu_systemrecord table with the parallel-array layout of the other message tables.
 * COLUMNS gives the names, DEFINES gives the types by position and INDEX lists the indexed
 * columns, and these become CREATE_TABLE and CREATE_INDEX when the class loads. Beyond the shared
 * columns, it holds uidto, grouptype, gid, three appro_ columns, acttype, reserve, type and
 * mulptid.
 */
package com.nd.android.u.chat.db.table;

import com.common.db.SqlStringHelper;

public class SystemRecordTable extends BaseTable {
    
    /** 表名 */
    public static final String TABLE_NAME = "uu_systemrecord";
    public static final String FIELD8_UIDTO = "uidto";
    public static final String FIELD9_GROUPTYPE = "grouptype";
    public static final String FIELD10_GID = "gid";
    public static final String FIELD11_APPRO_RESULT = "appro_result";
    public static final String FIELD12_APPRO_TYPE = "appro_type";
    public static final String FIELD13_APPRO_STR = "appro_str";
    
    public static final String FIELD15_ACKTYPE = "acttype";
    
    public static final String FIELD16_RESERVE = "reserve";
    public static final String FIELD17_TYPE = "type";
    public static final String FIELD18_MULTI_ID = "mulptid";
    /**
     * 18 columns paired by position with DEFINES. isread comes before acttype here, even though
     * the acttype constant carries the lower number.
     */
    private static final String[] COLUMNS = { COMM_FIELD1_GENERATEID, 
            COMM_FIELD2_CREATEDAT, 
            COMM_FIELD3_UIDFROM,
            COMM_FIELD4_ISACK,
            COMM_FIELD5_MSGID,
            COMM_FIELD6_CATEGORY, 
            COMM_FIELD7_MESSAGE,
            FIELD8_UIDTO,
            FIELD9_GROUPTYPE,
            FIELD10_GID,
            FIELD11_APPRO_RESULT,
            FIELD12_APPRO_TYPE,
            FIELD13_APPRO_STR,
            COMM_FIELD8_ISREAD,
            FIELD15_ACKTYPE,
            FIELD16_RESERVE,
            FIELD17_TYPE,
            FIELD18_MULTI_ID
};

/**
 * Types by position: uidto BIGINT, gid TEXT, appro_result TEXT, appro_type and appro_str INT,
 * reserve TEXT and mulptid BIGINT. Keep both arrays at 18 entries in the same order.
 */
private static final String[] DEFINES = { 

        TEXT + PRIMARY,
        BIGINT,
        BIGINT,
        INT,    //isack
        BIGINT, //msgid
        INT,    //category
        TEXT,    //message
        BIGINT,
        INT,
        TEXT,
        TEXT,
        INT,
        INT,
        INT,
        INT,
        TEXT,
        INT,
        BIGINT
};
   
/**
 * Index columns in order: msgid, createdate, gid.
 */
private static final String[] INDEX = { COMM_FIELD5_MSGID, 
            COMM_FIELD2_CREATEDAT,
            FIELD10_GID
};

/** 创建表语句 */
public static final String CREATE_TABLE = SqlStringHelper.getCreateTableString(TABLE_NAME, COLUMNS, DEFINES);
public static final String CREATE_INDEX = SqlStringHelper.getCreateIndexString(TABLE_NAME, INDEX_NAME, INDEX);
}
