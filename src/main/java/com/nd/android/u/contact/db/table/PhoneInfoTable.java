/*
 * Defines the SQLite schema of the uu_phoneinfo table and turns one of its rows into a PhoneInfo.
 * Each row holds a phone number tied to the owner's uid, plus a begin time, an end time and an
 * operation type. Callers create the table from CREATE_TABLE, query it, move the cursor onto a row
 * and then pass it to parseCursor. The begin time is stored as text, and parseCursor parses it
 * with ContactConst.getDateFormat(), so whatever writes the column must use that same format.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.contact.dataStructure.PhoneInfo;
import com.nd.android.util.ContactConst;

import java.text.ParseException;

/**
 * 自有通讯录的表格
 */
public final class PhoneInfoTable  implements BaseColumns{
	
	/**
	 * Log标示字段
	 */
	public static final String TAG                       = "PhoneInfoTable";
	/**
	 * 标示字段
	 */
	public static final String FIELD_ID                 = _ID;
	/**
	 * 手机号码
	 */
	public static final String FIELD_TELEPHONENUM       = "telephonenum";
	/**
	 *  该号码增加的时间
	 */
	public static final String FIELD_BEGINTIME          = "begintime";
	/**
	 *  该号码删除的时间
	 */
	public static final String FIELD_ENDTIME            = "endtime";  
	/**
	 *   0---删除
	 *   1---更新
	 *   2---添加
	 *   3---不操作
	 */
	public static final String FIELD_TYPE               = "type";   
	
	/**
	 *  自己的uid
	 */
	public static final String FIELD_SELFUID             = "selfuid"; 
	/**
	 * 表名
	 */
	public static final String TABLE_NAME                = "uu_phoneinfo";
	/**
	 * 建表SQL
	 */
    public static final String CREATE_TABLE              = "create table " + TABLE_NAME + " (" + 
	                                                     FIELD_ID            + " integer primary key autoincrement, " + 
	                                                     FIELD_TELEPHONENUM  + " text, "   +
	                                                     FIELD_BEGINTIME     + " date not null, "      +
	                                                     FIELD_ENDTIME       + " BIGINT, "     +
	                                                     FIELD_TYPE          + " integer,"  +
	                                                     FIELD_SELFUID       + " BIGINT not null"  + ")";
	/**
	 * 列名数组
	 */
    public static final String[] TABLD_COLUMNS              = { _ID, 
    	                                                        FIELD_TELEPHONENUM, 
    	                                                        FIELD_BEGINTIME,
    	                                                        FIELD_ENDTIME,
    	                                                        FIELD_TYPE,
    	                                                        FIELD_SELFUID};
    
    /**
     * Private, so the class serves only as a holder of column constants and the static parser.
     */
    private PhoneInfoTable() {
    }
	/**
	 * 解析Cursor
	 * @param cursor
	 * @return
	 */
    public static PhoneInfo parseCursor(Cursor cursor){
    	// Reads the row the cursor already points at and never moves it. The count check only
    	// rules out an empty result, so the caller must position the cursor first. A null or empty
    	// cursor yields null.
    	if(cursor != null && cursor.getCount() != 0){
    		PhoneInfo phoneinfo = new PhoneInfo();
    		// begintime is declared with the date type but holds text, so it comes back as a
    		// string that still has to be parsed.
    		String phoneTime = cursor.getString(cursor.getColumnIndex(FIELD_BEGINTIME));  
    		try {
				// If parsing throws ParseException, the warning below is logged and the PhoneInfo
				// is still returned, with its begin time left unset.
				phoneinfo.setBegintime(ContactConst.getDateFormat().parse(phoneTime));
			} catch (ParseException e) {
				Log.w(TAG, "电话记录的时间获取失败");  
			}
    		// type is a nullable integer column, and SQLite cursors return 0 from getInt for NULL,
    		// so an unset type reads the same as code 0.
    		phoneinfo.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
    		phoneinfo.setTelephonenum(cursor.getString(cursor.getColumnIndex(FIELD_TELEPHONENUM)));
    		phoneinfo.setSelfuid(cursor.getLong(cursor.getColumnIndex(FIELD_SELFUID)));
    		// endtime is nullable BIGINT, and getLong returns 0 for NULL, so a row with no end
    		// time reads as 0.
    		phoneinfo.setEndtime(cursor.getLong(cursor.getColumnIndex(FIELD_ENDTIME)));
    		return phoneinfo;
    	}
    	return null;
    }
}
