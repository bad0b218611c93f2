/*
 * Shared compiled patterns for finding links, mentions, mention tags and topics in post text, plus
 * the integer check that CommUtil.isNumeric uses. The Pattern objects can be shared across
 * threads; only the Matchers made from them hold state.
 */
package com.nd.android.u.utils;

import java.util.regex.Pattern;

/**
 * The patterns of weibo text: urls, @names, the "<M uid>@name</M>" tags that carry an @'s uid, and
 * #topics#.
 */
public class RegexUtils {
	public static final Pattern WEB_URL = android.util.Patterns.WEB_URL;
	/** "@name": the name runs to a blank or punctuation. */
	public static final Pattern AT_PATTERN = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");
	/** The uid in "<M 123>". */
	public static final Pattern AT_UID_PATTERN = Pattern.compile("\\d+");
	public static final String M_TAG_STRING_END = "</M>";
	public static final Pattern M_TAG_BEGIN_PATTERN = Pattern.compile("<M \\d+>");
	/**
	 * The reluctant .*? stops at the first </M>, so two tags in one text match separately instead
	 * of as one long span.
	 */
	public static final Pattern AT_M_TAG_PATTERN = Pattern.compile("<M \\d+>@.*?" + M_TAG_STRING_END);
	/**
	 * A topic needs at least one character other than '#' between two '#', so "##" is no topic,
	 * and "#a#b#" matches only "#a#".
	 */
	public static final Pattern HASHTAGS_PATTERN = Pattern.compile("#[^#]+#");
	private static final Pattern NUMERIC = Pattern.compile("-?\\d+");

	/** An integer, with or without a minus sign. */
	public static boolean isNumeric(String text) {
		return text != null && NUMERIC.matcher(text).matches();
	}
}
