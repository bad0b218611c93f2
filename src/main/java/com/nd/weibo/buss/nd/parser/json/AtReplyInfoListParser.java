/*
 * Parses a JSON array of wrapper objects into a ReplyInfoList, pulling each reply from the
 * wrapper's reply field and stamping it with the wrapper's id.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * “我的”@列表解析
 *
 */
public class AtReplyInfoListParser extends AbstractArrayParser<ReplyInfo> {

	@Override
	public ReplyInfoList parse(JSONArray ja) throws JSONException {
		ReplyInfoList list = new ReplyInfoList();
		if (ja != null) {
			ReplyInfoParser riParser = new ReplyInfoParser();
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				JSONObject jo = ja.getJSONObject(i);
				// ReplyInfoParser returns a ReplyInfo with a newly constructed user when the reply
				// field is missing, so every wrapper still yields an entry.
				ReplyInfo ri = riParser.parse(jo.optJSONObject("reply"));
				// The wrapper id, not the reply's rid, becomes request_id; a missing id gives 0.
				ri.request_id = jo.optLong("id");
				list.add(ri);
			}
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<ReplyInfo> t) throws JSONException {
		return null;
	}

}
