package com.nd.android.u.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

//升级数据库 指定表 加列（原始 加列的时候 只能加到表尾）
public class AlertDbUtils {
	
	public static String getColumnNames(SQLiteDatabase _texp_db, String oriTableName)
    {
        Cursor cursor = null;
        String result = null;
        StringBuffer sb = null;
        try
        {
            // Each returned row describes one column of the table, and its name field is read
            // below.
            cursor = _texp_db.rawQuery((new StringBuilder("PRAGMA table_info(")).append(oriTableName).append(")").toString(), null);
            if(cursor == null)
                return result;
            int oriColIndex = cursor.getColumnIndex("name");
            if(-1 == oriColIndex)
                return result;
            int curColumn = 0;
            sb = new StringBuffer(cursor.getCount());
            // Appends every name followed by a comma, so columns id and title give "id,title," and
            // alertAddColumnTable strips the trailing comma.
            for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                sb.append(cursor.getString(oriColIndex));
                sb.append(",");
                curColumn++;
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e("dbupgrade ",  "升级数据库失败 " + oriTableName + "查询列失败");
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        // 查询中途失败时返回已读取的部分列名
        if(sb != null)
            result = sb.toString();
        return result;
    }

    //由于alert不能添加多个 然后还是位于最后列所以采用加临时表的方式添加
    public static void alertAddColumnTable(SQLiteDatabase _texp_db,String tableName, String columns, String createSqlString)
    {
		try
		{
		    _texp_db.beginTransaction();
		    String createTableString = createSqlString;
		    // Removes the trailing comma from getColumnNames output; an empty or null list throws
		    // here, is caught below, and the transaction rolls back.
		    String insertColumns = columns.substring(0, columns.length() - 1);
		    String tmpTabName = (new StringBuilder(String.valueOf(tableName))).append("texp_temptable").toString();
		    String sql = (new StringBuilder("alter table ")).append(tableName).append(" rename to ").append(tmpTabName).toString();
		    _texp_db.execSQL(sql);
		    sql = (new StringBuilder("drop table if exists ")).append(tableName).toString();
		    _texp_db.execSQL(sql);
		    _texp_db.execSQL(createTableString);
		    // Copies only the old columns, so added columns get whatever default the new CREATE
		    // statement gives them.
		    sql = (new StringBuilder("insert into ")).append(tableName).append(" (").append(insertColumns).append(") select ").append(insertColumns).append("  from ").append(tmpTabName).toString();
		    _texp_db.execSQL(sql);
		    sql = (new StringBuilder("drop table if exists ")).append(tmpTabName).toString();
		    _texp_db.execSQL(sql);
		    // Skipped on any exception, so endTransaction then undoes the rename and every other
		    // step.
		    _texp_db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Log.e("dbupgrade " ,  "升级数据库失败 " + tableName + e.getMessage());
			return;
		}
		finally
		{
		    _texp_db.endTransaction();
		}
    }
}
