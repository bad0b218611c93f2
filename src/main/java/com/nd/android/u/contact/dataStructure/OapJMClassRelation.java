/*
 * Links a user fid to a classid with a privilege level and a user version, set and read through
 * accessors.
 */
package com.nd.android.u.contact.dataStructure;

public class OapJMClassRelation {
	/**
	 * 班主任
	 */
	public static final int MASTER=3; //班主任
	/**
	 * 班干部
	 */
	public static final int MANAGER=1; //班干部
	/**
	 * 普通成员
	 */
	public static final int STUDENT=2; //普通成员
	
	private int userver;
	public int getUserver() {
		return userver;
	}

	public void setUserver(int userver) {
		this.userver = userver;
	}

	private int classid;
	
	private long fid;
	
	/**
	 * The constants above name three levels, but setPrivilege stores any int without checking it
	 * against them.
	 */
	private int privilege;

	public long getFid() {
		return fid;
	}

	public int getPrivilege() {
		return privilege;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public void setPrivilege(int privilege) {
		this.privilege = privilege;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	@Override
	public String toString() {
		return "OapJMClassRelation [classid=" + classid + ", fid=" + fid
				+ ", userver=" + userver + ", privilege=" + privilege + "]";
	}
	
	
}
