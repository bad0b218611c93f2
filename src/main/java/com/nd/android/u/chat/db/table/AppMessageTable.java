/*
 * Holds the schema of the uu_apprecord table as string constants. These are column names, a
 * parallel array of SQL types and the columns to index, which SqlStringHelper turns into the
 * CREATE TABLE and CREATE INDEX statements once, when the class is initialized. The first seven
 * columns and isread reuse the shared names from BaseTable, and the rest belong to this table.
 */
package com.nd.android.u.chat.db.table;

import com.common.db.SqlStringHelper;

public class AppMessageTable extends BaseTable
{

	public static final String TABLE_NAME = "uu_apprecord";
    public static final String FIELD8_UIDTO = "uidto";
    public static final String FIELD9_APPID = "appid";
    public static final String FIELD10_CODE = "code";
    public static final String FIELD11_BUSINESS_ID = "business_id";
    public static final String FIELD12_RESERVE = "reserve";
    public static final String FIELD13_ACKTYPE = "acttype";
    public static final String FIELD14_APPTYPE = "apptype";	
    public static final String FIELD15_APPMSGTYPE = "appmsgtype";
    public static final String FIELD16_MULTIID = "mulptid";
    public static final String FIELD17_BUSINESSID_NEW = "businessid";
    public static final String FIELD18_GROUPTYPE = "grouptype";
    public static final String FIELD19_GID = "gid";


    /**
     * Read together with DEFINES by position, so each column's type is the DEFINES entry at the
     * same index. The order here, not the numbering in the constant names, decides the pairing:
     * FIELD17_BUSINESSID_NEW sits right after FIELD11_BUSINESS_ID and so takes the INT at that
     * slot.
     */
    private static final String[] COLUMNS = { COMM_FIELD1_GENERATEID, 
                COMM_FIELD2_CREATEDAT, 
                COMM_FIELD3_UIDFROM,
                COMM_FIELD4_ISACK,
                COMM_FIELD5_MSGID,
                COMM_FIELD6_CATEGORY, 
                COMM_FIELD7_MESSAGE,
                FIELD8_UIDTO,
                FIELD9_APPID,
                FIELD10_CODE,
                FIELD11_BUSINESS_ID,
                FIELD17_BUSINESSID_NEW,
                FIELD12_RESERVE,
                FIELD13_ACKTYPE,
                FIELD14_APPTYPE,
                FIELD15_APPMSGTYPE,
                FIELD16_MULTIID,
                COMM_FIELD8_ISREAD,
                FIELD19_GID,
                FIELD18_GROUPTYPE
    };
    
    /**
     * Must keep the same length (20 entries) and order as COLUMNS. Inserting or removing an entry
     * in only one array shifts every later type onto the wrong column. The first entry makes
     * generateid the TEXT primary key.
     */
    private static final String[] DEFINES = { 
                    TEXT + PRIMARY,
                    BIGINT,
                    BIGINT,
                    INT, 
                    BIGINT, 
                    INT,  
                    TEXT, 
                    BIGINT,
                    INT,
                    TEXT,
                    INT, 
                    INT, 
                    TEXT,
                    INT,
                    TEXT,
                    INT,
                    BIGINT,
                    INT,
                    TEXT,
                    INT
    };
    
    /**
     * Columns of the one index that CREATE_INDEX builds, in this order: appid, code, then
     * businessid (the newer column, not business_id).
     */
    private static final String[] INDEX = { FIELD9_APPID, 
                    FIELD10_CODE,
                    FIELD17_BUSINESSID_NEW
    };
    
    /**建表语句**/
    public static final String CREATE_TABLE = SqlStringHelper.getCreateTableString(TABLE_NAME, COLUMNS, DEFINES);
    /**建立索引语句**/
    public static final String CREATE_INDEX = SqlStringHelper.getCreateIndexString(TABLE_NAME, INDEX_NAME, INDEX);

    /**删除索引语句**/
    public static final String DROP_INDEX = "DROP INDEX uu_apprecord_INDEX";
    
    
}
