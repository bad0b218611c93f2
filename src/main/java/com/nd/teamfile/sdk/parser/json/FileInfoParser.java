/*
 * Maps one server file object onto a FileInfo; only "fid" and "name" are required, and the rest
 * default to 0 or null when absent.
 */
package com.nd.teamfile.sdk.parser.json;

import com.nd.teamfile.sdk.type.FileInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one server file: {"fid","name","gid","size","uid","username","ctime"(seconds),"md5","sha1"}.
 * A file read from the server is in state 1 (uploaded), so FileDb keeps it apart from the
 * pending uploads in state 0.
 */
public class FileInfoParser {

	public FileInfo parse(JSONObject json) throws JSONException {
		FileInfo info = new FileInfo();
		info.setId(json.getString("fid"));
		info.setName(json.getString("name"));
		info.setGid(json.optLong("gid"));
		info.setSize(json.optLong("size"));
		info.setCreaterUid(json.optLong("uid"));
		info.setCreateUsername(json.optString("username", null));
		// The server sends seconds and FileInfo keeps milliseconds, so a ctime of 90 becomes
		// 90000.
		info.setCreateTime(json.optLong("ctime") * 1000);
		info.setMd5(json.optString("md5", null));
		info.setSha1(json.optString("sha1", null));
		info.setState(1);
		return info;
	}
}
