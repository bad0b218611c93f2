/*
 * Converts a head image between JSON and HeadInfoImage, carrying only image_url and image_ts.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.HeadInfoImage;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadInfoImageParser extends AbstractObjParser<HeadInfoImage> {

	@Override
	public HeadInfoImage parse(JSONObject jo) throws JSONException {
		// Stays null for a null input, so callers must handle a null result.
		HeadInfoImage headInfoImage = null;
		if (jo != null) {
			headInfoImage = new HeadInfoImage();
			headInfoImage.image_url = jo.optString("image_url");
			headInfoImage.image_ts = jo.optLong("image_ts");
		}
		return headInfoImage;
	}

	@Override
	public JSONObject toJSONObject(HeadInfoImage t) throws JSONException {
		// Likewise null when t is null, rather than an empty object.
		JSONObject jsonObject = null;
		if (t != null) {
			jsonObject = new JSONObject();
			jsonObject.put("image_url", t.image_url);
			jsonObject.put("image_ts", t.image_ts);
		}
		return jsonObject;
	}

}
