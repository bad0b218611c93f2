/*
 * Stand-in for the Sina Weibo Android SDK's WeiboAPI (com.weibo.sdk.android.api): the base of its API
 * classes, with the comment flags of a repost.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;

/** An API of the service, called with an access token. */
public abstract class WeiboAPI {

	/** Whether a repost also comments, and on which post; the ordinal is the is_comment value sent (0 to 3). */
	public enum COMMENTS_TYPE {
		NONE, CUR_STATUSES, ORIGAL_STATUSES, BOTH
	}

	protected final Oauth2AccessToken accessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}
}
