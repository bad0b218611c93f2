package com.nd.android.u.chat.bean;

import com.common.ApplicationVariable;

import java.util.UUID;

public class QuickReply {
	private long mUid;
	/**
	 * Lower values come first.
	 */
	private int mOrder; //Sorted according to the size of the index, in accordance with the longitudinal ASC
	private String mText;  //Text content of quick reply
	private String mUUID;  
	public QuickReply() {
		mUid = ApplicationVariable.INSTANCE.getOapUid();
		// Only this constructor generates a UUID; with the id constructor, mUUID stays null until
		// setUUID is called.
		mUUID = UUID.randomUUID().toString();
	}

	public QuickReply(long id) {
		mUid = id;
	}

	public void setOrder(int order) {
		mOrder = order;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setUUID(String uuid) {
		mUUID = uuid;
	}
	
	public long getUid() {
		return mUid;
	}

	public int getOrder() {
		return mOrder;
	}

	public String getText() {
		return mText;
	}

	public String getUUID() {
		return mUUID;
	}
}
