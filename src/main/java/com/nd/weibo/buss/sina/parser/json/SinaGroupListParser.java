/*
 * Parses group lists. The StringBuilder overload reads the wrapper object, checks total_number and
 * lists, and hands the array to the array overload, which runs SinaGroupParser on each element. A
 * failed check is logged under the "debug" tag and returns null instead of a list.
 */
package com.nd.weibo.buss.sina.parser.json;

import android.util.Log;

import com.nd.weibo.buss.nd.parser.json.AbstractArrayParser;
import com.nd.weibo.buss.type.SinaGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaGroupListParser extends AbstractArrayParser<SinaGroup> {

	@Override
	public ArrayList<SinaGroup> parse(JSONArray arr) throws JSONException {
		ArrayList<SinaGroup> groupList = new ArrayList<SinaGroup>();
		SinaGroupParser parser = new SinaGroupParser();

		JSONObject object = null;
		int count = arr.length();
		for (int i = 0; i < count; i++) {
			object = arr.getJSONObject(i);
			groupList.add(parser.parse(object));
		}
		return groupList;
	}

	@Override
	public JSONArray toJSONArray(List<SinaGroup> group) throws JSONException {
		return null;
	}
	
	public ArrayList<SinaGroup> parse(StringBuilder sb) throws JSONException {
		// An empty builder skips parsing and returns null. A non-empty one must hold a valid JSON
		// object, or the constructor throws.
		if (sb.length() > 0) {
			JSONObject object = new JSONObject(sb.toString());
			if (object.has("total_number")) {
				int count = object.getInt("total_number");
				
				// A total_number of zero or less returns null even when lists is present, so
				// callers must handle null instead of an empty list.
				if (count > 0) {
					if (object.has("lists")) {
						JSONArray array = object.getJSONArray("lists");
						return parse(array);
					} else {
						debug("no lists");
					}
				} else {
					debug("count=0");
				}
			} else {
				debug("no total_number");
			}
		}
		
		return null;
	}

	private void debug(String s) {
		Log.d("debug", s);
	}
	
}
