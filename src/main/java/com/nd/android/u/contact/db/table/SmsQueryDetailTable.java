/*
 * Defines the SQLite schema of the uu_smsquerydetail table, whose rows are SMS records stored per
 * owner uid. Each row holds a username, a status, a phone number, the raw time string, a read flag
 * and an SMS id. parseCursor maps the cursor's current row into a SmsQueryDetailBean. Columns are
 * looked up by name, so the order of TABLD_COLUMNS, which differs from CREATE_TABLE, does not
 * affect parsing. A projection passed to a query must still contain all seven columns the parser
 * reads.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.contact.dataStructure.SmsQueryDetailBean;

/**
 * 自己和自己所有好友的短信表
 */
public final class SmsQueryDetailTable implements BaseColumns{
	
	/**
	 * Log标示字段
	 */
	public static final String TAG                    = "SmsQueryDetailTable";
	/**
	 * 标示字段
	 */
	public static final String FIELD_ID               = _ID;
	/**
	 * username
	 */
	public static final String FIELD_USERNAME         = "username";
	/**
	 * status
	 */
	public static final String FIELD_STATUS           = "status";
	/**
	 * phone
	 */
	public static final String FIELD_PHONE            = "phone";
	/**
	 * time:直接存数据服务器返回的时间.
	 */
	public static final String FIELD_TIME             = "time";
	/**
	 * isread : 短信有无读过.读过得话.显示button
	 */
	public static final String FIELD_ISREAD           = "isread";
	
	/**
	 *  短信的id
	 */
	public static final String FIELD_SMSID             = "smsid";
	/*
	 *  自己的uid
	 */
	public static final String FIELD_SELFUID             = "selfuid";
	/**
	 * 表名
	 */
	public static final String TABLE_NAME                = "uu_smsquerydetail";
	/**
	 * 建表SQL
	 */
    public static final String CREATE_TABLE              = "create table " + TABLE_NAME + " (" + 
	                                                     FIELD_ID            + " integer primary key autoincrement, " + 
	                                                     FIELD_USERNAME      + " text, "   +
	                                                     FIELD_STATUS        + " integer, "      +
	                                                     FIELD_PHONE         + " text, "     +
	                                                     FIELD_TIME          + " text, " +
	                                                     FIELD_ISREAD        + " integer, "     +
	                                                     FIELD_SMSID         + " text," +
	                                                     FIELD_SELFUID        + " BIGINT not null"  + ")";
	/**
	 * 列名数组
	 */
    public static final String[] TABLD_COLUMNS              = { _ID, 
    	                                                        FIELD_TIME, 
    	                                                        FIELD_SELFUID,
    	                                                        FIELD_SMSID,
    	                                                        FIELD_ISREAD,
    	                                                        FIELD_USERNAME,
    	                                                        FIELD_STATUS,
    	                                                        FIELD_PHONE,
    	                                                        };
    
    /**
     * Private, so the class is used only through its constants and static parser.
     */
    private SmsQueryDetailTable() {
    }
	/**
	 * 解析Cursor
	 * @param cursor
	 * @return
	 */
    public static SmsQueryDetailBean parseCursor(Cursor cursor){
    	// Reads the row the cursor already points at, so the caller must position it first. Unlike
    	// the other parsers in this package, a null or empty cursor returns null here without
    	// logging anything.
    	if(cursor != null && cursor.getCount() != 0){
    		SmsQueryDetailBean smsQueryDetailBean = new SmsQueryDetailBean();
    		smsQueryDetailBean.setUsername(cursor.getString(cursor.getColumnIndex(FIELD_USERNAME)));
    		// status is a nullable integer column, and getInt returns 0 for NULL, so a missing
    		// status reads as 0.
    		smsQueryDetailBean.setStatus(cursor.getInt(cursor.getColumnIndex(FIELD_STATUS)));
    		smsQueryDetailBean.setPhone(cursor.getString(cursor.getColumnIndex(FIELD_PHONE)));
    		// time holds the text the server returned and is passed on unparsed. Any conversion to
    		// a date is left to the bean or its users.
    		smsQueryDetailBean.setTime2(cursor.getString(cursor.getColumnIndex(FIELD_TIME)));
    		// smsid is declared as text and read with getString, so ids are kept as strings rather
    		// than numbers.
    		smsQueryDetailBean.setSmsid(cursor.getString(cursor.getColumnIndex(FIELD_SMSID)));
    		smsQueryDetailBean.setSelfuid(cursor.getLong(cursor.getColumnIndex(FIELD_SELFUID)));
    		// isread is a nullable integer, and getInt returns 0 for NULL, so a row with no read
    		// flag reads as 0.
    		smsQueryDetailBean.setIsRead(cursor.getInt(cursor.getColumnIndex(FIELD_ISREAD)));
    		return smsQueryDetailBean;
    	}
    	return null;
    }
}
