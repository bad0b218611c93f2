/*
 * Untyped contract for parsing either a JSONObject or a JSONArray and turning an object back into
 * either form.
 */
package com.nd.weibo.buss.nd.parser.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Parse {

    Object parse(JSONObject jo) throws JSONException;

    Object parse(JSONArray ja) throws JSONException;

    JSONArray toJSONArray(Object t) throws JSONException;

    JSONObject toJSONObject(Object t) throws JSONException;
}
