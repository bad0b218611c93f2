/*
 * Small stateless text helpers: blank and "null" checks for display, charset re-decoding, hex to
 * bytes, size formatting, and reading a uid out of a url.
 */
package com.nd.android.u.utils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers.
 */
public class TextHelper {
	private static final Pattern UID_IN_URL = Pattern.compile("[?&/]uid[=/](\\d+)");

	/** True for null, "" or blanks. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** The text for showing: "" for null or "null". */
	public static String getFliteStr(String text) {
		if (text == null || "null".equals(text)) {
			return "";
		}
		return text;
	}

	/** Re-reads the text's bytes in the old charset as the new charset. */
	public static String changeCharset(String text, String oldCharset, String newCharset) {
		if (text == null) {
			return null;
		}
		try {
			// Text made of UTF-8 bytes that were read as ISO-8859-1 is recovered with oldCharset
			// ISO-8859-1 and newCharset UTF-8; an unknown charset name returns the text unchanged.
			return new String(text.getBytes(oldCharset), newCharset);
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/** "e6b58b" to its bytes; null for null or an odd length. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair of hex digits becomes one byte, so "ff" gives -1 after the cast; a pair
			// that isn't hex throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/** A length in bytes as KB with one decimal. */
	public static String getFileLengthUnitKB(long length) {
		// 1536 gives "1.5KB" and 100 gives "0.1KB"; unlike CommUtil.formatNumber, small sizes are
		// not shown in bytes.
		return new DecimalFormat("0.0").format(length / 1024.0) + "KB";
	}

	/** The uid that a url names ("uid=123" or "/uid/123"), or 0. */
	public static long getUidFromUrl(String url) {
		if (url == null) {
			return 0;
		}
		Matcher m = UID_IN_URL.matcher(url);
		// find takes the first match, and "uid" must follow '?', '&' or '/', so "?a=1&uid=42"
		// gives 42 while "xuid=5" gives 0.
		return m.find() ? Long.parseLong(m.group(1)) : 0;
	}

	public static boolean isUrl(String text) {
		if (text == null) {
			return false;
		}
		String lower = text.toLowerCase(Locale.ENGLISH);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}
}
