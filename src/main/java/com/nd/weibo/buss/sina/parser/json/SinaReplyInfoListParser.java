/*
 * Parses a JSON array of comments into a ReplyInfoList, one SinaReplyInfoParser result per
 * element, in order.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractArrayParser;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SinaReplyInfoListParser extends AbstractArrayParser<ReplyInfo> {

	@Override
	public ReplyInfoList parse(JSONArray array) throws JSONException {
		ReplyInfoList list = new ReplyInfoList();
		ReplyInfo ri;
		SinaReplyInfoParser reloader;
		// A null array yields an empty list instead of an exception, unlike the other list parsers
		// in this package.
		if (null != array){			
			reloader = new SinaReplyInfoParser();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				ri = reloader.parse(array.getJSONObject(i));
				list.add(ri);
			}
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<ReplyInfo> group) throws JSONException {
		return null;
	}
	
	
	
}
