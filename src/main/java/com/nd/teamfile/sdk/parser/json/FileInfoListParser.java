/*
 * Builds a FileInfoList by running FileInfoParser over each array element, keeping the server's
 * order.
 */
package com.nd.teamfile.sdk.parser.json;

import com.nd.teamfile.sdk.type.FileInfoList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a file list: a bare array of files (paged list), or the whole list as
 * {"total":n,"items":[file,...]}.
 */
public class FileInfoListParser {

	public FileInfoList parse(JSONArray array) throws JSONException {
		FileInfoList list = new FileInfoList();
		FileInfoParser parser = new FileInfoParser();
		for (int i = 0; i < array.length(); i++) {
			// A non-object element, or a file without fid or name, throws and drops the whole
			// list.
			list.add(parser.parse(array.getJSONObject(i)));
		}
		return list;
	}

	public FileInfoList parseServerData(JSONObject json) throws JSONException {
		// "total" is never read; a body without "items" yields an empty list instead of an error.
		JSONArray items = json.optJSONArray("items");
		if (items == null) {
			return new FileInfoList();
		}
		return parse(items);
	}
}
