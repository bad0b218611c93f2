/*
 * Null-tolerant getters over org.json objects: each returns a default ("" for strings, 0 for
 * numbers, null for arrays and objects) instead of throwing when the source is null, the key is
 * missing or a lookup fails, printing the stack trace in that last case.
 */
package com.nd.android.u.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjecthelper {
	private final static String TAG = "JSONObjecthelper";

	public static String getString(JSONObject jObj, String name) {
		if(jObj == null) return "";
		if (jObj.has(name)) {
			try {
				return jObj.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return "";
	}
	
	/**
	 * Unlike getString, which turns a JSON null into the text "null", this returns "" for it.
	 */
	public static String getFilterString(JSONObject jObj, String name) {
		if(jObj== null) return "";
		if (jObj.has(name)) {
			try {
				return jObj.get(name) != JSONObject.NULL && !jObj.isNull(name) ?  jObj.getString(name) : "";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return "";
	}
	
	/**
	 * Reads the value as a string first, so both 5 and "5" pass; an empty string or anything
	 * RegexUtils.isNumeric rejects gives 0 without calling getInt.
	 */
	public static int getInt(JSONObject jObj, String name) {
		if(jObj== null) return 0;
		if (jObj.has(name)) {
			try {
				String r =jObj.getString(name);
				return r != null && !"".equals(r) && RegexUtils.isNumeric(r) ? jObj.getInt(name) : 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return 0;
	}

	public static long getLong(JSONObject jObj, String name) {
		if(jObj== null) return 0l;
		if (jObj.has(name)) {
			try {
				String r =jObj.getString(name);
				return r != null && !"".equals(r) && RegexUtils.isNumeric(r) ? jObj.getLong(name) : 0l;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return 0;
	}

	public static JSONArray getJSONArray(JSONObject jObj, String name) {
		if(jObj== null) return null;
		if (jObj.has(name)) {
			try {
				return jObj.getJSONArray(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return null;
	}

	public static JSONObject getJSONObject(JSONObject jObj, String name) {
		if(jObj== null) return null;
		if (jObj.has(name)) {
			try {
				return jObj.getJSONObject(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return null;
	}
	
	/**
	 * Null or empty values are skipped, leaving the key absent rather than set to an empty string.
	 */
	public static void putString(JSONObject jObj, String name, String val) throws JSONException {
		if ((jObj != null) && (val != null && !"".equals(val))) {
			jObj.put(name, val);
		}
	}
	
	/**
	 * An index past the end either fails the length check or makes getJSONObject throw; both give
	 * null.
	 */
	public static JSONObject getJSONObject(JSONArray jObjArray , int index){
		if(jObjArray==null ||jObjArray.length()<index) return null;
		JSONObject obj=null;
		try {
			obj = jObjArray.getJSONObject(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
