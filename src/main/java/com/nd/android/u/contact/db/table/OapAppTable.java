/*
 * Names the uu_app table, which caches app entries with names, urls, package data, version,
 * download url, md5, notes and an update time, and converts one row into an OapApp. An entry is
 * keyed by the pair appid and code, so one appid may occur with several codes. Callers query with
 * TABLE_COLUMNS, move the cursor to a row and call parseCursor. Every column in that array except
 * _id is copied into the bean.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapApp;

public final class OapAppTable implements BaseColumns{
	public static final String TAG = "OapAppTable"; 
    private OapAppTable() {}
    public static final String TABLE_NAME = "uu_app";
    /**
     * appid is one half of the composite primary key, and code is the other.
     */
    public static final String FIELD_APPID = "appid";
//    编码
    public static final String FIELD_CODE = "code";
//    名称
    public static final String FIELD_NAME = "name";
//    类型
    public static final String FIELD_MENUTYPE = "menutype";
//    open_url
    public static final String FIELD_URL = "url";
//    bussurl
    public static final String FIELD_BUSSURL = "bussurl";
//     应用包名
    public static final String FIELD_PACKET_NAME = "packet_name";
//     应用包编码
    public static final String FIELD_PACKET_CODE = "product_code";
//     目标
    public static final String FIELD_TARGET = "target";
//     菜单显示目标
    public static final String FIELD_DISPLAY = "display";
//     版本
    public static final String FIELD_VER = "ver";
//     版本名
    public static final String FIELD_VERNAME = "vername";
//     下载URL
    public static final String FIELD_DOWNLOAD_URL = "downurl";
//     文件MD5值
    public static final String FIELD_MD5 = "md5";
    
//    	备注
	public static final String FIELD_NOTES = "notes";
	
	//更新时间
	public static final String FIELD_UPDATETIME = "updatetime";
	
    /**
     * _id is a plain integer column, and the primary key is (appid, code). Inserting an existing
     * pair fails unless the insert picks a conflict strategy. Without IF NOT EXISTS, running this
     * on an existing table also fails. FIELD_PACKET_CODE names the product_code column.
     */
    public static final String CREATE_TABLE  = 
  		  "create table "+TABLE_NAME +" (" +_ID +" integer , " 
		          +FIELD_APPID +" integer "
		          +","+FIELD_CODE +" text "
		          +","+FIELD_NAME+" text "
		          +","+FIELD_MENUTYPE+" text "
	              +","+FIELD_URL+" text "
	              +","+FIELD_BUSSURL+" text "
	              +","+FIELD_PACKET_NAME+" text "
	              +","+FIELD_PACKET_CODE+" text "
	              +","+FIELD_TARGET+" text "
	              +","+FIELD_DISPLAY+" integer "
	              +","+FIELD_VER+" integer "
	              +","+FIELD_VERNAME+" text "
	              +","+FIELD_DOWNLOAD_URL+" text "
	              +","+FIELD_MD5+" text "
	              +","+FIELD_NOTES+" text "
	              +","+FIELD_UPDATETIME+" integer "
		          +", constraint pk_t3 primary key ("+FIELD_APPID+" ,"
		          +FIELD_CODE +" ))";
    
    /**
     * Lists all seventeen columns in the same order as the create statement. parseCursor finds
     * each one by name, so the order does not affect it.
     */
    public static final String [] TABLE_COLUMNS = new String[]{_ID, FIELD_APPID, FIELD_CODE, FIELD_NAME,
    	FIELD_MENUTYPE, FIELD_URL, FIELD_BUSSURL,FIELD_PACKET_NAME,FIELD_PACKET_CODE
    	,FIELD_TARGET,FIELD_DISPLAY,FIELD_VER,FIELD_VERNAME,FIELD_DOWNLOAD_URL	
    	,FIELD_MD5,FIELD_NOTES,FIELD_UPDATETIME};
    
	  /**
	    * Reads an OapApp from the cursor's current row.
	    * @param cursor
	    * @return the app, or null if the cursor is null or empty
	    */
	  public static OapApp parseCursor(Cursor cursor)
	  {
	      // Null or empty cursors are logged and give null. Otherwise the cursor must already sit
	      // on a row.
	      if (cursor == null || cursor.getCount() == 0) {
	          Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
	          return null;
	      }
	      OapApp oapApp = new OapApp();
	      oapApp.setAppid(cursor.getInt(cursor
	        .getColumnIndex(FIELD_APPID)));
	      oapApp.setCode(cursor.getString(cursor
	        .getColumnIndex(FIELD_CODE)));
	      oapApp.setName(cursor.getString(cursor
	        .getColumnIndex(FIELD_NAME)));
	      oapApp.setMenutype(cursor.getString(cursor
	        .getColumnIndex(FIELD_MENUTYPE)));
	      // The url column fills the bean's open_url, and bussurl fills buss_url.
	      oapApp.setOpen_url(cursor.getString(cursor
	        .getColumnIndex(FIELD_URL)));
	      oapApp.setBuss_url(cursor.getString(cursor
	        .getColumnIndex(FIELD_BUSSURL)));
	      oapApp.setPacket_name(cursor.getString(cursor
	        .getColumnIndex(FIELD_PACKET_NAME)));
	      // The column behind FIELD_PACKET_CODE is product_code, and it fills setProduct_code.
	      // packet_name separately fills setPacket_name.
	      oapApp.setProduct_code(cursor.getString(cursor
	      	        .getColumnIndex(FIELD_PACKET_CODE)));
	      oapApp.setTarget(cursor.getString(cursor
	      	        .getColumnIndex(FIELD_TARGET)));
	      // display and ver are integer columns read with getInt. Apart from appid and updatetime,
	      // every other column is read as a string.
	      oapApp.setDisplay(cursor.getInt(cursor
	      	        .getColumnIndex(FIELD_DISPLAY)));
	      oapApp.setVer(cursor.getInt(cursor
	      	        .getColumnIndex(FIELD_VER)));
	      oapApp.setVername(cursor.getString(cursor
	      	        .getColumnIndex(FIELD_VERNAME)));
	      oapApp.setDown_url(cursor.getString(cursor
	      	        .getColumnIndex(FIELD_DOWNLOAD_URL)));
	      oapApp.setMd5(cursor.getString(cursor
	      	        .getColumnIndex(FIELD_MD5)));
	      oapApp.setNotes(cursor.getString(cursor
	      	        .getColumnIndex(FIELD_NOTES)));
	      // updatetime is assigned straight to the bean's public field rather than through a
	      // setter, and it is read with getInt.
	      oapApp.updatetime = cursor.getInt(cursor
	      	        .getColumnIndex(FIELD_UPDATETIME));
	      return oapApp;
	  } 
	  
}
