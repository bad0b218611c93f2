/*
 * Converts between a JSON array of idol entries and an IdolList, handing each element to
 * IdolParser.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Idol;
import com.nd.weibo.buss.type.IdolList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的idols列表
 *
 */
public class IdolListParser extends AbstractArrayParser<Idol>{

	@Override
	public IdolList parse(JSONArray ja) throws JSONException {
		IdolList iList = new IdolList();
		// A null array yields an empty list.
		if(ja != null){
			Idol idol;
			IdolParser parser = new IdolParser();
			for (int i = 0; i < ja.length(); i ++) {
				idol = parser.parse(ja.getJSONObject(i));
				iList.add(idol);
			}
		}
	    return iList;
	}

	@Override
	public JSONArray toJSONArray(List<Idol> t) throws JSONException {
		JSONArray jsonArray = new JSONArray();
        IdolParser attachParser = new IdolParser();
        // t must be non-null; each element goes through IdolParser.toJSONObject, which turns a
        // null element into an empty object.
        for (Idol item : t) {
            jsonArray.put(attachParser.toJSONObject(item));
        }
        return jsonArray;
	}
}
