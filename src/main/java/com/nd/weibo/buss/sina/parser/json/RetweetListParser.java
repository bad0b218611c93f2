/*
 * Parses a JSON array of posts into a TopicInfoList by running one TopicInfoParser over each
 * element in order.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractArrayParser;
import com.nd.weibo.buss.nd.parser.json.TopicInfoParser;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RetweetListParser extends AbstractArrayParser<TopicInfo> {

	@Override
	public TopicInfoList parse(JSONArray array) throws JSONException {
		TopicInfoList list = new TopicInfoList();
		TopicInfo ti;
		TopicInfoParser itemParser = new TopicInfoParser();
		int len = array.length();


		for (int i = 0; i < len; i++) {
			// getJSONObject throws if an element is not an object, which stops the whole list
			// instead of skipping that entry.
			ti = itemParser.parse(array.getJSONObject(i));
			
			list.add(ti);
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<TopicInfo> group) throws JSONException {
		return null;
	}

}
