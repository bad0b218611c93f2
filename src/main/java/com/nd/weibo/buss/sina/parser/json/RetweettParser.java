/*
 * Maps a post JSON object to TopicInfo and back. UserInfoParser handles the user data, and
 * StatusParser handles a nested retweeted_status in both directions. Parsed posts are flagged as
 * coming only from Sina.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.nd.parser.json.UserInfoParser;
import com.nd.weibo.buss.sina.Utils;
import com.nd.weibo.buss.type.RootTopic;
import com.nd.weibo.buss.type.TopicInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RetweettParser extends AbstractObjParser<TopicInfo> {
	
	@Override
	public TopicInfo parse(JSONObject json) throws JSONException {
		TopicInfo t = new TopicInfo();
		// A created_at string longer than 15 characters is taken as a formatted date and parsed
		// with the pattern. Anything shorter, such as the numeric value toJSONObject writes, is
		// read with optLong, which gives 0 when the value is absent or not a number.
		if (json.optString("created_at").length() > 15) {
			t.post_time = Utils.sinaDate2Long(json.getString("created_at"),
					"EEE MMM dd HH:mm:ss z yyyy");
		} else {
			t.post_time = json.optLong("created_at");
		}
		t.tid = json.optLong("id");
		t.content = json.optString("text");
		t.from_string = json.optString("source");
		t.user = new UserInfoParser().parse(json.optJSONObject("user"));
		// isNull is true both for a missing key and for an explicit JSON null, so only a real
		// nested object creates a RootTopic with exists set to 1.
		if (!json.isNull("retweeted_status")) {
			t.root_topic = new RootTopic();
			t.root_topic.exists = 1;
			t.root_topic.topic = new StatusParser()
					.parse(json.optJSONObject("retweeted_status"));
		}
		t.isOnlySina = true;
		return t;
	}

	@Override
	public JSONObject toJSONObject(TopicInfo t) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("created_at", t.post_time);
		json.put("id", t.tid);
		json.put("text", t.content);
		json.put("source", t.from_string);
		if (t.user != null) {
			json.put("user", new UserInfoParser().toJSONObject(t.user));
		}
		// The nested post is written only when exists equals 1, matching the value parse sets.
		if (t.root_topic != null && 1 == t.root_topic.exists) {
			json.put("retweeted_status", new StatusParser()
					.toJSONObject(t.root_topic.topic));
		}
		return json;
	}
}
