/*
 * Holds one telephone record: an id, a user id, the number, a begin time, a type, an end time and
 * a second user id. All of them are read and written through accessors.
 */
package com.nd.android.u.contact.dataStructure;

import java.io.Serializable;
import java.util.Date;

public class PhoneInfo implements Serializable{
	private int mid;
	private long muid;
	private String mtelephonenum ;
	
	/**
	 * Begin time is kept as a Date while mendtime is a plain long, so callers comparing the two
	 * must convert one of them.
	 */
	private Date mbegintime;
	private int mtype;
	private long mendtime;
	private long mselfuid;
	
	public PhoneInfo() {}

	/**
	 * The buffer is never appended to, so this always returns an empty string.
	 */
	@Override
	public final String toString() {
		StringBuffer strbuf = new StringBuffer();
		return strbuf.toString();
	}

	public final int getId() {
		return mid;
	}

	public final void setId(int id) {
		this.mid = id;
	}

	public final long getUid() {
		return muid;
	}

	public final void setUid(long uid) {
		this.muid = uid;
	}

	public final String getTelephonenum() {
		return mtelephonenum;
	}

	public final void setTelephonenum(String telephonenum) {
		this.mtelephonenum = telephonenum;
	}

	public final Date getBegintime() {
		return mbegintime;
	}

	public final void setBegintime(Date begintime) {
		this.mbegintime = begintime;
	}

	public final int getType() {
		return mtype;
	}

	public final void setType(int type) {
		this.mtype = type;
	}

	public final long getSelfuid() {
		return mselfuid;
	}

	public final void setSelfuid(long selfuid) {
		this.mselfuid = selfuid;
	}

	public final long getEndtime() {
		return mendtime;
	}

	public final void setEndtime(long endtime) {
		this.mendtime = endtime;
	}
}
