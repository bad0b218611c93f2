/*
 * Endpoint URLs for the guide-version and recommendation calls, each built once at class load by
 * appending a path to the configured tweet server base.
 */
package com.nd.android.u.weibo.buss.sdk;

import com.nd.android.u.Configuration;

public class XYWeiboRequireUrl {
	
	public static final String BASE_URL = Configuration.getTweetServerURL();
	 /**用户引导版本号接口*/
	public static final String SET_USER_GUIDEVER = BASE_URL + "user_api/guide_ver";
	public static final String GET_USER_GUIDEVER = BASE_URL + "user_api/guide_ver";
	public static final String GET_RECOMMENDS = BASE_URL + "relation_api/recommend_s";
}
