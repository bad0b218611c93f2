/*
 * Keeps one instance per system id in a SparseArray, guarded by a synchronized factory, and works
 * through LoginPro. The last-user lookup goes through LoginPro.getLastUserInfo, and loginSync runs
 * LoginPro's ticket login before telling NdMiscCallbackListener that the login is finished.
 */
package com.nd.rj.common.login;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.UserInfo;

/**
 * The login of one system (login type): the last account user and a blocking re-login.
 */
public class NdLoginplatform {
	private static final SparseArray<NdLoginplatform> sPlatforms = new SparseArray<NdLoginplatform>();
	private final int mSystemId;

	private NdLoginplatform(int systemId) {
		mSystemId = systemId;
	}

	public static synchronized NdLoginplatform getInstance(int systemId) {
		NdLoginplatform platform = sPlatforms.get(systemId);
		if (platform == null) {
			platform = new NdLoginplatform(systemId);
			sPlatforms.put(systemId, platform);
		}
		return platform;
	}

	/** The user who logged in last, of either kind (a job-number user as a UserInfo), or null. */
	public UserInfo getLastUserInfo(Context context) {
		Object last = LoginPro.getLastUserInfo(context);
		// Anything that is not a job-number user is cast to UserInfo, so null passes through as
		// null.
		return last instanceof JobNumberUserInfo ? ((JobNumberUserInfo) last).converToUserInfo() : (UserInfo) last;
	}

	/** Logs the user in again with the ticket (on the calling thread); 0 when it succeeded. */
	public int loginSync(Activity activity, UserInfo userInfo, StringBuilder errmsg) {
		// On success, errmsg holds the server's reply rather than an error, because LoginPro
		// leaves the reply there.
		int ret = LoginPro.getInstance(activity).userLoginByTicket(mSystemId, userInfo, errmsg);
		// The finish callback fires only for a successful login.
		if (ret == 0) {
			NdMiscCallbackListener.onFinishLoginProcess(userInfo);
		}
		return ret;
	}
}
