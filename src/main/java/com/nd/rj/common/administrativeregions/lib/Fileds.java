/*
 * Holds one region row (code, level, name, suffix and two pinyin forms) whose package-private
 * fields are filled by SQLiteHandle. isValid decides which rows reach callers, and getName
 * optionally appends the suffix.
 */
package com.nd.rj.common.administrativeregions.lib;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class Fileds {
	private static final String CODE_REGEX = "\\d{6}"; // six digit
	
	String mCode;
	Level mLevel;
	String mName;
	String mSuffix;
	String mPinyin; // 拼音
	String mPY;  // 拼音简写

	public String getCode() {
		return mCode;
	}

	public Level getLevel() {
		return mLevel;
	}

	public String getName(boolean hasPostfix) {
		return hasPostfix ? (TextUtils.isEmpty(mSuffix) ? mName : mName+mSuffix) : mName;
	}

	boolean isValid(){
		// A row without pinyin or its short form is rejected even when its code and name are fine.
		return isCodeValid(mCode) && mLevel != null && mLevel != Level.INVALID
				&& !TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mPinyin) && !TextUtils.isEmpty(mPY);
	}

	public static boolean isCodeValid(String code) {
		return !TextUtils.isEmpty(code) && (Pattern.matches(CODE_REGEX, code));
	}
}
