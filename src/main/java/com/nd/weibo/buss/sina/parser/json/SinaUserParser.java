/*
 * Maps a Sina user JSON object to UserInfo and back, reading only id, name and avatar_hd when
 * parsing.
 */
package com.nd.weibo.buss.sina.parser.json;

import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaUserParser extends AbstractObjParser<UserInfo> {

	@Override
	public UserInfo parse(JSONObject json) throws JSONException {
		UserInfo userInfo = new UserInfo();
		String defaultName = ApplicationVariable.INSTANCE.applicationContext
				.getString(R.string.user_exist);
		// A null object or a blank name falls back to the user_exist string resource, so the
		// nickname is filled with that label instead of being left blank.
		if (json == null) {
			userInfo.nickname = defaultName;
		} else {
			userInfo.uid = json.optLong("id");
			String nick = json.optString("name");
			if (TextUtils.isEmpty(nick)) {
				nick = defaultName;
			}
			userInfo.nickname = nick;
			userInfo.avatar = json.optString("avatar_hd");
		}
		return userInfo;
	}

	@Override
	public JSONObject toJSONObject(UserInfo userInfo) throws JSONException {
		JSONObject json = new JSONObject();
		if (userInfo != null) {
			json.put("id", userInfo.uid);
			json.put("name", userInfo.nickname);
			// gender is written out, but parse does not read it, so it is lost on a round trip.
			json.put("gender", userInfo.gender);
			json.put("avatar_hd", userInfo.avatar);
		}
		return json;
	}

}
