/*
 * Returns whatever NdLogin91Assistant reports as its last login cookie, read fresh on every call,
 * so it always reflects the latest login.
 */
package com.nd.android.u.cloud.activity.login;

import com.nd.rj.common.login.NdLogin91Assistant;

/**
 * Stand-in for the 91 passport platform's login (a sign-in service, not rebuilt): its cookie is
 * that of the last 91 login, which NdLogin91Assistant (the sign-in stand-in) made.
 */
public class NdLogin91Platform {

	/** The cookie of the last 91 login; "" when none succeeded */
	public static String getCookie() {
		return NdLogin91Assistant.getLastCookie();
	}
}
