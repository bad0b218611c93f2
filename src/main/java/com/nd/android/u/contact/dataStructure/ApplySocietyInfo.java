/*
 * Holds one society application, filled from JSON by LoadFromJson.
 */
package com.nd.android.u.contact.dataStructure;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplySocietyInfo {
	public long applyid = 0;
	public long uid = 0;
	public String gname = "";
	public String comment = "";

	/**
	 * Reads keys in order; a missing key stops it there, leaving earlier fields set and later ones
	 * at their defaults.
	 */
	public final void LoadFromJson(JSONObject jobdata) {
		try {
			this.applyid = jobdata.getLong("applyid");
			this.uid = jobdata.getLong("uid");
			this.gname = jobdata.getString("gname");
			this.comment = jobdata.getString("comment");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
