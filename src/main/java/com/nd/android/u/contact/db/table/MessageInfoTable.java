/*
 * Names uu_messageinfo, a table of sent messages that stores text, type, receivers and the
 * success, failure, reply and total counts of each send, and rebuilds a MessageInfo from one row.
 * Writers must store time as text in the format of ContactConst.getDateFormat(), because
 * parseCursor reads that column as a string and parses it with the same formatter. TABLD_COLUMNS
 * lists every column, so it can serve as the projection for queries whose rows go to parseCursor.
 * selfuid is required on every row.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.util.ContactConst;

import java.text.ParseException;

public final class MessageInfoTable implements BaseColumns{
	public static final String TAG = "MessageInfoTable"; 
    private MessageInfoTable() {}
    public static final String TABLE_NAME = "uu_messageinfo";
    /**
     * Holds the same "_id" text as BaseColumns._ID. Here it is the autoincrement key, so SQLite
     * does not hand out the id of a deleted row again.
     */
    public static final String FIELD_ID = "_id";
    public static final String FIELD_MSG = "msg";
//    发送消息的时间 
    public static final String FIELD_TIME = "time";
	//消息类型
    public static final String FIELD_MSGTYPE = "msgtype";
//    成功数
    public static final String FIELD_SUCNUM = "sucnum";
//    总数
    public static final String FIELD_TOTALNUM = "totalnum";
//    接收人昵称
    public static final String FIELD_SENDTONAME = "sendtoname";
//    接收人id
    public static final String FIELD_RECEIVERIDS = "receiverids";
//    发送失败数
    public static final String FIELD_FAILEDNUM = "failednum";
//    是否批准通知接收者
	public static final String FIELD_RECEIVERADMIT = "receiveradmit";
  //回复数
	public static final String FIELD_REPLYNUM = "replynum";
	//登录账号ID
	public static final String FIELD_SELFUID = "selfuid";
	//短信发送的唯一ID
	public static final String FIELD_SMSID = "smsid";
//	短信付费是否成功
	public static final String FIELD_ISSUCCESS = "issuccess";
//	是否已读
	public static final String FIELD_ISREAD = "isread";
	
    /**
     * time is declared date not null, so every stored row has a time string and parse is never
     * handed a null from this table. selfuid is BIGINT not null, receiverids and smsid are text,
     * and the counts and flags are integer.
     */
    public static final String CREATE_TABLE  = 
  		  "create table "+TABLE_NAME +" (" +FIELD_ID +" integer primary key autoincrement, " 
  				+FIELD_MSGTYPE +" integer"
		          +", "+FIELD_MSG +" text"
		          +", "+FIELD_TIME+" date not null"
	              +", "+FIELD_SUCNUM+" integer"
	              +", "+FIELD_TOTALNUM+" integer"
	              +","+FIELD_SENDTONAME+" text"
		          +","+FIELD_RECEIVERIDS+" text"
	              +","+FIELD_FAILEDNUM+" integer"
	              +", "+FIELD_ISSUCCESS+" integer"
	              +", "+FIELD_RECEIVERADMIT+" integer"
	              +", "+FIELD_ISREAD+" integer"
	              +", "+FIELD_REPLYNUM+" integer"
	              +","+FIELD_SMSID+" text"
	              +","+FIELD_SELFUID+" BIGINT"+" not null"
		          + ")";
    
    /**
     * Lists all fifteen columns, _id included. Their order is free, because parseCursor looks up
     * each column by name.
     */
    public static final String [] TABLD_COLUMNS = new String[]{FIELD_ID, FIELD_TIME, FIELD_MSG,
    	FIELD_MSGTYPE, FIELD_SUCNUM, FIELD_TOTALNUM, FIELD_SENDTONAME,FIELD_RECEIVERIDS,FIELD_FAILEDNUM
    	,FIELD_RECEIVERADMIT,FIELD_REPLYNUM,FIELD_SELFUID,FIELD_SMSID,
    	 FIELD_ISSUCCESS, FIELD_ISREAD};
    
    
	
	  /**
	    * Reads a MessageInfo from the cursor's current row.
	    * @param cursor
	    * @return the message, or null if the cursor is null or empty
	    */
	  public static MessageInfo parseCursor(Cursor cursor)
	  {
		  // A null or empty cursor yields null. Otherwise the cursor must already be positioned on
		  // a row.
		  if (cursor == null || cursor.getCount() == 0) {
	          return null;
	      }
		  MessageInfo message = new MessageInfo();
		  // A time string the formatter cannot parse is only logged, and setTime is skipped. The
		  // remaining fields are still filled, so one bad date does not lose the row.
		  try {
			message.setTime(ContactConst.getDateFormat().parse(cursor.getString(cursor
				        .getColumnIndex(FIELD_TIME))));
		  } catch (ParseException e) {
			  Log.w(TAG, "消息管理时间获取失败");
		}
		  message.setMsg(cursor.getString(cursor
			        .getColumnIndex(FIELD_MSG)));
		  message.setMsgtype(cursor.getInt(cursor
			        .getColumnIndex(FIELD_MSGTYPE)));
		  message.setSucnum(cursor.getInt(cursor
			        .getColumnIndex(FIELD_SUCNUM)));
		  message.setTotalnum(cursor.getInt(cursor
			        .getColumnIndex(FIELD_TOTALNUM)));
		  message.setIssuccess(cursor.getInt(cursor
			        .getColumnIndex(FIELD_ISSUCCESS)));
		  message.setSendtoname(cursor.getString(cursor
			        .getColumnIndex(FIELD_SENDTONAME)));
		  message.setReceiver_ids(cursor.getString(cursor
			        .getColumnIndex(FIELD_RECEIVERIDS)));
		  message.setFailednum(cursor.getInt(cursor
			        .getColumnIndex(FIELD_FAILEDNUM)));
		  message.setReceiveradmit(cursor.getInt(cursor
			        .getColumnIndex(FIELD_RECEIVERADMIT)));
		  message.setReplynum(cursor.getInt(cursor
			        .getColumnIndex(FIELD_REPLYNUM)));
		  message.setSmsid(cursor.getString(cursor.getColumnIndex(FIELD_SMSID)));
		  // selfuid is read with getLong to match its BIGINT column. The counts and flags around
		  // it are read with getInt.
		  message.setSelfuid(cursor.getLong(cursor
			        .getColumnIndex(FIELD_SELFUID)));
		  message.setIsRead(cursor.getInt(cursor
			        .getColumnIndex(FIELD_ISREAD)));
		  // _id is not copied into the returned message.
		  return message;
		  
	  } 
}
