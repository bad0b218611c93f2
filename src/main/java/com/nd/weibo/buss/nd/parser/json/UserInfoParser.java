/*
 * Maps a user between JSON and UserInfo using five keys. Both directions turn null input into an
 * empty counterpart rather than failing.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息解析
 *
 */
public class UserInfoParser extends AbstractObjParser<UserInfo> {

    @Override
    public UserInfo parse(JSONObject jo) throws JSONException {
        // A null object gives an empty UserInfo, so callers can read user fields safely.
        UserInfo user = new UserInfo();
        if (jo != null) {
            // Absent keys read as the opt defaults: uid, gender and sys_avatar_id become 0, and
            // nickname and avatar become empty strings.
            user.uid = jo.optLong("uid");
            user.nickname = jo.optString("nickname");
            user.avatar = jo.optString("avatar");
            user.gender = jo.optInt("gender");
            // The JSON key sys_avatar_id maps to the field sysAvatarID, so a rename on either side
            // breaks round trips through toJSONObject.
            user.sysAvatarID = jo.optInt("sys_avatar_id");
        }
        return user;
    }

    @Override
    public JSONObject toJSONObject(UserInfo user) throws JSONException {
        // A null user yields an empty object; the database stores it as the user column.
        JSONObject jo = new JSONObject();
        if (user != null) {
            jo.put("uid", user.uid);
            // A null nickname or avatar is dropped from the object by put, and parse reads it back
            // as an empty string.
            jo.put("nickname", user.nickname);
            jo.put("avatar", user.avatar);
            jo.put("gender", user.gender);
            jo.put("sys_avatar_id", user.sysAvatarID);
        }
        return jo;
    }
}
