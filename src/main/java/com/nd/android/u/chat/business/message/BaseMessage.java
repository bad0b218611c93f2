/*
 * Holds the state shared by chat messages and the integer constants that other code compares that
 * state against. The state covers sender and receiver ids, time, content, read and ack flags,
 * group and approval data, and app id and code. Most members are plain get/set pairs. setGroupKey
 * keeps a numeric gid in step with the string key, and getCode never returns null. Constructing
 * any instance reloads the static MESSAGE_STATE array from resources, so the application context
 * must be set before the first message is created.
 */
package com.nd.android.u.chat.business.message;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.R;

import java.io.Serializable;

public class BaseMessage implements Serializable{
	private static final long serialVersionUID = 4567824359320319365L;
	/**
	 * Category values; isGroupMsg compares category against GROUP_MSG_TYPE, and APP_MSG_TYPE below
	 * adds 3.
	 */
	public static final int USER_MSG_TYPE = 0;
	public static final int GROUP_MSG_TYPE = 1;
	public static final int SYSTEM_MSG_TYPE = 2;
	
	public static final int GROUP_MSG_TYPE_CHAT = 0;
	public static final int GROUP_MSG_TYPE_FILE = 1;
	
	/**
	 * GROUP_MSG_SHARE_TYPE and FLOWER_MSG_TYPE share the value 4, as do MSG_ADDED and
	 * GROUP_CATAGORY_DEPARTMENT. These constants carry meaning only against the field they are
	 * compared with.
	 */
	public static final int GROUP_MSG_SHARE_TYPE = 4;
	public static final int FLOWER_MSG_TYPE = 4;
	
	public static final int APP_MSG_TYPE = 3;

	
	public static final int MSG_200=200;
	
	public static final int MSG_A2A = 0;
	public static final int MSG_A2A_INPUT = 193;
	public static final int MSG_A2A_AUTO_REPLY = 195;
	public static final int MSG_A2A_SHAKE_WINDOW = 196;
	
	public static final int MSG_APP_JSON=100;
	public static final int MSG_APP_XML=101;
	
	/**
	 * The auth and join values overlap: MSG_AUTH_ACCEPTED, JOIN_GROUP_ACCEPTED and
	 * JOIN_GROUP_INVITE_OTHER are all 1, so the value alone cannot tell them apart.
	 */
	public static final int MSG_AUTH_REQUEST = 65;
	public static final int MSG_AUTH_ACCEPTED = 1;
	public static final int MSG_AUTH_REJECTED = 3;
	public static final int MSG_ADDED = 4;
	
	public static final int JOIN_GROUP_ACCEPTED = 1;
	public static final int JOIN_GROUP_JECTED = 0;
	public static final int JOIN_GROUP_INVITE_OTHER = 1;
	public static final int JOIN_GROUP_JOINTO_OTHER = 0;
	
	
	public static final int MSG_AUDIO=20480;
	
	public static final int MSG_VIDEO = 564;
	
	public static final int MSG_FILE = 20481;
	
	
	public static final int ACTED =1;
	
	public static final int NOT_ACT=0;
	
	public static final int NOT_READ = 0;
	public static final int READ = 1;
	
	/**
	 * Send and transfer states are not numbered in lifecycle order: SEND_SUCCESS is 0, SENDING is
	 * 1 and RECEIVED is -1.
	 */
	public static final int SENDING=1;
	public static final int SEND_SUCCESS=0;
	public static final int SEND_FAIL=2;
	public static final int UPLOADING=3;
	public static final int UPLOAD_FAIL=4;
	public static final int DOWNLOADING=6;
	public static final int DOWNLOAD_SUCCESS=7;
	public static final int DOWNLOAD_FAIL=8;
	public static final int PROGRESSED=9;
	public static final int DELETED=10;
	public static final int DELETEDALL=11;
	public static final int RECEIVED=-1;
	public static final int GIF_DECODE_SUCCESS = 15;
	
	/**
	 * Null until the first BaseMessage is constructed; after that it is refilled from the
	 * message_state string array on each construction.
	 */
	public static String[] MESSAGE_STATE ;
	
	
	public static final int FILEMSG_TYPE_FILE = 2;
	public static final int FILEMSG_TYPE_AUDIO = 3;
	
	/**
	 * GROUP_SYSMSG_FIRST and GROUP_SYSMSG_LAST bracket the group system message types 10001 to
	 * 10009 listed below, so a value can be checked with a range test.
	 */
	public static final int GROUP_SYSMSG_FIRST = 10000;
	
	public static final int GROUP_SYSMSG_LAST = 10010;
	
