/*
 * Wraps the server's follow calls: following one or many users, unfollowing, paging through a
 * user's followed and follower lists, reading the relation to one user, and fetching recommended
 * users. Each method builds a URL from a RequireUrl constant, adding path or query parts through
 * the inherited parameter helpers. It sends the URL with a new NdHttpToolkit, then reads both the
 * status code and the response text from that same toolkit. A 200 body is parsed as a JSON object,
 * and its array goes to a list parser; how 404 and other codes are handled differs by method, as
 * noted on each. The methods keep no shared state, so calls are independent and can come in any
 * order.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.common.commonInterface.weibo.CommonFriendInfo;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.parser.json.IdolListParser;
import com.nd.weibo.buss.nd.parser.json.UserInfoParser;
import com.nd.weibo.buss.nd.parser.json.recommend.RecommendListParser;
import com.nd.weibo.buss.type.IdolList;
import com.nd.weibo.buss.type.UserInfo;
import com.nd.weibo.buss.type.recommend.RecommendInfoList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdRelationSdk extends NdBaseSdk
{
    /**
     * Follows one user by POSTing an empty JSON object to ADD_IDOL with the id as a path segment;
     * id 42 gives ADD_IDOL + "/idol_uid/42". It returns the parsed idols array on a 200 with a
     * body. A 200 with an empty body and a 404 both leave idolList null, so callers must handle a
     * null result.
     */
    public IdolList addIdol(Context context, long idol_uid) throws IllegalStateException,
            UnsupportedEncodingException, IOException, JSONException, WeiBoException
    {
        IdolList idolList = null;
		StringBuilder sbUrl = new StringBuilder(RequireUrl.ADD_IDOL);
		sbUrl.append("/idol_uid/").append(idol_uid);
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, sbUrl.toString());
        JSONObject jobj = new JSONObject();
        int nRet = httpToolkit.DoPost(jobj);
        String strResponse = httpToolkit.getResponse();
        if(nRet == HttpURLConnection.HTTP_OK)
        {
            if (!TextUtils.isEmpty(strResponse))
            {
                JSONObject obj = new JSONObject(strResponse);
                JSONArray jsonArray = obj.optJSONArray("idols");
                IdolListParser idolListParser = new IdolListParser();
                idolList = idolListParser.parse(jsonArray);
            }
        }else if(nRet == HttpURLConnection.HTTP_NOT_FOUND)
        {
        }else{
            // Any status other than 200 or 404 parses the body as a JSON object and throws with
            // its msg field, so the error body must be JSON for the message to be read.
            JSONObject obj = new JSONObject(strResponse);
            throw new WeiBoException(nRet, obj.optString("msg"));
        }

        return idolList;
    }
    
    /**
     * 批量关注用户
     * @param context			context
     * @param idol_uids			要关注的用户id列表
     * @return				返回关注成功的用户列表
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException
     * @throws IOException
     * @throws JSONException
     * @throws WeiBoException
     */
    public IdolList addIdols(Context context, List<Long> idol_uids) throws IllegalStateException,
    		UnsupportedEncodingException, IOException, JSONException, WeiBoException
    {
    	// No request is made for a null or empty list; the method returns null, the same value it
    	// gives for a 404 or an empty 200 body.
    	if(idol_uids == null || idol_uids.size() == 0)
    		return null;
    	IdolList idolList = null;
    	StringBuilder sbUrl = new StringBuilder(RequireUrl.ADD_IDOL_BATCH);
    	StringBuilder sb = new StringBuilder();
    	// The first id is written before the loop so commas fall only between ids. For example,
    	// [3, 7, 9] becomes "3,7,9", which is appended straight after ADD_IDOL_BATCH with no
    	// separator or parameter name.
    	sb.append(idol_uids.get(0));
    	for(int i = 1, len = idol_uids.size(); i < len; ++i)
    	{
    		sb.append(",").append(idol_uids.get(i));
    	}
    	sbUrl.append(sb);
    	NdHttpToolkit httpToolkit = new NdHttpToolkit(context, sbUrl.toString());
        JSONObject jobj = new JSONObject();
        int nRet = httpToolkit.DoPost(jobj);
        String strResponse = httpToolkit.getResponse();
        if(nRet == HttpURLConnection.HTTP_OK)
        {
            if (!TextUtils.isEmpty(strResponse))
            {
                JSONObject obj = new JSONObject(strResponse);
                JSONArray jsonArray = obj.optJSONArray("idols");
                IdolListParser idolListParser = new IdolListParser();
                idolList = idolListParser.parse(jsonArray);
            }
        }else if(nRet == HttpURLConnection.HTTP_NOT_FOUND)
        {
        }else{
            JSONObject obj = new JSONObject(strResponse);
            throw new WeiBoException(nRet, obj.optString("msg"));
        }
        
        return idolList;
    }

    /**
     * Unfollows by sending DELETE to DEL_IDOL with the id appended directly. Unlike addIdol, an
     * empty 200 body and a 404 both give a new empty IdolList rather than null, so removing a
     * follow that is already gone reads like success.
     */
    public IdolList delIdol(Context context, long idol_uid) throws JSONException,
            WeiBoException
    {
        IdolList idolList = null;
		StringBuilder sbUrl = new StringBuilder(RequireUrl.DEL_IDOL);
		sbUrl.append(idol_uid);
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, sbUrl.toString());
        int nRet = httpToolkit.DoDelete();
        String strResponse = httpToolkit.getResponse();
        if(nRet == HttpURLConnection.HTTP_OK)
        {
            if (!TextUtils.isEmpty(strResponse))
            {
                JSONObject obj = new JSONObject(strResponse);
                JSONArray jsonArray = obj.optJSONArray("idols");
                IdolListParser idolListParser = new IdolListParser();
                idolList = idolListParser.parse(jsonArray);
            }else{
                idolList = new IdolList();
            }
        }else if(nRet == HttpURLConnection.HTTP_NOT_FOUND)
        {
            idolList = new IdolList();
        }else{
            JSONObject obj = new JSONObject(strResponse);
            throw new WeiBoException(nRet, obj.optString("msg"));
        }

        return idolList;
    }

    /**
     * Pages through the users that uid follows, with uid appended to the path. page and page_size
     * are added only when positive, so passing 0 leaves them out of the URL.
     */
    public IdolList getIdols(Context context, long uid, long id_max,
            long id_min, int page, int page_size) throws JSONException,
            WeiBoException
    {
		StringBuilder sbUrl = new StringBuilder(RequireUrl.GET_IDOLS);
		sbUrl.append(uid);
		addIdMaxParam(sbUrl, id_max);
		addIdMinParam(sbUrl, id_min);
		if (page > 0)
			addRequestParam(sbUrl, "page", page);
		if (page_size > 0)
			addRequestParam(sbUrl, "page_size", page_size);
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, sbUrl.toString());
        int nRet = httpToolkit.DoGet();

		IdolList idolList = null;
        String strResponse = httpToolkit.getResponse();
		// The body is parsed before the status is checked, so response text that is not a JSON
		// object throws JSONException whatever the code. On a 404 the exception carries the body's
		// msg; on other non-200 codes it carries the whole body text.
		JSONObject obj = new JSONObject(strResponse);
		if (nRet == HttpURLConnection.HTTP_OK) // HTTP code: 2xx
		{
			idolList = new IdolListParser().parse(obj.optJSONArray("idols"));			
		}else if(nRet == HttpURLConnection.HTTP_NOT_FOUND) // HTTP code: 404
		{
			throw new WeiBoException(nRet, obj.optString("msg"));
		}else
		{
			throw new WeiBoException(nRet, strResponse);
		}

		return idolList;
    }
    
    /**
     * Uses the same URL building and status handling as getIdols, but against GET_FANS; the
     * follower array is still read into an IdolList by IdolListParser.
     */
    public IdolList getFans(Context context, long uid, long id_max,
            long id_min, int page, int page_size) throws JSONException,
            WeiBoException
    {
		StringBuilder sbUrl = new StringBuilder(RequireUrl.GET_FANS);
		sbUrl.append(uid);
		addIdMaxParam(sbUrl, id_max);
		addIdMinParam(sbUrl, id_min);
		if (page > 0)
			addRequestParam(sbUrl, "page", page);
		if (page_size > 0)
			addRequestParam(sbUrl, "page_size", page_size);
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, sbUrl.toString());
        int nRet = httpToolkit.DoGet();

		IdolList idolList = null;
        String strResponse = httpToolkit.getResponse();
		JSONObject obj = new JSONObject(strResponse);
		if (nRet == HttpURLConnection.HTTP_OK) // HTTP code: 2xx
		{
			idolList = new IdolListParser().parse(obj.optJSONArray("fans"));	//fans here is different from idols		
		}else if(nRet == HttpURLConnection.HTTP_NOT_FOUND) // HTTP code: 404
		{
			throw new WeiBoException(nRet, obj.optString("msg"));
		}else
		{
			throw new WeiBoException(nRet, strResponse);
		}

		return idolList;
    }

	public int getRelationWithOther(Context context, long uid)
		throws WeiBoException, JSONException
	{
		int status = 0;
		
		StringBuilder sbUrl = new StringBuilder(RequireUrl.GET_RELATION_OTHER);
		sbUrl.append(uid);
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, sbUrl.toString());
		int nRet = httpToolkit.DoGet();

		String strResponse = httpToolkit.getResponse();
		JSONObject obj = new JSONObject(strResponse);
		if (nRet == HttpURLConnection.HTTP_OK) // HTTP code: 2xx
		{
			// optInt yields 0 when the status field is absent, so a 200 without it returns 0, the
			// same as the initial value.
			status = obj.optInt("status");
		}else if(nRet == HttpURLConnection.HTTP_NOT_FOUND) // HTTP code: 404
		{
			throw new WeiBoException(nRet, obj.optString("msg"));
		}else
		{
			throw new WeiBoException(nRet, strResponse);
		}
		
		return status;	
	}
	
	/**
	 * get the user's friend list with the time stamp
	 * @param context
	 * @param uid
	 * @param ts time stamp
	 * @param id_max
	 * @param id_min
	 * @param page
	 * @param page_size
	 * @return
	 * @throws WeiBoException
	 * @throws JSONException
	 */
	public IdolList getIdolsChange(Context context, long uid, long ts, long id_max, long id_min,
								   long page, long page_size)
		throws WeiBoException, JSONException
	{
		// Unlike getIdols, uid and the ts time stamp are sent as query parameters rather than
		// appended to the path, and the page arguments are long.
		StringBuilder sbUrl = new StringBuilder(RequireUrl.GET_IDOLS_CHANGE);
		
		addRequestParam(sbUrl, "uid", uid);
		addRequestParam(sbUrl, "ts", ts);
		addIdMaxParam(sbUrl, id_max);
		addIdMinParam(sbUrl, id_min);
		if (page > 0)
			addRequestParam(sbUrl, "page", page);
		if (page_size > 0)
			addRequestParam(sbUrl, "page_size", page_size);

		NdHttpToolkit toolkit = new NdHttpToolkit(context, sbUrl.toString());
		int retCode = toolkit.DoGet();
		String response  = toolkit.getResponse();
		
		// Every non-200 code, 404 included, throws with the raw body, while a 200 with an empty
		// body falls through to return null.
		if (retCode == HttpURLConnection.HTTP_OK) // HTTP code: 2xx
		{
			if (!TextUtils.isEmpty(response)) 
			{
				JSONObject jObj = new JSONObject(response);
				JSONArray idolsArr = jObj.optJSONArray("idols");
				return new IdolListParser().parse(idolsArr);
			}
		}else
		{
			throw new WeiBoException(retCode, response);
		}
		
		return null;
	}
	
	/**
	 * 推荐用户
	 */
	public ArrayList<CommonFriendInfo> getRecommend(Context context,  int page, int page_size, long id_max, long id_min) throws JSONException,
			WeiBoException
	{
		
		StringBuilder sbUrl = new StringBuilder( RequireUrl.GET_RECOMMEND );
		
		addIdMaxParam(sbUrl, id_max);
		addIdMinParam(sbUrl, id_min);
		if (page > 0)
			addRequestParam(sbUrl, "page", page);
		if (page_size > 0)
			addRequestParam(sbUrl, "page_size", page_size);
		
		NdHttpToolkit toolkit = new NdHttpToolkit(context, sbUrl.toString());
		
		int retCode = toolkit.DoGet();
		String response  = toolkit.getResponse();
		if (retCode == HttpURLConnection.HTTP_OK) // HTTP code: 2xx
		{
			if (!TextUtils.isEmpty(response))
			{
				JSONObject obj = new JSONObject(response);
				// getJSONArray throws JSONException when users is absent, unlike the optJSONArray
				// reads elsewhere in this class.
				JSONArray jArray = obj.getJSONArray("users");

				if( jArray != null ){
					ArrayList<CommonFriendInfo> list = new ArrayList<CommonFriendInfo>();
					int n = jArray.length();
					for(int i=0;i<n;i++)
					{
						// Each user entry is parsed from its nested idols object, and only uid and
						// nickname are copied into the CommonFriendInfo.
						CommonFriendInfo cfi = new CommonFriendInfo();
						JSONObject userObj = jArray.getJSONObject(i);
						if( userObj != null ){
							UserInfo uinfo = new UserInfoParser().parse(userObj.optJSONObject("idols"));
							cfi.uid = uinfo.uid;
							cfi.nickName = uinfo.nickname;
							list.add(cfi);
						}
					}
					return list;
				}else{
					return null;
				}
			}

		}else
		{
			// Non-200 codes throw with the raw body; a 200 with an empty body reaches the final
			// return null.
			throw new WeiBoException(retCode, response);
		}

		return null;

	}
	/**
	 * 推荐J美圈成员
	 */
	public RecommendInfoList getRecommend(Context context)
									throws WeiBoException, JSONException
	{
		// This overload takes no paging or id arguments. optJSONArray hands null to
		// RecommendListParser when users is absent, and an empty 200 body returns null.
		StringBuilder sbUrl = new StringBuilder( RequireUrl.GET_JIMEIRECOMMEND);
		NdHttpToolkit toolkit = new NdHttpToolkit(context, sbUrl.toString());
		int retCode = toolkit.DoGet();
		String response  = toolkit.getResponse();
		if (retCode == HttpURLConnection.HTTP_OK) // HTTP code: 2xx
		{
			if (!TextUtils.isEmpty(response))
			{
				JSONObject obj = new JSONObject(response);
				JSONArray jArray = obj.optJSONArray("users");
				RecommendListParser recommendListParser = new RecommendListParser();
				return recommendListParser.parse(jArray);
			}

		}else
		{
			throw new WeiBoException(retCode, response);
		}
		return null;
	}
}
