/*
 * Describes the device as a JSON object with the fixed platform "android" plus the model and OS
 * release read from Build when the object is created. The fields are public, so a caller can
 * override them before toJsonObject.
 */
package com.nd.rj.common.login.entity;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device that logs in, sent with a login as "clientinfo".
 */
public class ClientInfo {
	public String model = Build.MODEL;
	public String osVersion = Build.VERSION.RELEASE;

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("platform", "android");
		json.put("model", model);
		json.put("osver", osVersion);
		return json;
	}
}
