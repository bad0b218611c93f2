/*
 * Shared base for the message table classes. It supplies the column names common to every message
 * record, the SQL type strings used in column definitions and the index name suffix. It also has a
 * reflection-based builder that derives a CREATE TABLE statement from a class of public String
 * constants whose field names encode each column's type.
 */
package com.nd.android.u.chat.db.table;

import com.common.db.SqlStringHelper;

import java.lang.reflect.Field;

public class BaseTable
{
	
	protected static final String UIDTO = "uidto";
	public static final String COMM_FIELD1_GENERATEID = "generateid";
	public static final String COMM_FIELD2_CREATEDAT = "createdate";
	public static final String COMM_FIELD3_UIDFROM = "uidfrom";
	public static final String COMM_FIELD4_ISACK = "isack";
	public static final String COMM_FIELD5_MSGID = "msgid";
	public static final String COMM_FIELD6_CATEGORY = "category";
	public static final String COMM_FIELD7_MESSAGE = "message";
	public static final String COMM_FIELD8_ISREAD = "isread";
	
	
	protected static final String EXTRAFLAG = "extraflag";
	protected static final String TYPE = "type";
	
	public static final String WSEQ = "wseq";
    protected static final String URL = "url";
    protected static final String FKEY = "fkey";
    protected static final String FILEPATH = "filepath";
    protected static final String FILESIZE = "filesize";
    protected static final String FILENAME = "filename";
    protected static final String LOCAL_MULTI_ID = "local_mulptid";
    protected static final String MULTI_ID = "mulptid";
    protected static final String RESERVE = "reserve";
    
    public static final String TEXT = "TEXT";
    public static final String BIGINT = "BIGINT";
    public static final String INT = "INT";
    public static final String PRIMARY = " PRIMARY KEY NOT NULL";
    
    public static final String INDEX_NAME = "_INDEX";
    
    /**
     * Maps a one-letter type key to a SQL fragment: "I" gives INT, "L" gives BIGINT and "P" gives
     * the primary key clause. Any other key, such as "S" or "T", falls back to TEXT.
     */
    private static String getColumnTypeByKey(String type) {
    	String datatype = BaseTable.TEXT;
    	if (type.equals("I")) {
    		datatype = BaseTable.INT;
    	} else if (type.equals("P")) {
    		datatype = BaseTable.PRIMARY;
    	} else if (type.equals("L")) {
    		datatype = BaseTable.BIGINT;
    	} 
    	return (datatype);
    }
    /**
     * Takes the text before the first underscore as the type key, so "L_TIME" yields BIGINT.
     * Returns null for null input, and also for a value made only of underscores such as "__",
     * because split then drops every empty piece and leaves an empty array.
     */
    public static String getColumnType(String value)
    {
    	String []vs;
    	String datatype = null;
    	if (value != null) {
    		vs = value.split("_");
    		if (vs.length > 0) {
    			datatype = getColumnTypeByKey(vs[0]);
    		}
    	}
    	return (datatype);
    }
    
    /**
     * Builds one column per public field of tableClass. The field's value is the column name, and
     * the underscore-separated parts of the field's name give the type. Column order follows
     * getFields, whose order Java does not guarantee.
     */
    protected static String getCreateTableStance(String tableName, Class<?> tableClass) {
    	String sqlStr = "";
    	Field[] fields = tableClass.getFields();
    	if (fields != null) {
    		int size = fields.length;
    		String[] columns = new String[size];
    		String[] datatypes = new String[size];
    		for (int i = 0; i < size; i++) {
    			Field field = fields[i];
    			try {
    				String col = field.getName();
    				String []vs = col.split("_");
    				// Two parts give a plain type. Three parts append the second key to the first:
    				// for example, L_P_PSPID becomes "BIGINT" plus " PRIMARY KEY NOT NULL". Any
    				// other count skips the field and leaves both array slots at that index null.
    				if (vs.length == 2) {
    					//数据名称类型 
    					datatypes[i] = getColumnTypeByKey(vs[0]);
    				} else if (vs.length == 3) {
    					//数据名称主键 类型
    					datatypes[i] = getColumnTypeByKey(vs[0])+getColumnTypeByKey(vs[1]); 
    				} else {
    					continue;
    				}
					// For the static constants passed in by the callers here, get ignores its
					// argument and returns the constant's value, which becomes the column name.
					columns[i] = (String) field.get(col);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
    		}
    		sqlStr = SqlStringHelper.getCreateTableString(tableName, columns, datatypes);
    	}
    	return (sqlStr);
    }
}
