/*
 * Contract for converting one JSON object to a BaseType item and back.
 */
package com.nd.android.u.cloud.parser;

import org.json.JSONException;
import org.json.JSONObject;

public interface ObjParser<T extends BaseType> {
	public T parse(JSONObject jo) throws JSONException;
	public JSONObject toJSONObject(T group) throws JSONException;
}
