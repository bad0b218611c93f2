/*
 * Stand-in for the Sina Weibo Android SDK's WeiboAuthListener (com.weibo.sdk.android): hears how a
 * sign-in ends.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

/** How a sign-in ended: with the token's values (access_token, expires_in, uid, refresh_token), an error or a cancel. */
public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);

	void onCancel();
}
