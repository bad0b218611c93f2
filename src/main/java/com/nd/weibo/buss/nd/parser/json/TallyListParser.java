/*
 * Parses a JSON array of count records into a TallyList through TallyParser.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Tally;
import com.nd.weibo.buss.type.TallyList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 计数列表
 *
 */
public class TallyListParser extends AbstractArrayParser<Tally> {

	@Override
	public TallyList parse(JSONArray ja) throws JSONException {
		TallyList list = new TallyList();
		// A null array gives an empty list, and a non-object element makes getJSONObject throw.
		if (ja != null) {
			TallyParser tiParser = new TallyParser();
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				Tally ti = tiParser.parse(ja.getJSONObject(i));
				list.add(ti);
			}
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<Tally> t) throws JSONException {
		return null;
	}
}
