/*
 * Wraps one organization record from the server as its raw JSONObject, kept as given for callers
 * to read.
 */
package com.nd.android.u.cloud.bean;

import org.json.JSONObject;

/**
 * 组织：服务器返回的组织信息
 */
public class Organization {
	public JSONObject json;

	public Organization(JSONObject json) {
		this.json = json;
	}
}
