/*
 * Calls the secret-love endpoints through the oapApi client inherited from NewOapSupportCom. Each
 * URL is Configuration.getOapLoveAndTagServerUrl() plus a fixed v2 path. Every call posts through
 * postRetJson, which returns the reply as a JSONObject. The info, add and delete methods catch
 * their exceptions and return null on failure, while getLoveRank and getLoveRankAd declare
 * HttpException to the caller.
 */
package com.nd.android.u.contact.com.base;

import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密谋情人服务类
 */
public class OapSecretLoveSupportCom extends NewOapSupportCom {
	private static final String L_ADD_LOVER = "v2/api/secretlove/addlover";
	private static final String L_DEL_MYLOVE = "v2/api/secretlove/dellover";
	private static final String L_LOVEME_INFO = "v2/api/secretlove/lovemeinfo";
	private static final String L_MYLOVE_INFO = "v2/api/secretlove/myloverinfo";
	private static final String L_LOVE_RANK = "v2/api/secretlove/rank";
	private static final String L_LOVE_RANK_AD = "v2/api/secretlove/rankad";

    /**
     * 获取爱慕我的信息
     */
	public final JSONObject getLoveMeInfo() {
		JSONObject jsonRet = null;

		String strUrl = Configuration.getOapLoveAndTagServerUrl()+L_LOVEME_INFO;
		try {
			// postRetJson receives a null body. A ResponseException or HttpException is printed
			// and the method returns null, so callers must treat null as failure.
			jsonRet = oapApi.postRetJson(strUrl, null);
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return jsonRet;
	}

    /**
     * 获取我爱慕的信息
     */
	public final JSONObject getMyLoveInfo() {
		JSONObject jsonRet = null;

		String strUrl = Configuration.getOapLoveAndTagServerUrl()+L_MYLOVE_INFO;
		try {
			// Uses the same null body and the same null-on-failure handling as getLoveMeInfo.
			jsonRet = oapApi.postRetJson(strUrl, null);
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return jsonRet;
	}

    /**
     * 删除我爱慕的异性
     *
     * @param loveruid 我爱慕的异性的UID
     */
	public final JSONObject delMyLove(long loveruid) {
		JSONObject jsonRet = null;

		String strUrl = Configuration.getOapLoveAndTagServerUrl() + L_DEL_MYLOVE;
		try {
			// The body is built inside the try, so a JSONException also ends in a null return.
			JSONObject json = new JSONObject();
			json.put("loveruid", loveruid);

			jsonRet = oapApi.postRetJson(strUrl, json);
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return jsonRet;
	}

    /**
     * 添加我爱慕的异性
     *
     * @param loveruid 我爱慕的异性的UID
     */
	public final JSONObject addMyLove(long loveruid) {
		JSONObject jsonRet = null;

		String strUrl = Configuration.getOapLoveAndTagServerUrl()+L_ADD_LOVER;
		JSONObject json = new JSONObject();

		try {
			json.put("loveruid", loveruid);

			jsonRet = oapApi.postRetJson(strUrl, json);
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return jsonRet;
	}

    /**
     * 获取密谋情人排行榜
     *
     * @param gender 性别
     */
    public final JSONObject getLoveRank(int history, long deptid, int gender, int count,int rank_min,int rank_max) throws HttpException {
        // history and gender are always sent; deptid, count, rank_min and rank_max are left out
        // when 0. For example, (1, 0, 2, 10, 0, 0) posts {history:1, gender:2, count:10}.
        String url = Configuration.getOapLoveAndTagServerUrl() + L_LOVE_RANK;
        JSONObject json = new JSONObject();
        JSONObject jsonRes = null;

        try {
            json.put("history", history);
            json.put("gender", gender);
            if (deptid != 0) {
                json.put("deptid", deptid);
            }
            if(count!=0){
                json.put("count", count);
            }
            if(rank_min!=0){
                json.put("rank_min", rank_min);
            }
            if (rank_max!=0){
                json.put("rank_max", rank_max);
            }
            jsonRes = oapApi.postRetJson(url, json);
        } catch (JSONException e) {
            // A JSONException leaves jsonRes null, and that null is returned.
            e.printStackTrace();
        }

        return jsonRes;
    }

    /**
     * 获取排行榜广告语
     * @throws HttpException
     */
	public final JSONObject getLoveRankAd() throws HttpException {
        String url = Configuration.getOapLoveAndTagServerUrl() + L_LOVE_RANK_AD;
        // Posts with a null body and returns the reply directly.
        return oapApi.postRetJson(url, null);
    }
}
