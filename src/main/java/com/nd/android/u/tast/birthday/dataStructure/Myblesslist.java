/*
 * Plain holder for one entry of a bless list: total, user id, name, work id and add time.
 * setJsonObject overwrites all five fields from the same-named keys via JSONObjecthelper, and the
 * setters let callers fill it by hand instead.
 */
package com.nd.android.u.tast.birthday.dataStructure;

import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

public class Myblesslist {

	private long total;
	private long uid;
	private String username;
	private String workid;
	private long addtime;
	
	public long getTotal() {
		return total;
	}
	public void setTotal(long total) {
		this.total = total;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getWorkid() {
		return workid;
	}
	public void setWorkid(String workid) {
		this.workid = workid;
	}
	public long getAddtime() {
		return addtime;
	}
	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
	
	public void setJsonObject(JSONObject p_JsonObject){
		// total is read from each entry object itself, so every entry carries its own copy of it.
		this.total=JSONObjecthelper.getLong(p_JsonObject, "total");
		this.uid=JSONObjecthelper.getLong(p_JsonObject, "uid");
		this.username=JSONObjecthelper.getString(p_JsonObject, "username");
		this.workid=JSONObjecthelper.getString(p_JsonObject, "workid");
		this.addtime=JSONObjecthelper.getLong(p_JsonObject, "addtime");
				
	}
	
}
