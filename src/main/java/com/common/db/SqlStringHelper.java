/*
 * Builds SQLite DDL strings by plain concatenation and checks whether a column exists on an open
 * database. The builders return null when inputs are missing or mismatched, and callers execute
 * the result themselves.
 */
package com.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class SqlStringHelper {
	private static final String BLACKSPACE = " ";
    
    public static String getCreateTableString(String tableName,String[] columnName,String[] columnType){
    	String createTableSql ;
    	createTableSql = null ;
    	// Null for a missing table name or array, or when names and types differ in length, e.g.
    	// two names with one type.
    	if(columnType==null||columnName==null||TextUtils.isEmpty(tableName)||columnType.length!=columnName.length){
    		return createTableSql ;
    	}
    	
    	int len = columnType.length ;
    	createTableSql = "create table "+tableName+" (" ;
    	for(int i=0;i<len;i++){
    		// The last column closes the parenthesis and others add a comma: table t, names {a,
    		// b}, types {int, text} gives "create table t (a int ,b text )".
    		if(i==len-1){
    			createTableSql += columnName[i] + BLACKSPACE + columnType[i]+" )";
    		}
    		else{
    			createTableSql += columnName[i] + BLACKSPACE + columnType[i]+" ,";
    		}
    		
    	}
    	
    	return createTableSql;
    }
    
    public static String getCreateIndexString(String tableName,String indexName,String[] columnName){
    	String createIndexSql;
    	createIndexSql = null;
    	if(columnName==null||TextUtils.isEmpty(tableName)||TextUtils.isEmpty(indexName)){
    		return createIndexSql;
    	}
    	
    	int len = columnName.length;
    	
    	// The index name is the table name followed by indexName, e.g. table t, index _idx,
    	// columns {a, b} gives "create index t_idx on t (a ,b )".
    	createIndexSql = "create index "+tableName+indexName+" on "+tableName+" (";
    	for(int i=0;i<len;i++){
    		if(i==len-1){
    			createIndexSql += columnName[i]+" )";
    		}else{
    			createIndexSql += columnName[i]+" ,";
    		}
    	}
    	
    	return createIndexSql;
    }

    public static String getAlterColumnString(String tableName, String columnName, String columType) {
    	return "alter table " + tableName + " add " + columnName + " " + columType;
    }

    public static boolean isExistColumn(SQLiteDatabase sqLiteDatabase, String tableName, String columnName){
    	boolean isExist = false;
    	// limit 0 returns no rows but still exposes the column names, which is all getColumnIndex
    	// needs.
    	String sql = String.format("select * from %s  limit 0", tableName);
    	Cursor cursor = null;
    	
    	try{
    		cursor = sqLiteDatabase.rawQuery(sql, null);
    		isExist = (cursor!=null && (cursor.getColumnIndex(columnName)!=-1));
    		
    	}catch(Exception e){
    		// Any failure, such as a missing table, reports the column as absent.
    		isExist = false;
    		e.printStackTrace();
    	}
    	finally{
    		// Runs whether the query succeeded or threw, so any opened cursor is closed.
    		closeCrusor(cursor);
    	}
    	return isExist;
    }
    
    public static void closeCrusor(Cursor cursor){
    	if(cursor!=null){
    		cursor.close();
    	}
    }
}
