/*
 * Reads the last logged-in UserInfo for an operation type and a Context, and saves a UserInfo.
 */
package com.common.commonInterface;

import android.content.Context;

import com.nd.rj.common.login.entity.UserInfo;

public interface ILoginUserInfoInterface {

	UserInfo getLastLoginUserInfo(int operationType, Context context);
	void saveUserinfo(UserInfo userInfo);
}
