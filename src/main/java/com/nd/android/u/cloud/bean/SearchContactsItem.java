/*
 * One contact search hit, holding its id, the uap uid and whether the user is already a friend.
 * Every field starts at zero or false.
 */
package com.nd.android.u.cloud.bean;

public class SearchContactsItem {
	private long mId = 0;
	private long mUapUid = 0;
	private boolean mIsFriend = false;
	
	public void setId(long id) {
		mId = id;
	}
	
	public long getId() {
		return mId;
	}
	
	public void setUapUid(long uapUid) {
		mUapUid = uapUid;
	}
	
	public long getUapUid() {
		return mUapUid;
	}
	
	public void setFriendFlag(boolean isFriend) {
		mIsFriend = isFriend;
	}
	
	public boolean isFriend() {
		return mIsFriend;
	}
	

}
