/*
 * Holds one friend relation: owner uid, friend fid, group fgid and note, as FriendGroups passes it
 * to FriendRelationDao.
 */
package com.nd.android.u.contact.dataStructure;

public class FriendRelation {
	long mUid;
	long mFid;
	int mFgid;
	String note;

	/**
	 * Leaves the ids at zero and the note null until they are set.
	 */
	public FriendRelation() {
	}

	public FriendRelation(long uid, long fid, int fgid, String noTe) {
		this.mUid = uid;
		this.mFid = fid;
		this.mFgid = fgid;
		this.note = noTe;
	}

	public final long getUid() {
		return mUid;
	}

	public final long getFid() {
		return mFid;
	}

	public final int getFgid() {
		return mFgid;
	}

	public final void setUid(long uid) {
		this.mUid = uid;
	}

	public final void setFid(long fig) {
		this.mFid = fig;
	}

	public final void setFgid(int fgid) {
		this.mFgid = fgid;
	}

	/**
	 * Returns the note field despite its name.
	 */
	public final String getNode() {
		return note;
	}

	public final void setNoTe(String noTe) {
		this.note = noTe;
	}

}
