/*
 * Describes a class as read from JSON whose keys differ from those OapClass uses. It adds two
 * version numbers, orgver and classver. OapClass has a constructor that copies part of this type
 * into it, and both carry a checked flag that is set only by setter.
 */
package com.nd.android.u.contact.dataStructure;

import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

public class OapJMClass implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private int classid;
	private String classname;
	private String shortname;
	private int gid;
	private int manager1;
	private int manager2;
	private int usercount;
	/**
	 * Read from "orgver" and, like classver, not carried over when OapClass is built from this
	 * object.
	 */
	private int orgver;
	private int classver;
	
	private boolean isChecked;
	public OapJMClass() {}
	
	public OapJMClass(JSONObject json) {
		initJSONValue(json);
	}
	
	/**
	 * A null object returns at once and leaves the fields unchanged. The id and name come from the
	 * keys "id" and "name", not "classid" and "classname" as in OapClass. For example
	 * {"id":12,"name":"A"} sets classid 12 and classname "A".
	 */
	public void initJSONValue(JSONObject json) {
		if(json==null){
			return;
		}
		
		classid = JSONObjecthelper.getInt(json, "id"); //id
		classname = JSONObjecthelper.getString(json, "name");  //name
		shortname = JSONObjecthelper.getString(json, "shortname");
		gid = JSONObjecthelper.getInt(json, "gid");  //组id
		usercount = JSONObjecthelper.getInt(json, "usercount"); //班级人数
		manager1 = JSONObjecthelper.getInt(json, "manager1");
		manager2 = JSONObjecthelper.getInt(json, "manager2");
		orgver = JSONObjecthelper.getInt(json, "orgver");
		classver = JSONObjecthelper.getInt(json, "classver");
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public int getOrgver() {
		return orgver;
	}

	public void setOrgver(int orgver) {
		this.orgver = orgver;
	}

	public int getClassver() {
		return classver;
	}

	public void setClassver(int classver) {
		this.classver = classver;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getUsercount() {
		return usercount;
	}

	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}

	public int getManager1() {
		return manager1;
	}

	public void setManager1(int manager1) {
		this.manager1 = manager1;
	}

	public int getManager2() {
		return manager2;
	}

	public void setManager2(int manager2) {
		this.manager2 = manager2;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	
}
