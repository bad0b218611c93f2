/*
 * Converts a JSON array of users to and from UserInfoList, with one UserInfoParser handling every
 * element in order.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.UserInfo;
import com.nd.weibo.buss.type.UserInfoList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户列表解析
 *
 */
public class UserInfoListParser extends AbstractArrayParser<UserInfo> {

    @Override
    public UserInfoList parse(JSONArray ja) throws JSONException {
        // A null array gives an empty list.
        UserInfoList list = new UserInfoList();
        if (ja != null) {
            UserInfoParser parser = new UserInfoParser();
            for (int i = 0; i < ja.length(); i++) {
                // A JSON null or non-object element makes getJSONObject throw, even though
                // UserInfoParser itself would accept null.
                list.add(parser.parse(ja.getJSONObject(i)));
            }
        }
        return list;
    }

    @Override
    public JSONArray toJSONArray(List<UserInfo> t) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        UserInfoParser parser = new UserInfoParser();
        // t must be non-null. A null item inside it is accepted and written as {} by
        // UserInfoParser.
        for (UserInfo item : t) {
            jsonArray.put(parser.toJSONObject(item));
        }
        return jsonArray;
    }
}
