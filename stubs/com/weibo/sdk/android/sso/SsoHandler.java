/*
 * Stand-in for the Sina Weibo Android SDK's SsoHandler (com.weibo.sdk.android.sso). A sign-in service is
 * not rebuilt: authorize completes at once, through the listener, for one account on this device with a
 * token that it makes; api.UsersAPI answers for that account.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Signs the user in: makes an account and a token for it and hands them to the listener. */
public class SsoHandler {

	/** Seconds that a token made here lasts. */
	static final long EXPIRES_IN = 30L * 24 * 3600;
	/** The avatar of a signed-in account: a framework picture icon (a PNG). */
	public static final String AVATAR_URL = "drawable://" + android.R.drawable.ic_menu_gallery;

	/** The tokens made here, with the account each belongs to. */
	private static final Map<String, Long> TOKENS = new HashMap<String, Long>();
	private static long accountUid;

	private final Activity activity;
	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	/** Completes on the main thread with access_token, expires_in, uid and refresh_token. */
	public void authorize(final WeiboAuthListener listener) {
		// The SDK's SsoHandler opens the Weibo client or a web sign-in page and reports through
		// authorizeCallBack; this stub asks no one and completes on the main thread with a token
		// it makes itself.
		final Bundle values = new Bundle();
		String token = UUID.randomUUID().toString().replace("-", "");
		long uid;
		synchronized (TOKENS) {
			if (accountUid == 0) {
				accountUid = 1000000000L + new SecureRandom().nextInt(1000000000);
			}
			uid = accountUid;
			TOKENS.put(token, uid);
		}
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		values.putString("uid", String.valueOf(uid));
		values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The result of the sign-in app's activity; the stand-in starts none, so there is nothing to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/** Whether token was made here for uid. */
	public static boolean isSignedIn(String token, long uid) {
		synchronized (TOKENS) {
			Long owner = TOKENS.get(token);
			return owner != null && owner == uid;
		}
	}

	/** The screen name of an account made here. */
	public static String screenName(long uid) {
		return "微博用户" + uid;
	}
}
