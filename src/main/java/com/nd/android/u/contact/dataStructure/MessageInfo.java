/*
 * Describes one sent message with its delivery counts, read state, recipients and send time.
 * initValueByJson fills only the read flag and the four counters from a JSON object. Every other
 * field, including the id, text, type and time, is set through setters, and the getters return the
 * stored values as they are.
 */
package com.nd.android.u.contact.dataStructure;

import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class MessageInfo implements Serializable {
	/* 所属登录用户id */
	private long mSelfuid;
	/* 该消息短信下总的接收者数目 */
	private int mTotalnum;
	/* 该消息短信下总的接收成功者数目 */
	private int mSucnum;
	/* 该消息短信的已读和未读状态 1未读 0已读 */
	private int mIsRead;
	/* 该消息短信是否发送成功状态 */
	private int mIssuccess;
	/* 发送消息状态 */
	private int receiveradmit;
	/* 该消息短信下总的接收失败者数目 */
	private int mFailednum;
	/* 该移动飞信回复的总数 */
	private int mReplynum;
	/* 该消息短信的消息内容 */
	private String mMsg;
	/* 该消息短信的消息编号 */
	private int mId;
	/* 该消息短信的接收者id号，此处可以是多个接收人id号用”，“隔开 */
	private String receiverids;
	/* 该消息短信的发送形式 1移动飞信，2 邮件，3短信 */
	private int mMsgtype;
	/* 该消息短信的接收者/群组名 */
	private String mSendtoname;
	/* 该消息短信的发送时间 */
	private Date mTime;
	/* 该条消息短息是否被选中 */
	private boolean mIsCheck;
	/* 移动飞信本地唯一id号 */
	private String mSmsid;

	public final void initValueByJson(JSONObject jobmsginfo) {
		// Each parse marks the message unread, since, per the field note, 1 means unread and 0
		// means read.
		this.mIsRead = 1;
		this.mTotalnum = JSONObjecthelper.getInt(jobmsginfo, "total");
		this.mSucnum = JSONObjecthelper.getInt(jobmsginfo, "success");
		this.mFailednum = JSONObjecthelper.getInt(jobmsginfo, "failed");
		// The reply count is taken from the JSON key status, not from a key named after replies.
		this.mReplynum = JSONObjecthelper.getInt(jobmsginfo, "status");
	}

	/**
	 * Returns the stored Date itself, so changing that object changes this message's time.
	 */
	public final Date getTime() {
		return mTime;
	}

	public final void setTime(Date time) {
		this.mTime = time;
	}

	public final String getMsg() {
		return mMsg;
	}

	public final void setMsg(String msg) {
		this.mMsg = msg;
	}

	public final int getMsgtype() {
		return mMsgtype;
	}

	public final void setMsgtype(int msgtype) {
		this.mMsgtype = msgtype;
	}

	public final int getSucnum() {
		return mSucnum;
	}

	public final void setSucnum(int sucnum) {
		this.mSucnum = sucnum;
	}

	public final int getTotalnum() {
		return mTotalnum;
	}

	public final void setTotalnum(int totalnum) {
		this.mTotalnum = totalnum;
	}

	public final String getSendtoname() {
		return mSendtoname;
	}

	public final void setSendtoname(String sendtoname) {
		this.mSendtoname = sendtoname;
	}

	public final int getReceiveradmit() {
		return receiveradmit;
	}

	/**
	 * The value passed as messagetype is stored in receiveradmit, the send status.
	 */
	public final void setReceiveradmit(int messagetype) {
		this.receiveradmit = messagetype;
	}

	public final int getId() {
		return mId;
	}

	public final void setId(int id) {
		this.mId = id;
	}

	public final long getSelfuid() {
		return this.mSelfuid;
	}

	public final void setSelfuid(long selfuid) {
		this.mSelfuid = selfuid;
	}

	public final int getIssuccess() {
		return mIssuccess;
	}

	public final void setIssuccess(int issuccess) {
		this.mIssuccess = issuccess;
	}

	/**
	 * mIsCheck defaults to false, so a new message starts unselected.
	 */
	public final boolean isCheck() {
		return mIsCheck;
	}

	public final void setCheck(boolean isCheck) {
		this.mIsCheck = isCheck;
	}

	/**
	 * receiverids may hold several ids separated by commas, as the field note says; it is returned
	 * unsplit.
	 */
	public final String getReceiver_ids() {
		return receiverids;
	}

	public final void setReceiver_ids(String receiverids) {
		this.receiverids = receiverids;
	}

	public final int getIsRead() {
		return mIsRead;
	}

	public final void setIsRead(int isRead) {
		this.mIsRead = isRead;
	}

	public final String getSmsid() {
		return mSmsid;
	}

	public final void setSmsid(String smsid) {
		this.mSmsid = smsid;
	}

	public final int getFailednum() {
		return mFailednum;
	}

	public final void setFailednum(int failednum) {
		this.mFailednum = failednum;
	}

	public final int getReplynum() {
		return mReplynum;
	}

	public final void setReplynum(int replynum) {
		this.mReplynum = replynum;
	}

}
