/*
 * Stand-in for the Sina Weibo Android SDK's WeiboException (com.weibo.sdk.android): an error answer of
 * the service.
 */
package com.weibo.sdk.android;

/** The service refused a request. */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
