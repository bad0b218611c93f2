/*
 * Converts between a JSON array of reply wrappers and a ReplyInfoList; parsing unwraps each
 * element's reply field, while serialising writes the ReplyInfo objects directly with no wrapper.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表解析
 *
 */
public class ReplyInfoListParser extends AbstractArrayParser<ReplyInfo> {

	@Override
	public ReplyInfoList parse(JSONArray ja) throws JSONException {
		ReplyInfoList list = new ReplyInfoList();
		if (ja != null) {
			ReplyInfoParser riParser = new ReplyInfoParser();
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				// A missing reply field still yields an entry, because ReplyInfoParser returns a
				// ReplyInfo with a new user for null input.
				ReplyInfo ri = riParser.parse(ja.getJSONObject(i).optJSONObject("reply"));
				list.add(ri);
			}
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<ReplyInfo> t) throws JSONException {
		// Returns null for a null list.
		JSONArray jsonArray = null;
		if (t != null) {
			jsonArray = new JSONArray();
			ReplyInfoParser parser = new ReplyInfoParser();
			for (ReplyInfo item : t) {
				JSONObject json = parser.toJSONObject(item);
				jsonArray.put(json);
			}
		}
		return jsonArray;
	}
}
