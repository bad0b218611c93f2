/*
 * Delegates to MD5Arithmetic.getMd5 and returns its result unchanged.
 */
package com.nd.android.u.image.asyncImageView;

import com.nd.android.u.utils.MD5Arithmetic;

/**
 * The MD5 of a url, the name of its cached file.
 */
public class Md5Util {
	public static String md5(String text) {
		return MD5Arithmetic.getMd5(text);
	}
}
