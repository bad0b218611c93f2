package com.nd.android.u.cloud.activity.login;

/**
 * Stand-in for the 91 passport platform's login (a sign-in service, not rebuilt): no 91 login
 * happens here, so there is no login cookie.
 */
public class NdLogin91Platform {

	/** The cookie of the last 91 login; none without the platform */
	public static String getCookie() {
		return "";
	}
}
