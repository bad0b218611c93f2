/*
 * Parses a JSON array of Sina statuses into a TopicInfoList, running one shared StatusParser over
 * each element in order.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractArrayParser;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StatusListParser extends AbstractArrayParser<TopicInfo> {

	@Override
	public TopicInfoList parse(JSONArray array)
			throws JSONException {
		TopicInfoList list = new TopicInfoList();
		TopicInfo status;
		StatusParser statusParser = new StatusParser();
		int len = array.length();
		for (int i = 0; i < len; i++) {
			// A non-object element makes getJSONObject throw, which ends the parse of the whole
			// list.
			status = statusParser.parse(array
					.getJSONObject(i));
			list.add(status);
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<TopicInfo> group) throws JSONException {
		return null;
	}

}
