/*
 * Bridges the login user-info interface to the existing login code. Saving hands the object to the
 * OperUserInfo singleton, and the last-login lookup asks the NdLoginplatform instance for the
 * given unit id.
 */
package com.nd.rj.common.login.impl;

import android.content.Context;

import com.common.commonInterface.ILoginUserInfoInterface;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.entity.UserInfo;

/**
 *
 * @desc onDemand登录模块与JobNumber登录模块的接口实现
 *
 */
public class UserInfoInterfaceImpl implements ILoginUserInfoInterface {

	@Override
	public void saveUserinfo(UserInfo userInfo) {
		OperUserInfo.getInstance().SetUserInfo(userInfo);
	}

	@Override
	public UserInfo getLastLoginUserInfo(int unitid,Context context) {
		return NdLoginplatform.getInstance(unitid).getLastUserInfo(context);
	}

}
