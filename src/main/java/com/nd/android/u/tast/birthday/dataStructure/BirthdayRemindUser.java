/*
 * Holds one birthday-reminder entry and fills part of it from a JSON object. parseJson copies five
 * keys into fields, while the uid, mind and description fields are set only through their setters.
 */
package com.nd.android.u.tast.birthday.dataStructure;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayRemindUser {
	/**
	 * None of these five constants is read within this class itself.
	 */
	public static final int LOVE_FIVEDAYS_NOTMIND = 0;
	public static final int LOVE_TODAY_NOTMIND = 1;
	public static final int TODAY_ISMIND = 2;
	
	public static final int OTHER = 0;
	public static final int LOVE = 1;
	
	
	
	private long mUid = 0;
	private long mFid = 0;
	private String mUserName;
	private String mWorkId;
	private String mBirthday;
	private int mUserType = 0;
	private int mMind = 0;
	private String mDescription;
	
	
	public long getUid() {
		return mUid;
	}

	public void setUid(long mUid) {
		this.mUid = mUid;
	}


	public long getFid() {
		return mFid;
	}

	public void setFid(long mFid) {
		this.mFid = mFid;
	}

	public int getUserType() {
		return mUserType;
	}

	public void setUserType(int mUserType) {
		this.mUserType = mUserType;
	}

	
	
	public String getUserName() {
		return mUserName;
	}
	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}
	public String getWorkId() {
		return mWorkId;
	}
	public void setWorkId(String mWorkId) {
		this.mWorkId = mWorkId;
	}

	public String getBirthday() {
		return mBirthday;
	}

	public void setBirthday(String mBirthday) {
		this.mBirthday = mBirthday;
	}

	public int getMind() {
		return mMind;
	}

	public void setMind(int mind) {
		this.mMind = mind;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	
	public void parseJson(JSONObject jsonObject){
		
		if (jsonObject != null) {
			try {
				// The JSON key "uid" goes into mFid, not mUid. These getters throw on a missing or
				// mistyped key, so the first failure skips every later key. Fields set before it
				// keep their new values, the rest stay unchanged, and the exception is only
				// printed.
				setFid(jsonObject.getLong("uid"));
				setUserType(jsonObject.getInt("type"));
				setUserName(jsonObject.getString("username"));
				setWorkId(jsonObject.getString("workid"));
				setBirthday(jsonObject.getString("birthday"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
