/*
 * Holds one reply to a text message, filled from JSON and read through getters only.
 * initValueByJson fills every field from a reply list entry; initReplyDetailByJson, used for the
 * detail response, overwrites only smsbody and leaves the list fields as they were.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 短信回复：回复人号码、服务号码、时间与内容
 */
public class SmsReplyBean implements Serializable {
	/**
	 * Fixed serial version so stored or passed instances stay readable while the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String replyid;
	private String phone1;
	private String phone2;
	private String time1;
	private String smsbody;

	/** 回复列表中的一项 */
	public void initValueByJson(JSONObject json) {
		replyid = JSONObjecthelper.getString(json, "replyid");
		phone1 = JSONObjecthelper.getString(json, "phone1");
		phone2 = JSONObjecthelper.getString(json, "phone2");
		time1 = JSONObjecthelper.getString(json, "time1");
		smsbody = JSONObjecthelper.getString(json, "smsbody");
	}

	/** 回复的详细内容 */
	public void initReplyDetailByJson(JSONObject json) {
		smsbody = JSONObjecthelper.getString(json, "smsbody");
	}

	public String getReplyid() {
		return replyid;
	}

	public String getPhone1() {
		return phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public String getTime1() {
		return time1;
	}

	public String getSmsbody() {
		return smsbody;
	}
}
