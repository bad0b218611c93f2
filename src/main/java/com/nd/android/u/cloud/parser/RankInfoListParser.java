/*
 * Turns a JSON array of rank objects into a list of RankInfo by running RankInfoParser on each
 * element.
 */
package com.nd.android.u.cloud.parser;

import com.nd.android.u.cloud.bean.RankInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RankInfoListParser extends AbstractArrayParser<RankInfo> {

	@Override
	public ArrayList<RankInfo> parse(JSONArray arrayObject) throws JSONException {
		ArrayList<RankInfo> rankGroup = new ArrayList<RankInfo>();
		RankInfoParser rankInfoParser = new RankInfoParser();
		for (int i = 0; i < arrayObject.length(); i++) {
			rankGroup.add(rankInfoParser.parse(arrayObject.getJSONObject(i)));
		}
		return rankGroup;
	}

	@Override
	public JSONArray toJSONArray(List<RankInfo> group) throws JSONException {
		return null;
	}

}
