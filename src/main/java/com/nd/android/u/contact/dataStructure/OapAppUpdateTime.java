/*
 * Holds a user id, an app id and a code together with an update time as a long, set and read only
 * through plain accessors.
 */
package com.nd.android.u.contact.dataStructure;

public class OapAppUpdateTime {
	private long muid;

	public final long getUid() {
		return muid;
	}

	public final void setUid(long uid) {
		this.muid = uid;
	}
	
	public int mappid;

	public final int getAppid() {
		return mappid;
	}

	public final void setAppid(int appid) {
		this.mappid = appid;
	}

	
	private String mcode;
	
	public final String getCode() {
		return mcode;
	}

	public final void setCode(String code) {
		this.mcode = code;
	}

	private long mupdatetime;

	public final long getUpdatetime() {
		return mupdatetime;
	}

	public final void setUpdatetime(long updatetime) {
		this.mupdatetime = updatetime;
	}
}
