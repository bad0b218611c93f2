/*
 * A friend search hit parsed from JSON by LoadFromJson, implementing Serializable with a fixed
 * serialVersionUID. A null JSON leaves every field unchanged.
 */
package com.nd.android.u.cloud.bean.friendRcmmnd;

import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.contact.cache.UserCacheManager;

import java.io.Serializable;

import org.json.JSONObject;

public class FriendSearchResult implements Serializable {

	private static final long serialVersionUID = 7029355552159183592L;

	public long uid;

	public String userName;

	public String className;// 班级

	public String specialty;// 专业

	public String grade;// 年级

	public String homeTown;

	public int gender; // 性別

	public int sysAvatarId;

	public void LoadFromJson(JSONObject json) {
		if (json == null)
			return;
		uid = json.optLong("uid");
		userName = json.optString("name");
		gender = json.optInt("gender");
		className = json.optString("classname");
		specialty = json.optString("specialty");
		grade = json.optString("grade");
		// Utils.getHometownByCode turns the "nativecode" value into hometown text. Missing string
		// keys give "" from optString, and a missing uid gives 0.
		homeTown = Utils.getHometownByCode(json.optString("nativecode"));
		sysAvatarId = UserCacheManager.getSysAvatarId(uid);
	}
}
