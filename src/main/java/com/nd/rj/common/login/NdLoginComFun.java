/*
 * Stateless static helpers. RSAEncrypt builds a public key from hex parts and Md5Digest hashes
 * UTF-8 text, and both emit their bytes as hex through toHex. ShowToast shows short toasts.
 */
package com.nd.rj.common.login;

import android.content.Context;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Helpers of the login screens: password digests, the RSA encryption of a password, toasts.
 */
public class NdLoginComFun {

	/**
	 * Encrypts the text with the RSA public key (modulus and exponent in hex), PKCS#1 padding;
	 * the result in lower-case hex, or null when it fails.
	 */
	public static String RSAEncrypt(String plain, String modulusHex, String exponentHex) {
		try {
			// Both parts are parsed as hex; a malformed one, like any other failure, ends in the
			// catch and gives null.
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16), new BigInteger(exponentHex, 16));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return toHex(cipher.doFinal(plain.getBytes("UTF-8")), false);
		} catch (Exception e) {
			return null;
		}
	}

	/** The MD5 of the text's UTF-8 bytes in upper-case hex. */
	public static String Md5Digest(String text) {
		return Md5Digest(text, true);
	}

	public static String Md5Digest(String text, boolean upperCase) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")), upperCase);
		} catch (Exception e) {
			// MD5 and UTF-8 are part of every Java platform, so this only rethrows the checked
			// exceptions unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes, boolean upperCase) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask turns the signed byte into 0 to 255, and %02 pads it to two digits, so -1
			// gives ff and 5 gives 05.
			sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static void ShowToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void ShowToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
