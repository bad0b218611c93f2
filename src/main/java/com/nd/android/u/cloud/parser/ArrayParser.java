/*
 * Contract for converting between a JSON array and a list of BaseType items, in both directions.
 */
package com.nd.android.u.cloud.parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface ArrayParser<T extends BaseType> {
	public List<T> parse(JSONArray arrayObject) throws JSONException;
	
	public JSONArray toJSONArray(List<T> group) throws JSONException;
}
