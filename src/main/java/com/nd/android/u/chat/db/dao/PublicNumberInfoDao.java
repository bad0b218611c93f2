/*
 * Reads and updates rows of public_number_info through the inherited template. Reads return a list
 * of PublicNumberInfo parsed row by row, and the list is empty rather than null when nothing
 * matches. Each update method writes one column through the inherited updateValue.
 */
package com.nd.android.u.chat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.common.db.Query;
import com.nd.android.u.chat.bean.PublicNumberInfo;
import com.nd.android.u.chat.db.table.BaseTable;

import java.util.ArrayList;

public class PublicNumberInfoDao extends BaseDao {
	
	public PublicNumberInfoDao() 
	{
		tableName = "public_number_info";
	}

	public ArrayList<PublicNumberInfo> getPublicNumberInfos() {
		String sql = "select * from " + tableName;
		Cursor cursor = sqliteTemplate.query(sql);
		return parseListFromCursor(cursor);
	}

	public ArrayList<PublicNumberInfo> getPublicNumberInfosConditional(String field, Object value)
	{
		Query query = new Query();
		String condition = "";
		// The column's declared type decides quoting. For a TEXT column the value is escaped and
		// quoted, so abc becomes 'abc'; for any other type the value is inlined as its string
		// form.
		if(BaseTable.getColumnType(field).equals("TEXT"))
		{
			condition = field + " =" + DatabaseUtils.sqlEscapeString(String.valueOf(value));
		}
		else
		{
			condition = field + " =" + value;
		}
		
		query.from(tableName).where(condition);
		
		Cursor cursor = sqliteTemplate.queryForCursor(query);
		return parseListFromCursor(cursor);
	}

	/**
	 * 
	 * 更新public_number_info表的sub_status字段
	 * 
	 * @param publicNumberInfo
	 */
	public boolean updateSubStatus(PublicNumberInfo publicNumberInfo)
	{
		ContentValues cv = new ContentValues();
		cv.put("sub_status", publicNumberInfo.status);
		
		return updateValue(publicNumberInfo, cv);
	}
	
	/**
	 * 
	 * 更新public_number_info表的is_receive字段
	 * 
	 * @param publicNumberInfo
	 */
	public boolean updateReceiveStatus(PublicNumberInfo publicNumberInfo)
	{
		ContentValues cv = new ContentValues();
		cv.put("is_receive", publicNumberInfo.is_receive);
		
		return updateValue(publicNumberInfo, cv);
	}
	
	/**
	 * Closes the cursor it is given, so callers must not use that cursor again.
	 */
	private ArrayList<PublicNumberInfo> parseListFromCursor(Cursor cursor) {
		ArrayList<PublicNumberInfo> tempList = new ArrayList<PublicNumberInfo>();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PublicNumberInfo temp = new PublicNumberInfo();
					temp.parseFromCursor(cursor);
					tempList.add(temp);
				}				
			}
			cursor.close();
		}
		return tempList;
	}
}
