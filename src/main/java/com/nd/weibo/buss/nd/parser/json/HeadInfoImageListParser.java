/*
 * Parses a JSON array of head images into a HeadInfoImageList through HeadInfoImageParser.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.HeadInfoImage;
import com.nd.weibo.buss.type.HeadInfoImageList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HeadInfoImageListParser extends AbstractArrayParser<HeadInfoImage> {

	@Override
	public HeadInfoImageList parse(JSONArray ja) throws JSONException {
		// Unlike IdolListParser or TallyListParser, a null array gives a null result here, not an
		// empty list.
		HeadInfoImageList list = null;
		if (ja != null) {
			list = new HeadInfoImageList();
			HeadInfoImageParser imageParser = new HeadInfoImageParser();
			for (int i = 0; i < ja.length(); i ++) {
				list.add(imageParser.parse(ja.getJSONObject(i)));
			}
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<HeadInfoImage> t) throws JSONException {
		return null;
	}

}
