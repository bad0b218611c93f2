/*
 * Reads a U-protocol body in order from a byte array given to setSrc, numbers big-endian through
 * DataNarrow and strings as UTF-8. setSrc must be called first and resets both cursors; each read
 * advances the main or the child cursor by the field's size. As one shared instance it holds one
 * body at a time, so calling setSrc again in the middle of parsing loses the first body's
 * position.
 */
package com.nd.android.u.ims.utils;

import java.nio.charset.Charset;

/**
 * U协议包体解析工具：主游标按字段顺序读取包体；子游标从 setChildindex 时主游标的位置起，
 * 独立读取一个子记录，不影响主游标。只在接收线程中使用。
 */
public class ParseCmdUtil {

	private static ParseCmdUtil instance = new ParseCmdUtil();

	private byte[] src;
	private int index = 0;
	private int childindex = 0;

	public static ParseCmdUtil getInstance() {
		return instance;
	}

	public void setSrc(byte[] src) {
		this.src = src;
		index = 0;
		childindex = 0;
	}

	public int getByte() {
		// Unsigned: the byte 0xFF returns 255, not -1.
		int result = src[index] & 0xFF;
		index++;
		return result;
	}

	public int getShort() {
		int result = DataNarrow.bytesToShort(src, index);
		index += 2;
		return result;
	}

	public int getInt() {
		int result = DataNarrow.bytesToInt(src, index);
		index += 4;
		return result;
	}

	public long getLong() {
		long result = DataNarrow.bytesToLong(src, index);
		index += 8;
		return result;
	}

	/**
	 * 2字节长度 + 字符串
	 */
	public String getString() {
		// Reads the length first and then that many bytes, advancing the cursor by 2 + len in
		// total.
		return getString(getShort());
	}

	/**
	 * 不带长度的len个字节
	 */
	public String getString(int len) {
		// len counts bytes, not characters; a multibyte UTF-8 character cut by len decodes as
		// replacement characters.
		String result = toStr(index, len);
		index += len;
		return result;
	}

	public void moveIndex(int len) {
		index += len;
	}

	public void setChildindex() {
		// Child reads never move the main cursor, so after a nested record is read with them the
		// main cursor has to be moved past it with moveIndex.
		childindex = index;
	}

	public int getChildByte() {
		int result = src[childindex] & 0xFF;
		childindex++;
		return result;
	}

	public int getChildShort() {
		int result = DataNarrow.bytesToShort(src, childindex);
		childindex += 2;
		return result;
	}

	public int getChildInt() {
		int result = DataNarrow.bytesToInt(src, childindex);
		childindex += 4;
		return result;
	}

	public long getChildLong() {
		long result = DataNarrow.bytesToLong(src, childindex);
		childindex += 8;
		return result;
	}

	public String getChildString() {
		return getChildString(getChildShort());
	}

	public String getChildString(int len) {
		String result = toStr(childindex, len);
		childindex += len;
		return result;
	}

	public void moveChildIndex(int len) {
		childindex += len;
	}

	private String toStr(int from, int len) {
		return new String(src, from, len, Charset.forName("UTF-8"));
	}
}
