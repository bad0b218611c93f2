/*
 * Converts location data between a JSONObject and GeoInfo in both directions, using the same seven
 * keys on each side so that toJSONObject output can be fed back into parse.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.GeoInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoParser extends AbstractObjParser<GeoInfo>{

	@Override
	public GeoInfo parse(JSONObject json) throws JSONException {
		GeoInfo geo = new GeoInfo();
		// optString gives an empty string instead of throwing when a key is absent, so a partial
		// location still yields a GeoInfo.
		geo.setLongitude(json.optString("longitude"));
		geo.setLatitude(json.optString("latitude"));
		geo.setCity(json.optString("city"));
		geo.setProvince(json.optString("province"));
		geo.setCityName(json.optString("city_name"));
		geo.setProvinceName(json.optString("province_name"));
		geo.setAddress(json.optString("address"));
		
		return geo;
	}

	@Override
	public JSONObject toJSONObject(GeoInfo t) throws JSONException {
		JSONObject json = new JSONObject();
		// A null field removes its key from the object instead of writing it, and parse then reads
		// that key back as an empty string.
		json.put("longitude", t.getLongitude());
		json.put("latitude", t.latitude);
		json.put("city", t.city);
		json.put("province", t.province);
		json.put("city_name", t.cityName);
		json.put("province_name", t.provinceName);
		json.put("address", t.address);
		return json;
	}
}
