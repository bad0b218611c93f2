/*
 * Wraps three HTTP calls to the tweet server: read the user's guide version, store a new guide
 * version, and fetch a recommended user list. Each method builds an NdHttpToolkit for a URL from
 * XYWeiboRequireUrl, runs one GET or POST, then reads the body with getResponse. All three share
 * one status rule: 200 is parsed as success, 400 is parsed as a JSON object whose msg becomes a
 * WeiBoException, and any other code throws WeiBoException carrying the raw body.
 */
package com.nd.android.u.weibo.buss.sdk;

import android.content.Context;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.parser.json.UserInfoListParser;
import com.nd.weibo.buss.nd.sdk.NdHttpToolkit;
import com.nd.weibo.buss.type.UserInfoList;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博用户同步相关
 * 
 *
 */
public class XYUserSdk {
	
	/**
	 * 获取用户引导版本号
	 * @param context
	 * @return
	 * @throws JSONException
	 * @throws WeiBoException
	 */
	public String getUserGuideVer(Context context) throws JSONException, WeiBoException{
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,XYWeiboRequireUrl.GET_USER_GUIDEVER);
		int retCode = httpToolkit.DoGet();
		// The body is read before the status check because every branch, success or failure, uses
		// it.
		String response = httpToolkit.getResponse();
		if(retCode == HttpURLConnection.HTTP_OK){
			// A body that is not valid JSON throws JSONException here; a missing guide_ver key
			// does not throw, because optString is used.
			JSONObject obj = new JSONObject(response);
			return obj.optString("guide_ver");
		}else if(retCode == HttpURLConnection.HTTP_BAD_REQUEST){
			JSONObject obj = new JSONObject(response);
			throw new WeiBoException(retCode, obj.optString("msg"));
		}else{
			throw new WeiBoException(retCode, response);
		}
	}
	
	/**
	 * 标记用户已经引导过
	 * @param context
	 * @param ver
	 * @return
	 * @throws JSONException
	 * @throws WeiBoException
	 */
	public boolean setUserGuideVer(Context context, String ver) throws JSONException, WeiBoException{
		// The POST targets the same guide_ver path used for reading, with the version sent as the
		// JSON body {"guide_ver": ver}.
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,XYWeiboRequireUrl.GET_USER_GUIDEVER);
		JSONObject json = new JSONObject();
		json.put("guide_ver", ver);
		int retCode = httpToolkit.DoPost(json);
		String response = httpToolkit.getResponse();
		if(retCode == HttpURLConnection.HTTP_OK){
			return true;
		}else if(retCode == HttpURLConnection.HTTP_BAD_REQUEST){
			JSONObject obj = new JSONObject(response);
			throw new WeiBoException(retCode, obj.optString("msg"));
		}else{
			throw new WeiBoException(retCode, response);
		}
	}
	
	/**
	 * 获取聪明人
	 * @return
	 * @throws JSONException
	 * @throws WeiBoException
	 */
	public UserInfoList getRecommends(Context context) throws WeiBoException, JSONException{
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,XYWeiboRequireUrl.GET_RECOMMENDS);
		int retCode = httpToolkit.DoGet();
		String response = httpToolkit.getResponse();
		if(retCode == HttpURLConnection.HTTP_OK){
			JSONObject obj = new JSONObject(response);
			// A missing users array makes optJSONArray return null, which is handed to the parser
			// as is.
			return new UserInfoListParser().parse(obj.optJSONArray("users"));
		}else if(retCode == HttpURLConnection.HTTP_BAD_REQUEST){
			JSONObject obj = new JSONObject(response);
			throw new WeiBoException(retCode, obj.optString("msg"));
		}else{
			throw new WeiBoException(retCode, response);
		}
	}
}
