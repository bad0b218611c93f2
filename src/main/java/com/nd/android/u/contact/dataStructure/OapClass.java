/*
 * Describes a class, built from a JSON object, copied from an OapJMClass, or filled through
 * setters. It is Serializable, so instances can be stored or passed whole. Besides the ids and
 * counts it keeps a checked flag that no constructor or parser sets.
 */
package com.nd.android.u.contact.dataStructure;

import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

public class OapClass implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * No JSON key fills this; it is set only through setUid.
	 */
	private long uid;
	private int classid;
	private String classname;
	private String shortname;
	private int gradeid;
	private int typeid;
	private int unitid;
	private int gid;
	private int gid1;
	private int usercount;
	private int manager1;
	private int manager2;
	private int updatetime;
	private int updatetime2;
	
	private boolean isChecked;
	
	public OapClass() {}
	
	/**
	 * Delegates to initJSONValue, so a null object yields an all-default instance.
	 */
	public OapClass(JSONObject json) {
		initJSONValue(json);
	}
	
	/**
	 * Copies only classid, classname, shortname, gid, usercount, manager1 and manager2. The other
	 * int fields stay 0, uid stays 0 and isChecked stays false. The source's orgver and classver
	 * are dropped.
	 */
	public OapClass(OapJMClass omc) {
		this.classid = omc.getClassid();
		this.classname = omc.getClassname();  
		this.shortname = omc.getShortname(); 
		this.gid = omc.getGid();  
		this.usercount = omc.getUsercount(); 
		this.manager1 = omc.getManager1(); 
		this.manager2 = omc.getManager2();
	}
	
	/**
	 * A null object returns at once and leaves every field as it was. Otherwise thirteen keys are
	 * read, from "classid" through "updatetime2", each named like its field. uid and isChecked are
	 * never touched here, so calling this again on an existing instance keeps them.
	 */
	public void initJSONValue(JSONObject json) {
		if(json==null){
			return;
		}
		
		classid = JSONObjecthelper.getInt(json, "classid"); 
		classname = JSONObjecthelper.getString(json, "classname");  
		shortname = JSONObjecthelper.getString(json, "shortname");
		gradeid = JSONObjecthelper.getInt(json, "gradeid");
		typeid = JSONObjecthelper.getInt(json, "typeid"); 
		unitid = JSONObjecthelper.getInt(json, "unitid");  
		gid = JSONObjecthelper.getInt(json, "gid");  
		gid1 = JSONObjecthelper.getInt(json, "gid1"); 
		usercount = JSONObjecthelper.getInt(json, "usercount"); 
		manager1 = JSONObjecthelper.getInt(json, "manager1"); 
		manager2 = JSONObjecthelper.getInt(json, "manager2");  
		updatetime = JSONObjecthelper.getInt(json, "updatetime");  
		updatetime2 = JSONObjecthelper.getInt(json, "updatetime2"); 
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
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

	public int getGradeid() {
		return gradeid;
	}

	public void setGradeid(int gradeid) {
		this.gradeid = gradeid;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getGid1() {
		return gid1;
	}

	public void setGid1(int gid1) {
		this.gid1 = gid1;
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

	public int getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}

	public int getUpdatetime2() {
		return updatetime2;
	}

	public void setUpdatetime2(int updatetime2) {
		this.updatetime2 = updatetime2;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
