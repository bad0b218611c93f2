/*
 * Masks a password field with heart characters instead of dots. getTransformation wraps the text
 * in a view whose every character is a heart and whose length follows the source.
 */
package com.nd.rj.common.login.jobnumber;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows a password as hearts. A saved password is never put in the field: the field holds
 * getDefaultShowPassword() instead, which tells the login to use the saved ticket.
 */
public class HeartPasswordTransformationMethod extends PasswordTransformationMethod {
	private static final char HEART = '\u2665';
	/**
	 * Six hearts, the same character the mask shows, so the field looks alike whether it holds
	 * this value or a typed six-character password.
	 */
	private static final String DEFAULT_SHOW_PASSWORD = "\u2665\u2665\u2665\u2665\u2665\u2665";

	public static String getDefaultShowPassword() {
		return DEFAULT_SHOW_PASSWORD;
	}

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return new HeartCharSequence(source);
	}

	private static class HeartCharSequence implements CharSequence {
		private final CharSequence mSource;

		HeartCharSequence(CharSequence source) {
			mSource = source;
		}

		@Override
		public int length() {
			// Reads the source live, so the mask grows and shrinks as the user types.
			return mSource.length();
		}

		@Override
		public char charAt(int index) {
			return HEART;
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			// Wraps the sub-range so that slices keep masking.
			return new HeartCharSequence(mSource.subSequence(start, end));
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(length());
			for (int i = 0; i < length(); i++) {
				sb.append(HEART);
			}
			return sb.toString();
		}
	}
}
