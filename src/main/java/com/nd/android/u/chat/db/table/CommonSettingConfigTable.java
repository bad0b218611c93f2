/*
 * Defines the uu_commonsettinconfig table, which holds chat settings in integer columns. These are
 * a receive window given by start and end hour and minute, plus one column for each switch named
 * in TABLE_COLUMNS. _ID comes from BaseColumns and is the autoincrement key.
 */
package com.nd.android.u.chat.db.table;

import android.provider.BaseColumns;

public class CommonSettingConfigTable implements BaseColumns
{
    
    /** 表名 */
    public static final String TABLE_NAME = "uu_commonsettinconfig";
    /**起止时间：起点小时、起点分钟、终点小时、终点分钟 */
    public static final String FIELD_RECEIVESTART_HOUR = "receivestarthour"; //收发起始小时
    public static final String FIELD_RECEIVESTART_MINUTE = "receivestartminute";//收发起始分钟
    public static final String FIELD_RECEIVEEND_HOUR = "receiveendhour";//收发终止小时
    /**
     * The value is the SQL column name exactly as spelled. Changing it changes the column that
     * CREATE_TABLE creates and that queries address.
     */
    public static final String FIELD_RECEIVEEND_MINUTE = "receiveednminute";//收发终止分钟
    
    /**振动开关*/
    public static final String FIELD_OPENVIBRA = "openvibra";
    /**铃声开关*/
    public static final String FIELD_NEWMSG_NOTIFICATION = "newmsg_notification";
    /**静默开关*/
    public static final String FIELD_SILENT = "silent";
    /**横屏开关*/
    public static final String FIELD_LANDSCAPE_MODE = "Landscape_mode";
    /*Touch振动*/
    public static final String FIELD_TOUCHVIBRATE = "touchVibrate";
    /*消息弹窗*/
    public static final String FIELD_POPUP_REMINDER = "popup_reminder";
    /*收到消息背景*/
    public static final String FIELD_RECMSG_BACKGROUND = "recmsg_background";
    /*自动检查版本*/
    public static final String FIELD_AUTO_VERSION_CK = "auto_version_ck";
    
    /*闪光灯开关*/
    public static final String FIELD_LIGHT_REMINDER = "lightReminder";
    
    /**
     * Projection order for queries. FIELD_NEWMSG_NOTIFICATION comes before FIELD_OPENVIBRA here,
     * the reverse of their order in CREATE_TABLE, so code that reads cursor columns by position
     * must follow this array rather than the table.
     */
    public static final String[] TABLE_COLUMNS = new String[] {
    	_ID,
        FIELD_RECEIVESTART_HOUR,
        FIELD_RECEIVESTART_MINUTE,
        FIELD_RECEIVEEND_HOUR,
        FIELD_RECEIVEEND_MINUTE,
        FIELD_NEWMSG_NOTIFICATION,
        FIELD_OPENVIBRA,
        FIELD_SILENT,
        FIELD_LANDSCAPE_MODE,
        FIELD_TOUCHVIBRATE,
        FIELD_POPUP_REMINDER,
        FIELD_RECMSG_BACKGROUND,
        FIELD_AUTO_VERSION_CK,
        FIELD_LIGHT_REMINDER
    };
    
    /**
     * Plain CREATE TABLE with no IF NOT EXISTS, so SQLite raises an error if the table is already
     * there. Every column except _ID is an integer with no default and may hold null.
     */
    public static final String CREATE_TABLE = "create table "+TABLE_NAME+" ("+
												_ID+" integer primary key autoincrement, "+
												FIELD_RECEIVESTART_HOUR+" integer,"+
												FIELD_RECEIVESTART_MINUTE+" integer,"+
												FIELD_RECEIVEEND_HOUR+" integer, "+
												FIELD_RECEIVEEND_MINUTE+" integer,"+
												FIELD_OPENVIBRA+" integer, "+
												FIELD_NEWMSG_NOTIFICATION+" integer, "+
												FIELD_SILENT+" integer, "+
												FIELD_LANDSCAPE_MODE+" integer, "+
												FIELD_TOUCHVIBRATE+" integer, "+
												FIELD_POPUP_REMINDER+" integer, "+
												FIELD_RECMSG_BACKGROUND+" integer, "+
												FIELD_AUTO_VERSION_CK+" integer, "+
												FIELD_LIGHT_REMINDER+" integer "+
    											")";
    
}
