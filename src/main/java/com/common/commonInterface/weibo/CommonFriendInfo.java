/*
 * Friend entry with uid, nickname and a data value, filled from JSON.
 */
package com.common.commonInterface.weibo;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFriendInfo {
	public long uid = 0;
	public String nickName = "";
	public int data = 0;
	public void LoadFromJson(JSONObject jb) { 
		// Keys are read in the order uid, data, nickname; a missing or unconvertible key stops
		// there, so earlier fields keep new values and later ones keep their defaults.
		try {
			this.uid = jb.getLong("uid");
			this.data = jb.getInt("data");
			this.nickName = jb.getString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
