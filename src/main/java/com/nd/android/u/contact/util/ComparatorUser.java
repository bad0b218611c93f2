package com.nd.android.u.contact.util;

import java.util.Comparator;

public final class ComparatorUser implements Comparator<Long> {
	private static final String TAG = "ComparatorUser";
	/**
	 * Stateless, so one shared instance is used for sorting user ids in ascending order.
	 */
	private static ComparatorUser instance = new ComparatorUser();

	private ComparatorUser() {
		
	}
	
	public static ComparatorUser getInstance() {
		return instance;
	}

	@Override
	public int compare(java.lang.Long lhs, java.lang.Long rhs) {
		// The ids are compared as long values, so ids of any distance apart keep the right order.
		return lhs < rhs ? -1 : (lhs > rhs ? 1 : 0);
	}
}
