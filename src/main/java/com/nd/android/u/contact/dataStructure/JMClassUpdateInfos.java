/*
 * Holds one class update notice read from JSON: org version, object, object id, class id and opt,
 * all ints, with setters and a toString that lists every field.
 */
package com.nd.android.u.contact.dataStructure;

import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

public class JMClassUpdateInfos {
	private int orgver;
	private int objectid;
	private int object;
	private int class_id;
	private int opt;
	
	/**
	 * Each field is read with JSONObjecthelper.getInt under the key of the same name, so class_id
	 * keeps its underscore to match the JSON key.
	 */
	public JMClassUpdateInfos(JSONObject jsonUpdateInfos) {
		this.orgver = JSONObjecthelper.getInt(jsonUpdateInfos, "orgver");
		this.object = JSONObjecthelper.getInt(jsonUpdateInfos, "object");
		this.objectid = JSONObjecthelper.getInt(jsonUpdateInfos, "objectid");
		this.class_id = JSONObjecthelper.getInt(jsonUpdateInfos, "class_id");
		this.opt = JSONObjecthelper.getInt(jsonUpdateInfos, "opt");
	}

	public int getOrgver() {
		return orgver;
	}

	public void setOrgver(int orgver) {
		this.orgver = orgver;
	}

	public int getObjectid() {
		return objectid;
	}

	public void setObjectid(int objectid) {
		this.objectid = objectid;
	}

	public int getObject() {
		return object;
	}

	public void setObject(int object) {
		this.object = object;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public int getOpt() {
		return opt;
	}

	public void setOpt(int opt) {
		this.opt = opt;
	}

	@Override
	public String toString() {
		return "JMClassUpdateInfos [orgver=" + orgver + ", objectid="
				+ objectid + ", object=" + object + ", class_id=" + class_id
				+ ", opt=" + opt + "]";
	}

	

}
