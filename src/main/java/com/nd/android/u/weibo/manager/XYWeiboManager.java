/*
 * Singleton entry point that calls XYUserSdk with the application context from
 * ApplicationVariable, so callers need no Context. A JSONException is printed and turned into a
 * fallback result, while WeiBoException still reaches the caller.
 */
package com.nd.android.u.weibo.manager;

import com.common.ApplicationVariable;
import com.nd.android.u.weibo.buss.sdk.XYUserSdk;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.type.UserInfoList;

import org.json.JSONException;

public enum XYWeiboManager {
	INSTANCE;
	/**获取用户引导版本号
	 * @return用户引导版本号
	 */
	public String getUserGuideVer() throws WeiBoException{
		try {
			return new XYUserSdk().getUserGuideVer(ApplicationVariable.INSTANCE.applicationContext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, so callers get an empty string instead of an error.
		return "";
	}
	/**
	 * 设置用户引导版本号
	 * @param ver 当前版本号
	 * @return  true---success
	 * @throws WeiBoException
	 */
	public boolean setUserGuideVer(String ver) throws WeiBoException{
		try {
			return new XYUserSdk().setUserGuideVer(ApplicationVariable.INSTANCE.applicationContext, ver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**获取聪明人*/
	public UserInfoList getRecommends() throws WeiBoException{
		try {
			return new XYUserSdk().getRecommends(ApplicationVariable.INSTANCE.applicationContext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// null here means the response JSON could not be parsed.
		return null;
	}
}