	public static final int GROUP_SYSMSG_TYPE_GROUP_DISMISSED = 10001;
	public static final int GROUP_SYSMSG_TYPE_GROUP_TRANSFERED = 10002;
	public static final int GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED = 10003;
	public static final int GROUP_SYSMSG_TYPE_USER_QUIT = 10004;
	public static final int GROUP_SYSMSG_TYPE_USER_ADDED = 10005;
	public static final int GROUP_SYSMSG_TYPE_USER_REMOVED = 10006;
	public static final int GROUP_SYSMSG_TYPE_TO_APPROVE = 10007;
	public static final int GROUP_SYSMSG_TYPE_APPROVED = 10008;
	public static final int GROUP_SYSMSG_TYPE_AUTHORITY_ROLE_UPDATED = 10009;
	
	public static final int GROUP_CATAGORY_NORMAL = 0;
	
	public static final int GROUP_CATAGORY_DEPARTMENT = 4;
	
	public int id;
	protected int msgType;
	protected int category;
	
	public long fromUid;
	public long toUid;

	public long time;
	protected int isRead;
	public String content;
	
	public String multptdesc;
	public int videoMsgSataus = 0;
	
	public String data;
	
	protected int isAck;

	protected String approvalStr;
	
	/**
	 * String form of the group id; setGroupKey keeps gid holding its numeric parse.
	 */
	protected String groupKey;
	protected int groupType;
	
	/**
	 * Holds 0 when groupKey is not a number.
	 */
	protected  long gid;
	
	protected int approvalType;
	
	protected int approvalResult;
	
	public boolean isOffLineMsg = false;
	protected int appid;
	protected String code;
	
	protected String bussid;
	
	protected String oriContent;

	/**
	 * Reads resources through ApplicationVariable's application context, so constructing a message
	 * before that context is set throws NullPointerException. Each construction overwrites the
	 * static array shared by all instances.
	 */
	public BaseMessage() {
		MESSAGE_STATE = ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.message_state);
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getVideoMsgSataus() {
		return videoMsgSataus;
	}

	public void setVideoMsgSataus(int videoMsgSataus) {
		this.videoMsgSataus = videoMsgSataus;
	}
	
	public String getMultptdesc() {
		return multptdesc;
	}

	public void setMultptdesc(String multptdesc) {
		this.multptdesc = multptdesc;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getContent()
	{
		return content;
	}
	
	public void setType(int type)
	{
		this.msgType=type;
	}
	
	public int getType()
	{
		return msgType;
	}
	
	public void setCategory(int cate)
	{
		this.category=cate;
	}
	
	/**
	 * True only for category 1; system (2) and app (3) messages count as non-group.
	 */
	public boolean isGroupMsg(){
		return category == GROUP_MSG_TYPE;
	}
	
	public int getCategory()
	{
		return category;
	}
	
	
	public long getFromUid() {
		return fromUid;
	}

	public void setToUid(long toUid)
	{
		this.toUid = toUid;
	}
	
	public String getApprovalStr() {
		return approvalStr;
	}

	public void setApprovalStr(String approvalStr) {
		this.approvalStr = approvalStr;
	}
	

	public int getIsAck() {
		return isAck;
	}

	public void setIsAck(int isAck) {
		this.isAck = isAck;
	}
	
	public long getToUid()
	{
		return toUid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
	public void setFromUid(long fromUid) {
		this.fromUid = fromUid;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public long getTime() {
		return time;
	}
	
	public String getGroupKey() {
		return groupKey;
	}

	public int getGroupType() {
		return groupType;
	}

	/**
	 * Keeps gid in step with the key: "12345" gives gid 12345, while a non-numeric key such as
	 * "g-1", or null, gives 0 because parseLong throws and the exception is caught.
	 */
	public void setGroupKey(String gid) {
		this.groupKey = gid;
		try {
			this.gid = Long.parseLong(gid);
		}catch(Exception e) {
			this.gid = 0;
		}
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
	
	public int getApprovalType() {
		return approvalType;
	}

	public int getApprovalResult() {
		return approvalResult;
	}
	
	public void setApprovalType(int approvalType) {
		this.approvalType = approvalType;
	}

	public void setApprovalResult(int approvalResult) {
		this.approvalResult = approvalResult;
	}

	public boolean isOffLineMsg() {
		return isOffLineMsg;
	}

	public void setOffLineMsg(boolean isOffLineMsg) {
		this.isOffLineMsg = isOffLineMsg;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}
	
	/**
	 * Replaces a null code with an empty string and stores it, so callers never get null.
	 */
	public String getCode() {
		if (code == null) {
			code = "";
		}
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public String getBussid() {
		return bussid;
	}

	public void setBussid(String bussid) {
		this.bussid = bussid;
	}

}
