/*
 * Decides whether the IM client may reconnect, and restarts the message-receiving service. Both
 * checks read shared global state: not forced offline, identity not expired, the service is
 * needed, and the network is reachable. They then require a current user with a nonzero OapUid and
 * a non-empty password. The network-recovery check also refuses while a login is in progress.
 */
package com.nd.android.u.ims;

import android.content.Context;
import android.content.Intent;

import com.common.ApplicationVariable;
import com.nd.android.u.ims.service.ReceiveMessageService;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TextHelper;
import com.nd.rj.common.login.entity.UserInfo;

public class CommDataDecoup {

	/**
	 * Returns true only when every global condition holds and the user info is complete; any
	 * failure logs an error and returns false.
	 */
	public static boolean isReconetBynetNormal() {
		boolean is = false;
		if (!ApplicationVariable.INSTANCE.isForceOffline
				&& !ApplicationVariable.INSTANCE.isIdentityExpired
				&& !IMSGlobalVariable.getInstance().isLoginingFlag()
				&& IMSUtils.isNeedStartService()
				&& CommUtil.JudgeNetWorkStatus(ApplicationVariable.INSTANCE.applicationContext)) {
			
		    UserInfo usersysconfig =ApplicationVariable.INSTANCE.getCurrentUserInfo();
			if (usersysconfig != null && usersysconfig.getOapUid() != 0
					&& !TextHelper.isEmpty(usersysconfig.getUserPass())) {
				is = true;
			} else {
				Log.e("IM", "sysconfig is clear");
			}
		} else {
			Log.e("IM", "The network is available no connect");
		}
		return is;
	}

	/**
	 * Unlike the network check, this one ignores the logging-in flag, and it logs which user field
	 * failed: null info, zero OapUid or empty password.
	 */
	public static boolean isReconetByLoseLine() {
		boolean is = false;
		if (!ApplicationVariable.INSTANCE.isForceOffline
				&& !ApplicationVariable.INSTANCE.isIdentityExpired
				&& IMSUtils.isNeedStartService()
				&& CommUtil.JudgeNetWorkStatus(ApplicationVariable.INSTANCE.applicationContext)) {
			
		    UserInfo usersysconfig =ApplicationVariable.INSTANCE.getCurrentUserInfo();
			if (usersysconfig != null && usersysconfig.getOapUid() != 0
					&& !TextHelper.isEmpty(usersysconfig.getUserPass())) {
				is = true;
			} else {
				if (usersysconfig == null) {
					Log.e("IM", "sysconfig is null");
				} else if (usersysconfig.getOapUid() == 0) {
					Log.e("IM", "OapUid =0");
				} else if (TextHelper.isEmpty(usersysconfig.getUserPass())) {
					Log.e("IM", "password is null");
				}
			}
		} else {
			Log.v("IM", "loseLine no use");
		}
		return is;
	}

	/**
	 * 重新启动消息接收服务
	 */
	public static void recoveryService() {
		// Starts ReceiveMessageService only when the service is needed and a current user exists;
		// otherwise it does nothing.
		if (IMSUtils.isNeedStartService()) {
			Log.e("IM", "recoveryService()");
			UserInfo usersystemconfig = ApplicationVariable.INSTANCE
					.getCurrentUserInfo();
			if (usersystemconfig != null) {
				Context context =ApplicationVariable.INSTANCE.applicationContext;
				Intent serviceIntent = new Intent(context,
						ReceiveMessageService.class);
				context.startService(serviceIntent);
			}
		}
	}
}
