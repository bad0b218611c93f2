/*
 * Stand-in for the Sina Weibo Android SDK's UsersAPI (com.weibo.sdk.android.api). A sign-in service is
 * not rebuilt: show answers, on the main thread, for the account that the stand-in sign-in
 * (sso.SsoHandler) made, and refuses other tokens and users.
 */
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

/** The users API: a user's profile. */
public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Answers the profile (id, screen_name, profile_image_url) of uid as JSON text. */
	public void show(final long uid, final RequestListener listener) {
		// The SDK's UsersAPI requests users/show over the network and calls the listener on a
		// worker thread; this stub asks no server and calls it on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!accessToken.isSessionValid() || !SsoHandler.isSignedIn(accessToken.getToken(), uid)) {
					listener.onError(new WeiboException("invalid_access_token"));
					return;
				}
				try {
					JSONObject user = new JSONObject();
					user.put("id", uid);
					user.put("screen_name", SsoHandler.screenName(uid));
					user.put("profile_image_url", SsoHandler.AVATAR_URL);
					listener.onComplete(user.toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
