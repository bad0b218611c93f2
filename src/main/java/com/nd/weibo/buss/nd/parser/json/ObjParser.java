/*
 * Contract for converting a single BaseType item to and from a JSONObject.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.BaseType;

import org.json.JSONException;
import org.json.JSONObject;

public interface ObjParser<T extends BaseType>  {

    T parse(JSONObject jo) throws JSONException;

    JSONObject toJSONObject(T t) throws JSONException;
}
