/*
 * Abstract base for single-object parsers that map one JSONObject to a BaseType item and back,
 * left entirely to subclasses.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.BaseType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractObjParser<T extends BaseType> implements ObjParser<T>{


    public abstract T parse(JSONObject jo) throws JSONException ;

    public abstract JSONObject toJSONObject(T t) throws JSONException ;

}
