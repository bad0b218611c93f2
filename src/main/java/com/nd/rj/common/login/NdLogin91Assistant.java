package com.nd.rj.common.login;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the 91 passport sign-in (a sign-in service, not rebuilt), like cloud's
 * NdLogin91Platform: it initialises, but refuses every 91 login with an error of its own, so no 91
 * cookie is ever had and the login screens go on to the job-number login.
 */
public class NdLogin91Assistant {
	/** The error of a 91 login; codes above 1000 are the passport's own. */
	public static final int ERROR_NO_PASSPORT = 10001;
	private static final String MSG_NO_PASSPORT = "91通行证登录暂不可用";

	private boolean mInitSuccessful;
	private String mErrmsg = "";

	public NdLogin91Assistant(Context context) {
	}

	public int doInit() {
		mInitSuccessful = true;
		return 0;
	}

	public int doLogin(String account, String md5Password, String checkcode) {
		mErrmsg = MSG_NO_PASSPORT;
		return ERROR_NO_PASSPORT;
	}

	public int doGetCheckcode() {
		mErrmsg = MSG_NO_PASSPORT;
		return ERROR_NO_PASSPORT;
	}

	public String getCookie() {
		return "";
	}

	public Drawable getDrawable() {
		return null;
	}

	public String getErrmsg() {
		return mErrmsg;
	}

	public boolean isInitSuccessful() {
		return mInitSuccessful;
	}

	public boolean isNeedInit() {
		return !mInitSuccessful;
	}
}
