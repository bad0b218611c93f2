/*
 * Builds Sina Weibo API v2 request URLs for friend groups, follow and unfollow, and OAuth, and
 * sends them through SinaHttpRequest. Instance methods start from getUrl, which appends the stored
 * access token, then add query parameters. Most POSTs also carry a JSON body repeating those
 * fields, with a form-urlencoded content type. Each instance method returns SinaHttpRequest's
 * result code, or R.string.error_json if building the JSON fails. The response text goes into the
 * caller's recv. The static methods need no token and ignore the request result.
 */
package com.nd.weibo.buss.sina.manager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.nd.weibo.R;
import com.nd.weibo.buss.http.SinaHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalSinaSDK {
	private SinaHttpRequest mSinaHttpRequest;

	private static final String SINA_API_CONTENT_TYPE = "application/x-www-form-urlencoded";

	private static final String URL_GET_GROUP = "https://api.weibo.com/2/friendships/groups.json";

	private static final String URL_CREATE_GROUP = "https://api.weibo.com/2/friendships/groups/create.json";

	private static final String URL_ADDTO_GROUP_BATCH = "https://api.weibo.com/2/friendships/groups/members/add_batch.json";

	private static final String URL_ADDTO_GROUP = "https://api.weibo.com/2/friendships/groups/members/add.json";
	
	private static final String URL_DESTORY="https://api.weibo.com/2/friendships/groups/members/destroy.json";

	private static final String URL_TIMELINE = "https://api.weibo.com/2/friendships/groups/timeline.json";

	private static final String URL_MEMBERS_IDS = "https://api.weibo.com/2/friendships/groups/members/ids.json";
	
	private static final String URL_AUTHORIZE="https://open.weibo.cn/oauth2/authorize";
	
	private static final String URL_FOLLOW = "https://api.weibo.com/2/friendships/create.json";
	
	private static final String URL_UNFOLLOW = "https://api.weibo.com/2/friendships/destroy.json";
	
	/**
	 * Appended to every instance call's URL. A null token is concatenated as the text "null".
	 */
	private String mToken = null;

	public LocalSinaSDK(Context ctx, String token) {
		mSinaHttpRequest = new SinaHttpRequest(ctx);
		mToken = token;
	}

	/**
	 * Plain GET. The group list comes back in recv.
	 */
	public int getGroup(StringBuilder recv) {
		String url = getUrl(URL_GET_GROUP);
		return mSinaHttpRequest.doGet(url, recv);
	}

	public int createGroup(String name, StringBuilder recv) {
		// The name is appended to the URL percent-encoded and is also sent in the JSON body.
		String url = getUrl(URL_CREATE_GROUP) + "&name=" + Uri.encode(name);

		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
			return R.string.error_json;
		}

		return mSinaHttpRequest.doPost(url, json, SINA_API_CONTENT_TYPE, recv);
	}

	/**
	 * Sends list_id and the joined uids in both the query string and the JSON body.
	 */
	public int addToGroupBatch(long list_id, long[] uids, StringBuilder recv) {
		String url = getUrl(URL_ADDTO_GROUP_BATCH);
		url += "&list_id=" + list_id;

		JSONObject json = new JSONObject();
		try {
			json.put("list_id", list_id);

			// Joins uids with commas and stops at the first zero: {11, 22, 0, 33} gives "11,22".
			// An empty array or a leading zero gives "", and the request is still sent.
			String ids = "";
			for (long uid : uids) {
				if (uid == 0) {
					break;
				}

				ids += uid + ",";
			}

			// Drops the trailing comma left by the loop.
			if (ids.length() > 0) {
				ids = ids.substring(0, ids.length() - 1);
			}

			url += "&uids=" + ids;
			json.put("uids", ids);
		} catch (JSONException e) {
			e.printStackTrace();
			return R.string.error_json;
		}

		return mSinaHttpRequest.doPost(url, json, SINA_API_CONTENT_TYPE, recv);
	}

	/**
	 * Single-member form of addToGroupBatch, with uid in both the URL and the body.
	 */
	public int addToGroup(long list_id, long uid, StringBuilder recv) {
		String url = getUrl(URL_ADDTO_GROUP);
		url += "&list_id=" + list_id;

		JSONObject json = new JSONObject();
		try {
			json.put("list_id", list_id);
			json.put("uid", uid);
			url += "&uid=" + uid;
		} catch (JSONException e) {
			e.printStackTrace();
			return R.string.error_json;
		}

		return mSinaHttpRequest.doPost(url, json, SINA_API_CONTENT_TYPE, recv);
	}

	/**
	 * 已弃用的接口，请慎用。
	 */
	@Deprecated
	public int delFromGroup(long list_id, long uid, StringBuilder recv) {
		// Unlike the other POSTs, it puts no parameters in the URL and uses the doPost overload
		// without a content type.
		String url = getUrl(URL_DESTORY);
		
		JSONObject json = new JSONObject();
		try {
			json.put("list_id", list_id);
			json.put("uid", uid);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return R.string.error_json;
		}
		
		return mSinaHttpRequest.doPost(url, json, recv);
	}

	public int groupFriendsTimeLine(long list_id, long since_id, long max_id,
			int count, StringBuilder recv) {
		String url = getUrl(URL_TIMELINE);
		// All four paging values are always sent, including zeros.
		url += "&list_id=" + list_id + "&since_id=" + since_id + "&max_id="
				+ max_id + "&count=" + count;
		return mSinaHttpRequest.doGet(url, recv);
	}

	public int getMemberIds(long list_id, int count, int currentpage,
			StringBuilder recv) {
		// Clears any earlier content so recv holds only this response.
		recv.delete(0, recv.length());

		String url = getUrl(URL_MEMBERS_IDS);
		// The page number is sent as the cursor parameter.
		url += "&list_id=" + list_id + "&count=" + count + "&cursor="
				+ currentpage;
		return mSinaHttpRequest.doGet(url, recv);
	}

	public static void getTokenByCode(Context ctx, String code, StringBuilder recv) {
		// Exchanges an OAuth authorization code for a token. It sends a POST with a null body and
		// ignores the returned code.
		String url = "https://api.weibo.com/oauth2/access_token?"
				+ "client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&"
				+ "grant_type=authorization_code&redirect_uri=http://www.sina.com&code=" + code;

		SinaHttpRequest request = new SinaHttpRequest(ctx);
		request.doPost(url, null, recv);
	}
	
	// 在接口地址后附加access_token参数
	private String getUrl(String baseUrl) {
		// The result already contains '?', so callers append further parameters with '&'.
		return baseUrl + "?access_token=" + mToken;
	}

	public static void authorize(Context ctx,String scope,StringBuilder recv) {
		// Requests the authorize page for the given scope in mobile display. The result code is
		// discarded, and only recv carries the response.
		String url=URL_AUTHORIZE+"?client_id=YOUR_CLIENT_ID&redirect_uri=http://www.sina.com&scope="+scope+"&display=mobile";
		SinaHttpRequest request = new SinaHttpRequest(ctx);
		request.doGet(url, recv);
	}
	
	/**
	 * 关注用户
	 */
	public int sinaFollow(long uid,String screen_name,StringBuilder recv){
		// uid goes in both the URL and the body. screen_name goes only in the JSON body.
		String url=getUrl(URL_FOLLOW);
		url+="&uid="+uid;
		
		Log.d("debug", "LocalSinaSDK sinaFollow:"+uid);
		
		JSONObject json=new JSONObject();
		try{
			json.put("uid", uid);
			json.put("screen_name", screen_name);
		}catch(JSONException e){
			e.printStackTrace();
			return R.string.error_json;
		}
		
		return mSinaHttpRequest.doPost(url, json, SINA_API_CONTENT_TYPE, recv);
	}
	
	/**
	 * 取消关注用户
	 */
	public int sinaUnFollow(long uid,String screen_name,StringBuilder recv){
		// Mirrors sinaFollow against the unfollow endpoint, with the same parameter layout.
		String url=getUrl(URL_UNFOLLOW);
		url+="&uid="+uid;
		
		Log.d("debug", "LocalSinaSDK sinaUnFollow:"+uid);
		
		JSONObject json=new JSONObject();
		try{
			json.put("uid", uid);
			json.put("screen_name", screen_name);
		}catch(JSONException e){
			e.printStackTrace();
			return R.string.error_json;
		}
		
		return mSinaHttpRequest.doPost(url, json, SINA_API_CONTENT_TYPE, recv);
	}
	
}
