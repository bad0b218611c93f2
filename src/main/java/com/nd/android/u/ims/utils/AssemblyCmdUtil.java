/*
 * Builds U-protocol packets in a single byte array. A msgDataHead overload allocates buf as 28
 * header bytes plus the body length and writes the header fields. It leaves index at 28, so the
 * set methods then append the body in call order. Each setter writes at index and advances it by
 * the field width. The body must therefore be written in the same order and total size that
 * dwLength promised in the header.
 */
package com.nd.android.u.ims.utils;

import com.nd.android.u.ims.IMSGlobalVariable;

/**
 * U协议命令组装工具类
 * 
 */
public class AssemblyCmdUtil {
	/**
	 * Packet under construction. It stays null until msgDataHead or setBuf allocates it, so
	 * calling a setter before that fails.
	 */
	private byte[] buf;
	/**
	 * Next write offset. Each setter advances it, and only the two msgDataHead overloads reset it
	 * to 0.
	 */
	private int index = 0;

	public void setLong(long src) {
		DataNarrow.longToBytes(src, buf, index);
		index += 8;
	}

	public void setInt(int src) {
		DataNarrow.intToBytes(src, buf, index);
		index += 4;
	}

	public void setShort(int src) {
		DataNarrow.shortToBytes(src, buf, index);
		index += 2;
	}

	public void setString(String msg) {
		int msglen = DataNarrow.str2Tobytes(msg, buf, index);
		index += msglen;
	}

	public void setString(byte[] msg) {
		int msglen = msg.length;
		System.arraycopy(msg, 0, buf, index, msglen);
		index += msglen;
	}

	public void setBtye(int src) {
		buf[index] = (byte) src;
		index++;
	}

	/**
	 * The header is 28 bytes: flag 54328 (4), status 0 (2), uid from IMSGlobalVariable (8), zero
	 * (4), command (2), sequence (4) and body length (4). For example, dwLength 8 gives a 36-byte
	 * buf with index at 28 afterwards.
	 */
	public void msgDataHead(int wCmd, int dwSeq, int dwLength) {
		index = 0;
		buf = new byte[dwLength + 28];
		setInt(54328);
		setShort(0);
		setLong(IMSGlobalVariable.getInstance().getUid());
		setInt(0);
		setShort(wCmd);
		setInt(dwSeq);
		setInt(dwLength);
	}
	
	/**
	 * 模拟手机消息包头
	 * @param wCmd
	 * @param statuscode
	 * @param dwSeq
	 * @param dwLength
	 */
	public void msgDataHead(int wCmd, int statuscode, int dwSeq, int dwLength) {
		// Same layout as the three-argument overload, except that statuscode fills the 2-byte
		// status slot instead of 0.
		index = 0;
		buf = new byte[dwLength + 28];
		setInt(54328);
		setShort(statuscode);
		setLong(IMSGlobalVariable.getInstance().getUid());
		setInt(0);
		setShort(wCmd);
		setInt(dwSeq);
		setInt(dwLength);
	}

	/**
	 * Writes the same 28-byte header with status 0 at the current index, without allocating buf or
	 * resetting index. setBuf must size the buffer first, and repeated calls lay several headers
	 * one after another in it.
	 */
	public void msgOneDataHead(int wCmd, int dwSeq, int dwLength) {
		setInt(54328);
		setShort(0);
		setLong(IMSGlobalVariable.getInstance().getUid());
		setInt(0);
		setShort(wCmd);
		setInt(dwSeq);
		setInt(dwLength);
	}

	public void setBuf(int len) {
		buf = new byte[len];
	}

	public byte[] getBuf() {
		return buf;
	}
}
