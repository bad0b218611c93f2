/*
 * Maps a praise entry between JSON and Praise, nesting its user through UserInfoParser and its
 * topic through TopicInfoParser.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Praise;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞过的项目信息解析
 *
 */
public class PraiseParser extends AbstractObjParser<Praise> {

	/**
	 * 解析数组项
	 */
	@Override
	public Praise parse(JSONObject jo) throws JSONException {
		// A null input gives a Praise with default fields.
		Praise item = new Praise();
		if (jo != null) {
			item.id = jo.optLong("id");
			UserInfoParser mParser = new UserInfoParser();
			item.mUser = mParser.parse(jo.optJSONObject("user"));
			TopicInfoParser tParser = new TopicInfoParser();
			item.mTopic = tParser.parse(jo.optJSONObject("topic"));
			item.praise_time = jo.optLong("praise_time");
		}
		return item;
	}

	@Override
	public JSONObject toJSONObject(Praise t) throws JSONException {
		// A null praise yields an empty object; the nested user and topic are passed to their
		// parsers as they are, even when null.
		JSONObject jo = new JSONObject();
		if(t != null){
			jo.put("id", t.id);
			jo.put("praise_time", t.praise_time);
			UserInfoParser mParser = new UserInfoParser();
			jo.put("user", mParser.toJSONObject(t.mUser));
			TopicInfoParser tParser = new TopicInfoParser();
			jo.put("topic", tParser.toJSONObject(t.mTopic));
		}
		return jo;
	}
}
