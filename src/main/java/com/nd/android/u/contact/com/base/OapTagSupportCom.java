/*
 * Wraps three tag endpoints on the love-and-tag server. Each method appends an endpoint path and a
 * query to the configured base URL, fetches it through the inherited oapApi, and returns the
 * parsed JSON. Request failures are printed and turned into a null return rather than thrown, so
 * callers must check for null.
 */
package com.nd.android.u.contact.com.base;

import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;

import org.json.JSONObject;

/**爱+和互动标签接口
 * 
 */
public class OapTagSupportCom extends NewOapSupportCom{
	private static final String T_GET_USER_TAGS = "v2/api/usertag/getusertags";
	private static final String T_GET_TAG_USERS ="v2/api/usertag/gettagusers";
	private static final String T_CHANGE_TAGS ="v2/api/usertag/changetags";
	
	/**表白及标签获取
	 * @param uid 获取情爱标签对应的用户ID
	 */
	public final JSONObject getUserTags(long uid) {
		StringBuffer strbuf = new StringBuffer(Configuration.getOapLoveAndTagServerUrl());
		strbuf.append(T_GET_USER_TAGS);
		strbuf.append("?uid=").append(uid);
		// Stays null if the request throws, and that null is what the caller receives.
		JSONObject retJson = null;
		try {
			retJson = oapApi.getRetJson(strbuf.toString());
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return retJson;
	}
	
	
	/**修改标签
	 * @param tids 修改标签列表
	 */
	public final JSONObject changeTags(String tids) {
		StringBuffer strbuf = new StringBuffer(Configuration.getOapLoveAndTagServerUrl());
		strbuf.append(T_CHANGE_TAGS);
		strbuf.append("?tid=").append(tids);
		JSONObject retJson = null;
		try {
			retJson = oapApi.getRetJson(strbuf.toString());
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return retJson;
	}
	
	/**获取组员
	 */
	public final JSONObject getTagUsers(int tid, int size, int pos ) {
		StringBuffer strbuf = new StringBuffer(Configuration.getOapLoveAndTagServerUrl());
		strbuf.append(T_GET_TAG_USERS);
		strbuf.append("?tid=").append(tid);
		// A size of 0 leaves the parameter out, while pos is always sent; for tid=5, size=0,
		// pos=20 the query is ?tid=5&pos=20.
		if (0!= size) {
			strbuf.append("&size=").append(size);
		}
		strbuf.append("&pos=").append(pos);
		try {
			return oapApi.getRetJson(strbuf.toString());
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
}
