/*
 * Stand-in for the Sina Weibo Android SDK's Weibo (com.weibo.sdk.android). A sign-in service is not
 * rebuilt: this plain stand-in holds the app key, redirect URL and scope that the app asks for.
 */
package com.weibo.sdk.android;

/** The app's registration with the sign-in service. */
public class Weibo {

	private static Weibo instance;

	final String appKey;
	final String redirectUrl;
	final String scope;

	private Weibo(String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (instance == null) {
			instance = new Weibo(appKey, redirectUrl, scope);
		}
		return instance;
	}
}
