/*
 * Keeps the handler last passed to setHandler in a static field shared by the whole process; each
 * call replaces the previous one.
 */
package com.nd.android.u.cloud.activity.login;

import android.os.Handler;

/**
 * Stand-in for the 91 passport platform's 登录 screen (a sign-in service, not rebuilt): it only
 * keeps the handler that the binding screen hands it, to which that screen would report its result.
 */
public class NdLogin {
	private static Handler sHandler;

	public static void setHandler(Handler handler) {
		sHandler = handler;
	}
}
