/*
 * Abstract base for list parsers that turn a JSON array into a list of BaseType items and back;
 * subclasses supply both methods.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.BaseType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractArrayParser<T extends BaseType> implements ArrayParser<T>{

    public abstract List<T> parse(JSONArray ja) throws JSONException;

    public abstract JSONArray toJSONArray(List<T> t) throws JSONException;

}
