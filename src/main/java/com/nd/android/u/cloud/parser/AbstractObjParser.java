/*
 * Abstract base that redeclares ObjParser's two methods as abstract, so concrete single-object
 * parsers must supply both.
 */
package com.nd.android.u.cloud.parser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractObjParser<T extends BaseType> implements ObjParser<T> {
	@Override
	public abstract T parse(JSONObject jo) throws JSONException;
	
	@Override
	public abstract JSONObject toJSONObject(T group) throws JSONException;
}
