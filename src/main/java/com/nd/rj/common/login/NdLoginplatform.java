package com.nd.rj.common.login;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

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

	/** The account user who logged in last, or null. */
	public UserInfo getLastUserInfo(Context context) {
		java.util.ArrayList<UserInfo> users = LoginPro.getInstance(context).getUserList();
		return users.isEmpty() ? null : users.get(0);
	}

	/** Logs the user in again with the ticket (on the calling thread); 0 when it succeeded. */
	public int loginSync(Activity activity, UserInfo userInfo, StringBuilder errmsg) {
		int ret = LoginPro.getInstance(activity).userLoginByTicket(mSystemId, userInfo, errmsg);
		if (ret == 0) {
			NdMiscCallbackListener.onFinishLoginProcess(userInfo);
		}
		return ret;
	}
}
