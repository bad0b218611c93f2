/*
 * Abstract base that redeclares both ArrayParser methods as abstract, so each concrete JSON-array
 * parser must implement parse and toJSONArray.
 */
package com.nd.android.u.cloud.parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractArrayParser<T extends BaseType> implements ArrayParser<T> {
	@Override
	public abstract List<T> parse(JSONArray arrayObject) throws JSONException;
	@Override
	public abstract JSONArray toJSONArray(List<T> group) throws JSONException;
}
