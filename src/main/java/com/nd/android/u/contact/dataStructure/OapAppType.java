/*
 * Holds the code and display name of an application type, read from a JSON object or filled
 * through setters. toString prints both fields.
 */
package com.nd.android.u.contact.dataStructure;

import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

public class OapAppType {
	public String mTypecode;
	public String mTypename;
	
	public final String getTypecode() {
		return mTypecode;
	}
	
	public final void setTypecode(String typecode) {
		this.mTypecode = typecode;
	}
	
	public final String getTypename() {
		return mTypename;
	}
	
	public final void setTypename(String typename) {
		this.mTypename = typename;
	}

	public OapAppType() {}
	
	/**
	 * Reads the "typecode" and "typename" keys through JSONObjecthelper. How a missing key is
	 * handled is left to that helper.
	 */
	public OapAppType(JSONObject json) {
		mTypecode = JSONObjecthelper.getString(json, "typecode");
		mTypename = JSONObjecthelper.getString(json, "typename");
	}
	
	@Override
	public final String toString() {
		return "OapAppType [typecode=" + mTypecode + ", typename=" + mTypename + "]";
	}
	
	
}
