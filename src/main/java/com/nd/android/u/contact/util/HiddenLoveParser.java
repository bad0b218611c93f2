/*
 * Builds a HiddenLoveInfo from a JSON object, copying only the fields that are present; a null
 * object yields an empty info rather than null.
 */
package com.nd.android.u.contact.util;

import com.nd.android.u.cloud.parser.AbstractObjParser;
import com.nd.android.u.contact.dataStructure.HiddenLoveInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class HiddenLoveParser extends AbstractObjParser<HiddenLoveInfo> {

	@Override
	public final HiddenLoveInfo parse(JSONObject json) throws JSONException {
		HiddenLoveInfo info = new HiddenLoveInfo();	
		if(null == json){
			return info;
		}
		// A field of the wrong type throws inside the try; the exception is printed and the info
		// comes back with only the fields read before it.
		try {
			
			if(json.has("uid")){
				info.uid = json.getLong("uid");
			}
			if(json.has("begintime")){
				info.begintime = json.getString("begintime");
			}
			if(json.has("begintime2")){
				info.begintime2 = json.getString("begintime2");
			}
			if(json.has("mutual")){
				info.mutual = json.getInt("mutual");
			}
			if(json.has("nickname")){
				info.nickname = json.getString("nickname");
			}
			if(json.has("endtime")){
				info.endtime = json.getString("endtime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	@Override
	public final JSONObject toJSONObject(HiddenLoveInfo t) throws JSONException {
		return null;
	}
}
