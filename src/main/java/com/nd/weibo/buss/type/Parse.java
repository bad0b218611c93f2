/*
 * Converter contract between objects and org.json values: one pair turns an object into a JSON
 * object or array, the other builds an object from either, and every method may throw
 * JSONException.
 */
package com.nd.weibo.buss.type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Parse{
	public JSONObject toJSONObject(Object obj) throws JSONException;
	public JSONArray toJSONArray(Object obj) throws JSONException;
	public Object parse(JSONObject jsonObject) throws JSONException;
	public Object parse(JSONArray array) throws JSONException;
}
