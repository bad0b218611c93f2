/*
 * Builds praise requests for a topic and its related listings, each through a fresh NdHttpToolkit
 * for one URL. Praising POSTs an empty JSON object and unpraising sends DELETE, both to LIKE_WEIBO
 * with the tid parameter. The two list calls GET a page chosen by maxId and parse a JSON array
 * into list types. Any unexpected status is turned into a WeiBoException by
 * NdHttpToolkit.parseWeiboErrMsg, so the boolean methods return true or throw.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.parser.json.PraiseListParser;
import com.nd.weibo.buss.nd.parser.json.PraisorListParser;
import com.nd.weibo.buss.type.PraiseList;
import com.nd.weibo.buss.type.Praisor;
import com.nd.weibo.buss.type.PraisorList;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞的API
 *
 */
public class NdPraiseSdk extends NdBaseSdk {

	/**
	 * 赞一个微博
	 * 
	 * @param tid 微博ID
	 * @return true赞成功 false赞失败
	 * @throws WeiBoException
	 * @throws JSONException
	 */
	public boolean praiseTopic(Context context, long tid) throws WeiBoException, JSONException {
		StringBuilder url = new StringBuilder();
		url.append(RequireUrl.LIKE_WEIBO);
		addRequestParam(url, "tid", tid);
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, url.toString());
		boolean bret = false;
		JSONObject jsonObject = new JSONObject();
		// The body is the empty object "{}"; the topic id travels only in the query string.
		int retCode = httpToolkit.DoPost(jsonObject);
		String response = httpToolkit.getResponse();
		if (retCode == HttpURLConnection.HTTP_OK) {
			bret = true;
		} else {
			// parseWeiboErrMsg always throws, so false is never returned; a non-JSON error body
			// raises JSONException instead.
			NdHttpToolkit.parseWeiboErrMsg(context, retCode, new JSONObject(response));
		}
		return bret;
	}

	/**
	 * 取消赞一个微博
	 * 
	 * @param tid 微博ID
	 * @return true取消成功
	 * @throws JSONException
	 * @throws WeiBoException
	 */
	public boolean unpraiseTopic(Context context, long tid) throws JSONException, WeiBoException {
		StringBuilder url = new StringBuilder();
		url.append(RequireUrl.LIKE_WEIBO);
		addRequestParam(url, "tid", tid);
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, url.toString());
		boolean bret = false;

		int retCode = httpToolkit.DoDelete();
		String response = httpToolkit.getResponse();
		// Accepting 404 as well as 200 lets a repeated unpraise return true instead of throwing.
		if (retCode == HttpURLConnection.HTTP_OK || retCode == HttpURLConnection.HTTP_NOT_FOUND) {
			// 404无赞可取消
			bret = true;
		} else {
			NdHttpToolkit.parseWeiboErrMsg(context, retCode, new JSONObject(response));
		}
		return bret;
	}

	/* 
	 * 获取赞一个微博的用户列表接口
	 */
	public PraisorList getPraisorList(Context context, long tid, long maxId) throws JSONException,
			WeiBoException {
		StringBuilder url = new StringBuilder();
		url.append(RequireUrl.get_praise_userlit);
		addRequestParam(url, "tid", tid);
		addIdMaxParam(url, maxId);
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, url.toString());
		PraisorList list = null;
		int retCode = httpToolkit.DoGet();
		String response = httpToolkit.getResponse();

		// The body is parsed before the status check, so a non-JSON response throws JSONException
		// on success and error alike; on errors the parsed object feeds parseWeiboErrMsg.
		JSONObject obj = new JSONObject(response);
		if (retCode == HttpURLConnection.HTTP_OK) {
			JSONArray userArray = obj.optJSONArray("praisors");
			if (userArray == null || userArray.length() == 0) {
				list = new PraisorList();
			} else {
				PraisorListParser parser = new PraisorListParser();
				list = parser.parse(userArray);
				// Every parsed praisor is stamped with the requested tid so each entry records
				// which topic it belongs to.
				for (Praisor praisor : list) {
					praisor.tid = tid;
				}
			}
			// total is 0 when the field is missing, and it is set on an empty list too.
			list.mTotal = obj.optInt("total");
		} else {
			NdHttpToolkit.parseWeiboErrMsg(context, retCode, obj);
		}

		return list;
	}

	/**
	 * 获取用户赞微博列表
	 * 
	 * @param context
	 * @param maxId 翻页ID
	 * @return PraiseList 用户赞过的微博列表
	 * @throws JSONException
	 * @throws WeiBoException
	 */
	public PraiseList getPraiseList(Context context, long maxId) throws JSONException,
			WeiBoException {
		StringBuilder url = new StringBuilder();
		url.append(RequireUrl.GET_PRAISE_TWEET_LIST);
		addIdMaxParam(url, maxId);
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, url.toString());
		PraiseList list = null;
		int retCode = httpToolkit.DoGet();
		String response = httpToolkit.getResponse();

		JSONObject result = new JSONObject(response);
		if (retCode == HttpURLConnection.HTTP_OK) {
			JSONArray atArray = result.optJSONArray("topics");
			// A missing or empty topics array yields an empty PraiseList rather than null, so
			// callers can tell an empty page from a failure, which throws.
			if (atArray == null || atArray.length() == 0) {
				list = new PraiseList();
			} else {
				list = new PraiseListParser().parse(atArray);
			}
		} else {
			NdHttpToolkit.parseWeiboErrMsg(context, retCode, result);
		}

		return list;
	}

	

}
