/*
 * Computes an MD5 digest of text encoded in a chosen charset and renders it as 32 upper-case hex
 * characters.
 */
package com.nd.rj.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of passwords.
 */
public class EncryptTool {

	/** The MD5 of the text's bytes in the charset, as upper-case hex. */
	public static String getMD5str(String text, String charset) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so negative bytes still print as
				// two digits; for example, byte -1 prints FF.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this only wraps the checked exception. An
			// unknown charset name raises IllegalArgumentException instead.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
