/*
 * A serializable record of one blocked uid and its owner's id.
 */
package com.common.commonInterface.contact;

import java.io.Serializable;

import org.json.JSONObject;

import com.nd.android.u.utils.JSONObjecthelper;

/**
 * One user on the private blacklist of the user myoapid.
 */
public class BlackListPerson implements Serializable {
	private static final long serialVersionUID = 1L;
	public long uid;
	public long myoapid;

	public BlackListPerson() {
	}

	public void LoadFromJson(JSONObject json) {
		// Only uid comes from the JSON; myoapid keeps whatever the caller set.
		this.uid = JSONObjecthelper.getLong(json, "uid");
	}
}
