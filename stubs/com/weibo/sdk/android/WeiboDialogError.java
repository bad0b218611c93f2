/*
 * Stand-in for the Sina Weibo Android SDK's WeiboDialogError (com.weibo.sdk.android): a sign-in page
 * that failed.
 */
package com.weibo.sdk.android;

/** The sign-in page failed. */
public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
