/*
 * Fetches a UAP user's information from the OAP service URL through the shared UapHttpRequest,
 * after setting the uid and session id it sends. Returns 0 on HTTP 200, otherwise the raw status,
 * and the body stays in receive either way.
 */
package com.nd.rj.common.login.communication;

import android.content.Context;

import com.nd.android.u.Configuration;

import org.apache.http.HttpStatus;

/**
 * Requests about UAP (account) users, sent through UapHttpRequest with the user's uid header.
 * Methods return 0 on success, else the HTTP status, with the reply in receive.
 */
public class uapCom {
	private static final String USERINFO_URL = "user/info";
	/**
	 * Keeps the context of the first caller; later getInstance calls ignore their context.
	 */
	private static uapCom instance;
	private final Context mContext;

	private uapCom(Context context) {
		mContext = context;
	}

	public static synchronized uapCom getInstance(Context context) {
		if (instance == null) {
			instance = new uapCom(context);
		}
		return instance;
	}

	/** The user's information (nickname and more) as JSON in receive. */
	public int getUserInfo(long uid, String sid, StringBuilder receive) {
		UapHttpRequest http = UapHttpRequest.getInstance_2(mContext);
		http.setUid(uid);
		http.setSid(sid);
		// The uid is sent twice: once through setUid above and once as the uid query parameter.
		String url = Configuration.getOAPServiceUrl() + USERINFO_URL + "?uid=" + uid;
		int ret = http.doGet(url, receive);
		return ret == HttpStatus.SC_OK ? 0 : ret;
	}
}
