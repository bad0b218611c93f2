/*
 * Turns the quota JSON into a ServerCapacity; both keys are required, and getLong throws
 * JSONException when one is missing or not numeric.
 */
package com.nd.teamfile.sdk.parser.json;

import com.nd.teamfile.sdk.type.ServerCapacity;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads a group's quota {"capacity":bytes,"used":bytes}. */
public class CapacityParser {

	public ServerCapacity parse(JSONObject json) throws JSONException {
		ServerCapacity capacity = new ServerCapacity();
		capacity.setCapacity(json.getLong("capacity"));
		capacity.setUsedSize(json.getLong("used"));
		return capacity;
	}
}
