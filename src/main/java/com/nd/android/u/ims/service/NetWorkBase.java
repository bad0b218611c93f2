/*
 * Two relogin entry points that differ only in whether the lose-line timer is reset. Both set
 * connect state 6 and run the UAP login, then the IMS login, which is skipped when the UAP login
 * fails.
 */
package com.nd.android.u.ims.service;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.ims.IMSLoginUtilImpl;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TextHelper;

public class NetWorkBase extends MessageSendClientSupport {
	/**
	 * 掉线重登
	 */
	protected boolean reLoginByLoseLineTimer() {

		initResByLogin(true);
		int logintype = getlogintype();
		return doOapAndImsLogin(logintype);
	}

	protected boolean netAvailablereLogin() {
		Log.e("IM", "Networks available is connectting");
		initResByLogin(false);
		int logintype = getlogintype();
		return doOapAndImsLogin(logintype);
	}
	private boolean doOapAndImsLogin(int logintype) {
		 IMSStateManager.getInstance().setConnectState(6);
			// 登录成功后重新登录IMS
		 return IMSLoginUtilImpl.loginByUap(66037, 0, 0L, logintype) && LoginByIMS();
			
	}
	/**
	 * Type 1 when the session id is empty, otherwise 5.
	 */
	private int getlogintype() {
		return TextHelper.isEmpty(ApplicationVariable.INSTANCE.getSid()) ? 1 : 5;
	}
}
