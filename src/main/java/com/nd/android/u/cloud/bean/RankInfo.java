/*
 * One row of a ranking: a user's id, name, system avatar id, rank position and total. They are
 * held in public fields so callers can read them directly.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.parser.BaseType;

import java.io.Serializable;

public class RankInfo implements BaseType, Serializable {

	private static final long serialVersionUID = -1963302983509753131L;

	public long uid;
	public String userName;
	public int sysAvatarId;
	public int ranking;
	public int total;
	
	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
}
