/*
 * Wraps four blacklist endpoints under the blacklist server base URL from Configuration: a paged
 * GET that lists entries, and three POSTs that add, remove or check one user by sending its ID as
 * "fid". Each method catches its own exceptions, prints the stack trace and returns null, so
 * callers must test for null. Only removal turns a 404 into an empty JSONObject, so callers can
 * tell it apart from other failures.
 */
package com.nd.android.u.contact.com.base;

import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class OapBlackListSupportCom extends OapSupportCom{
	//黑名单列表
	private static final String B_GET_BLACKLIST	= "v2/friend/api/blacklist/list";
	//增加黑名单
	private static final String B_ADD_BLACK = "v2/friend/api/blacklist/new";
	//删除黑名单
	private static final String B_REMOVE_BLACK = "v2/friend/api/blacklist/remove";
	//判断是否在黑名单
	private static final String B_CHECK_BLACK = "v2/friend/api/blacklist/check";
	
	public final JSONObject getBlackListFromNet(int pos, int size) {
		
		StringBuffer strbuf = new StringBuffer(Configuration.getOapBlackListServerUrl());   
		strbuf.append(B_GET_BLACKLIST);		
		// pos is always sent and size only when non-zero; e.g. pos 20, size 10 gives
		// ".../list?pos=20&size=10", while pos 20, size 0 gives ".../list?pos=20".
		strbuf.append("?pos=").append(pos);
		if(size != 0)
		{
			strbuf.append("&size=").append(size);
		}
		
		try {
			return oapApi.get(strbuf.toString()).asJSONObject();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {	
			e.printStackTrace();
		}
		
		return null;
	}
	
	public final JSONObject addToBlack(long uid)
	{
		// String.valueOf turns a null base URL into the text "null" instead of throwing.
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOapBlackListServerUrl()));
		strbuf.append(B_ADD_BLACK);
		String url = strbuf.toString();
		JSONObject jsonPost = new JSONObject();
		try {
			jsonPost.put("fid", uid);
			return oapApi.post(url, jsonPost).asJSONObject();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public final JSONObject deleteFromBlackList(long uid)
	{
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOapBlackListServerUrl()));
		strbuf.append(B_REMOVE_BLACK);
		String url = strbuf.toString();
		JSONObject jsonPost = new JSONObject();
		try {
			jsonPost.put("fid", uid);
			return oapApi.post(url, jsonPost).asJSONObject();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			// A 404 returns an empty JSONObject rather than null, so the caller can treat it
			// differently from other failures.
			if(e.getStatusCode() == HttpStatus.SC_NOT_FOUND)
			{
				return new JSONObject();
			}
			e.printStackTrace();
		}
		
		return null;
	}
	
	public final JSONObject checkBlack(long uid)
	{		
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOapBlackListServerUrl()));   
		strbuf.append(B_CHECK_BLACK);
		String url = strbuf.toString();
		JSONObject jsonPost = new JSONObject();
		try {
			// Check also uses POST with the same "fid" body as add and remove; what the reply
			// means is left to the caller.
			jsonPost.put("fid", uid);
			return oapApi.post(url, jsonPost).asJSONObject();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
