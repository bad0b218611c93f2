/*
 * A tag attached to a user, filled from JSON by setJsonObject and displayed by its name through
 * toString. Two tags are equal when their tagid matches, whatever their uid or name.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

public class TagInfo implements Serializable {

	private static final long serialVersionUID = -6919537623845751990L;
	private long uid;
	private int tagid;
	private String tagname;
	
	private String groupname; //分组名称

	/**
	 * groupname is not read from the JSON and keeps whatever was set before.
	 */
	public void setJsonObject(JSONObject json) {
		uid = JSONObjecthelper.getLong(json, "uid");
		tagname = JSONObjecthelper.getString(json, "tagname");
		tagid = JSONObjecthelper.getInt(json, "tagid");
	}

	public String getGroupname() {
		// A missing group name is replaced by an empty string and stored, so later reads also see
		// "".
		if (groupname == null) {
			groupname = "";
		}
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tigid) {
		this.tagid = tigid;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
	
	@Override
	public String toString() {
		return tagname;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof TagInfo) {
			TagInfo tag = (TagInfo) o;
			if (tag.getTagid() == tagid) {
				return true;
			}
		}
		return false;
	}
	@Override
	public int hashCode() {
		return 0;
	}
}
