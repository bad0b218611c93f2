/*
 * Never throws: a missing "code" becomes 0 and a missing "msg" becomes null, so any JSON object
 * yields an ErrMsg.
 */
package com.nd.teamfile.sdk.parser.json;

import com.nd.teamfile.sdk.type.ErrMsg;

import org.json.JSONObject;

/** Reads an error body {"code":n,"msg":"..."}. */
public class ErrMsgParser {

	public ErrMsg parse(JSONObject json) {
		ErrMsg errMsg = new ErrMsg();
		errMsg.setCode(json.optInt("code"));
		errMsg.setMsg(json.optString("msg", null));
		return errMsg;
	}
}
