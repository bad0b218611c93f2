/*
 * Both fields are required: a missing "uid" or "name" throws JSONException instead of giving a
 * half-filled UserInfo.
 */
package com.nd.teamfile.sdk.parser.json;

import com.nd.teamfile.sdk.type.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads a user {"uid":n,"name":"..."}. */
public class UserParser {

	public UserInfo parse(JSONObject json) throws JSONException {
		UserInfo user = new UserInfo();
		user.setUid(json.getLong("uid"));
		user.setName(json.getString("name"));
		return user;
	}
}
