/*
 * Mutable holder for one parsed incoming frame, whose header fields and body are set one by one by
 * whoever parses it.
 */
package com.nd.android.u.ims.bean;

/**
 * 收到的一帧：包头的状态码、命令号、序号、长度和包体。
 */
public class MsgData {
	private int wStatusCode;
	private int wCmd;
	private int dwSeq;
	private int dwLength;
	private byte[] body;

	public int getwStatusCode() {
		return wStatusCode;
	}

	public void setwStatusCode(int wStatusCode) {
		this.wStatusCode = wStatusCode;
	}

	public int getwCmd() {
		return wCmd;
	}

	public void setwCmd(int wCmd) {
		this.wCmd = wCmd;
	}

	public int getDwSeq() {
		return dwSeq;
	}

	public void setDwSeq(int dwSeq) {
		this.dwSeq = dwSeq;
	}

	public void setDwLength(int dwLength) {
		this.dwLength = dwLength;
	}

	public byte[] getBody() {
		return body;
	}

	/**
	 * Stores the given array reference as it is, without copying it.
	 */
	public void setBody(byte[] body) {
		this.body = body;
	}
}
