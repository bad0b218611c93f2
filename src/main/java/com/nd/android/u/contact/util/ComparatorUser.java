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
		// The long difference is cut down to int. Ids more than 2^31 apart can therefore give the
		// wrong sign, for example 0 and 4294967296L compare as equal.
		return (int)(lhs - rhs);
	}
}
