/*
 * Builds a SinaGroup from one group JSON object. Every scalar field is read with the throwing
 * getters, and the embedded user is parsed through UserInfoParser.
 */
package com.nd.weibo.buss.sina.parser.json;

import android.text.TextUtils;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.nd.parser.json.UserInfoParser;
import com.nd.weibo.buss.type.SinaGroup;
import com.nd.weibo.buss.type.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaGroupParser extends AbstractObjParser<SinaGroup> {

	@Override
	public SinaGroup parse(JSONObject json) throws JSONException {
		SinaGroup group = new SinaGroup();
		// Each get call throws JSONException on a missing key, so a group lacking any of these ten
		// fields, or user, fails as a whole.
		group.setId(json.getLong("id"));
		group.setIdString(json.getString("idstr"));
		group.setName(json.getString("name"));
		group.setMode(json.getString("mode"));
		group.setProfileImgUrl(json.getString("profile_image_url"));
		group.setDescription(json.getString("description"));
		group.setCreateString(json.getString("created_at"));
		group.setVisible(json.getInt("visible"));
		group.setLikeCount(json.getInt("like_count"));
		group.setMemberCount(json.getInt("member_count"));
		// The user value is read as text and parsed again into a JSONObject; an empty string
		// passes null to UserInfoParser instead.
		String userStr = json.getString("user");
		UserInfo user;
		UserInfoParser userParser = new UserInfoParser();
		user = userParser.parse(TextUtils.isEmpty(userStr) ? null
				: new JSONObject(userStr));
		group.setUser(user);
		return group;
	}

	@Override
	public JSONObject toJSONObject(SinaGroup t) throws JSONException {
		return null;
	}

}
