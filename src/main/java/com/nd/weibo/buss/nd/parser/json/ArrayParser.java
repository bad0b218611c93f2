/*
 * Contract for converting between a JSON array and a list of BaseType items, in both directions.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.BaseType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface ArrayParser<T extends BaseType>{

    public List<T> parse(JSONArray ja) throws JSONException;

    public JSONArray toJSONArray(List<T> t) throws JSONException ;

}
