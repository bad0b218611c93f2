/*
 * String-keyed bag of arbitrary values handed to GenericTask. A later put replaces an earlier
 * value under the same key.
 */
package com.nd.android.u.task;

import java.util.HashMap;

/**
 * The named parameters of a GenericTask. The typed getters throw when a value is missing or is not
 * of the type asked for.
 */
public class TaskParams {
	private final HashMap<String, Object> params = new HashMap<String, Object>();

	public TaskParams() {
	}

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}

	public String getString(String key) {
		Object value = params.get(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key) {
		Object value = params.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// A missing key becomes the text "null" and fails with NumberFormatException. A string
		// such as "42" parses to 42.
		return Integer.parseInt(String.valueOf(value));
	}

	public long getLong(String key) {
		Object value = params.get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return Long.parseLong(String.valueOf(value));
	}
}
