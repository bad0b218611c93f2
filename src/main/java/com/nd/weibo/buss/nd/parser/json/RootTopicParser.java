/*
 * Maps a topic wrapper with an exists flag between JSON and RootTopic, reading or writing the
 * nested topic only when exists is 1.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.RootTopic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子信息
 *
 */
public class RootTopicParser extends AbstractObjParser<RootTopic>{

	@Override
	public RootTopic parse(JSONObject jo) throws JSONException {
		RootTopic rt = new RootTopic();
		if (jo != null) {
            rt.exists = jo.optInt("exists");
            // Any other exists value, including a missing key read as 0, leaves topic unset.
            if(rt.exists == 1){
            	TopicInfoParser riParser = new TopicInfoParser();
            	rt.topic = riParser.parse(jo.optJSONObject("topic"));
            }
		}
		return rt;
	}

	@Override
	public JSONObject toJSONObject(RootTopic rt) throws JSONException {
		JSONObject jo = new JSONObject();
		if(rt != null){
			jo.put("exists", rt.exists);
			// The same rule holds on output: the topic key is left out unless exists is 1.
			if(rt.exists == 1){
				TopicInfoParser riParser = new TopicInfoParser();
				JSONObject j = riParser.toJSONObject(rt.topic);
				jo.put("topic", j);
			}
		}
	    return jo;
	}
}
