/*
 * Parses a JSON array of wrapper objects into a TopicInfoList, taking each topic from the
 * wrapper's topic field and tagging it with the wrapper's id as request_id.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ 列表解析
 *
 */
public class AtTopicInfoListParser extends AbstractArrayParser<TopicInfo> {

	@Override
	public TopicInfoList parse(JSONArray ja) throws JSONException {
		TopicInfoList list = new TopicInfoList();
		// A null or empty array returns an empty list rather than null.
		if (ja != null && ja.length() != 0) {
			TopicInfoParser tiParser = new TopicInfoParser();
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				// getJSONObject throws JSONException if an element is not an object, which aborts
				// the whole parse.
				JSONObject jo = ja.getJSONObject(i);
				TopicInfo ti = tiParser.parse(jo.optJSONObject("topic"));
				ti.request_id = jo.optLong("id");
				list.add(ti);
			}
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<TopicInfo> t) throws JSONException {
		return null;
	}

}
