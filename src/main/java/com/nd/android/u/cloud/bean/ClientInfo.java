/*
 * Carries the client's app id, platform, device and system details and turns them into a JSON
 * object with one key per field, named exactly as the field.
 */
package com.nd.android.u.cloud.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端信息，随通行证请求发送（clientinfo）
 */
public class ClientInfo {
	public int appid;
	public String platform;
	public String platformver;
	public String packetid;
	public String deviceid;
	public String devicetype;
	public String systype;
	public String sysver;

	public ClientInfo() {
	}

	/**
	 * Null string fields are left out of the result, since JSONObject.put with a null value
	 * removes the key instead of storing it.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("appid", appid);
		json.put("platform", platform);
		json.put("platformver", platformver);
		json.put("packetid", packetid);
		json.put("deviceid", deviceid);
		json.put("devicetype", devicetype);
		json.put("systype", systype);
		json.put("sysver", sysver);
		return json;
	}
}
