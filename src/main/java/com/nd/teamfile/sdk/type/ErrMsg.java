/*
 * A plain holder; ErrMsgParser fills code from the body (0 when absent) and msg (null when
 * absent).
 */
package com.nd.teamfile.sdk.type;

/** The error body of a failed call, with the HTTP status set by the caller. */
public class ErrMsg {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
