/*
 * Big-endian conversions between Java ints, shorts and longs and byte arrays, plus UTF-8 string
 * encoding with a 2-byte length prefix. Writers fill a caller's array at an index and readers read
 * from one; none check bounds, so the caller must leave room or an ArrayIndexOutOfBoundsException
 * is thrown.
 */
package com.nd.android.u.ims.utils;

import java.nio.charset.Charset;

/**
 * U协议的字节转换工具类。消息服务器的帧头和包体都用网络字节序(高位在前)，
 * 与LBS专用的 ReverseDataNarrow(低位在前)相反；字符串按UTF-8编码。
 */
public class DataNarrow {

	private static final Charset CHARSET = Charset.forName("UTF-8");

	public static void intToBytes(int args, byte[] buffer, int index) {
		// Example: 0x01020304 is written as the bytes 01 02 03 04.
		buffer[index] = (byte) ((args >> 24) & 0xFF);
		buffer[index + 1] = (byte) ((args >> 16) & 0xFF);
		buffer[index + 2] = (byte) ((args >> 8) & 0xFF);
		buffer[index + 3] = (byte) (args & 0xFF);
	}

	/**
	 * Only the low 16 bits are written, so 70000 is stored as 70000 - 65536 = 4464.
	 */
	public static void shortToBytes(int args, byte[] buffer, int index) {
		buffer[index] = (byte) ((args >> 8) & 0xFF);
		buffer[index + 1] = (byte) (args & 0xFF);
	}

	public static void longToBytes(long args, byte[] buffer, int index) {
		for (int i = 0; i < 8; i++) {
			buffer[index + i] = (byte) ((args >> (56 - 8 * i)) & 0xFF);
		}
	}

	public static int bytesToInt(byte[] args, int index) {
		// Masking each byte with 0xFF stops sign extension; the top byte still lands in the sign
		// bit, so FF FF FF FF reads as -1.
		return ((args[index] & 0xFF) << 24) | ((args[index + 1] & 0xFF) << 16)
				| ((args[index + 2] & 0xFF) << 8) | (args[index + 3] & 0xFF);
	}

	/**
	 * 无符号16位，返回 0..65535
	 */
	public static int bytesToShort(byte[] args, int index) {
		return ((args[index] & 0xFF) << 8) | (args[index + 1] & 0xFF);
	}

	public static long bytesToLong(byte[] args, int index) {
		long result = 0;
		for (int i = 0; i < 8; i++) {
			// Shifting the accumulated value left by 8 each round builds the long most significant
			// byte first, the reverse of longToBytes.
			result = (result << 8) | (args[index + i] & 0xFF);
		}
		return result;
	}

	/**
	 * 字符串的原始字节，不带长度
	 */
	public static byte[] strTobyte(String src) {
		if (src == null) {
			// null encodes like an empty string, giving a zero length prefix and no data.
			return new byte[0];
		}
		return src.getBytes(CHARSET);
	}

	/**
	 * 2字节长度(字节数) + 字符串字节
	 */
	public static byte[] str2Tobyte(String src) {
		byte[] data = strTobyte(src);
		byte[] result = new byte[data.length + 2];
		// The prefix is the UTF-8 byte count, not the character count: "中" is 3 bytes, so the
		// prefix is 00 03.
		shortToBytes(data.length, result, 0);
		System.arraycopy(data, 0, result, 2, data.length);
		return result;
	}

	/**
	 * 把带长度的字符串写到buffer的index处，返回写入的字节数
	 */
	public static int str2Tobytes(String src, byte[] buffer, int index) {
		// Returns the size including the prefix, so a caller can advance its own index by the
		// return value.
		byte[] data = str2Tobyte(src);
		System.arraycopy(data, 0, buffer, index, data.length);
		return data.length;
	}
}
