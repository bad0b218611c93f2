/*
 * Builds a RecommendInfo from one JSON object: the integer "number" becomes the common-friend
 * count, and the nested "user" object goes to UserInfoParser. toJSONObject returns null.
 */
package com.nd.weibo.buss.nd.parser.json.recommend;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.nd.parser.json.UserInfoParser;
import com.nd.weibo.buss.type.recommend.RecommendInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendInfoParser extends AbstractObjParser<RecommendInfo>{

    @Override
    public RecommendInfo parse(JSONObject json) throws JSONException {
        RecommendInfo recommendInfo = new RecommendInfo();
        // optInt yields 0 when "number" is missing or not numeric.
        recommendInfo.commonFriend = json.optInt("number");
        UserInfoParser userParser = new UserInfoParser();
        recommendInfo.userInfo = userParser.parse(json.optJSONObject("user"));
        return recommendInfo;
    }

    @Override
    public JSONObject toJSONObject(RecommendInfo t) throws JSONException {
        return null;
    }
    
}
