/*
 * Holds one birthday-reminder entry as private fields with getters and setters. parseJson fills
 * the friend id, type, name, work id and birthday from a JSON object. uid, mind and description
 * are only set through setters.
 */
package com.nd.android.u.contact.dataStructure;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayRemindUser {
	/**
	 * OTHER and LOVE share the values 0 and 1 with the mind constants below, so a value alone does
	 * not tell which set it came from.
	 */
	public static final int OTHER = 0;
	public static final int LOVE = 1;
	public static final int LOVE_FIVEDAYS_NOTMIND = 0;
	public static final int LOVE_TODAY_NOTMIND = 1;
	public static final int TODAY_ISMIND = 2;
	private long mUid;
	private long mFid;
	private int mUserType;
	private String mUserName;
	private String mWorkId;
	private String mBirthday;
	private int mMind = 0;
	private String mDescription;

	public final long getUid() {
		return mUid;
	}

	public final void setUid(long uid) {
		this.mUid = uid;
	}

	public final long getFid() {
		return mFid;
	}

	public final void setFid(long fid) {
		this.mFid = fid;
	}

	public final int getUserType() {
		return mUserType;
	}

	public final void setUserType(int userType) {
		this.mUserType = userType;
	}

	public final String getUserName() {
		return mUserName;
	}

	public final void setUserName(String userName) {
		this.mUserName = userName;
	}

	public final String getWorkId() {
		return mWorkId;
	}

	public final void setWorkId(String workId) {
		this.mWorkId = workId;
	}

	public final String getBirthday() {
		return mBirthday;
	}

	public final void setBirthday(String birthday) {
		this.mBirthday = birthday;
	}

	public final int getMind() {
		return mMind;
	}

	public final void setMind(int mind) {
		this.mMind = mind;
	}

	public final String getDescription() {
		return mDescription;
	}

	public final void setDescription(String description) {
		this.mDescription = description;
	}

	/**
	 * A null object changes nothing. The JSON key uid goes into fid, not uid. A missing key stops
	 * parsing there, keeping the fields already set.
	 */
	public final void parseJson(JSONObject jobuser) {
		if (jobuser != null) {
			try {
				this.setFid(jobuser.getLong("uid"));
				this.setUserType(jobuser.getInt("type"));
				this.setUserName(jobuser.getString("username"));
				this.setWorkId(jobuser.getString("workid"));
				this.setBirthday(jobuser.getString("birthday"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
