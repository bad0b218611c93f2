/*
 * Computes MD5 or SHA-1 digests of text, bytes or files as lower-case hex, which FileHelper uses
 * for file names. Text goes through its UTF-8 bytes and files are streamed in 8 KB blocks, and
 * both end in toHex. A missing algorithm or charset is rethrown as IllegalStateException instead
 * of being declared; Java platforms must provide all of these.
 */
package com.nd.android.u.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 and SHA-1 digests as lower-case hex.
 */
public class MD5Arithmetic {

	/** The MD5 of the text's UTF-8 bytes. */
	public static String getMd5(String text) {
		try {
			// text must not be null, since getBytes would throw NullPointerException.
			return getMD5OfBytes(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5Sum(String text) {
		return getMd5(text);
	}

	public static String getMD5OfBytes(byte[] bytes) {
		return toHex(digest("MD5").digest(bytes));
	}

	public static String getFileMD5String(File file) throws IOException {
		return digestFile(file, "MD5");
	}

	public static String getFileSHAString(File file) throws IOException {
		return digestFile(file, "SHA-1");
	}

	private static String digestFile(File file, String algorithm) throws IOException {
		// A new MessageDigest is made per call, since an instance holds state and can't be shared
		// between threads.
		MessageDigest md = digest(algorithm);
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return toHex(md.digest());
	}

	private static MessageDigest digest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte becomes two hex digits, high nibble first. Masking with 0xf drops the sign
			// that >> carries, so byte -1 gives "ff", and a 16-byte MD5 gives 32 characters.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
