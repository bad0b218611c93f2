/*
 * Sends photo-comment requests to the album service and turns the JSON replies into Comment
 * objects. Both request methods build the same query string: the service URL plus "cmmnt", the app
 * name, apitype, the Image.APPCODE fragment appended verbatim after "&", and, when a user is
 * logged in, the session and unit ids. They then POST a JSON body whose "code" field selects the
 * operation. Both share the static HttpComExt. postComment swallows failures and returns null,
 * while getPhotoComments rethrows HTTP errors to its caller.
 */
package com.nd.album.com;

import com.common.ApplicationVariable;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.album.bean.Comment;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.Image;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCom {	
	/**
	 * Created eagerly, so the null check in getInstance only matters if this field is ever set to
	 * null.
	 */
	private static CommentCom instance = new CommentCom();
	/**
	 * Shared by every call; the request methods read this field directly rather than going through
	 * getOapApi.
	 */
	private static HttpComExt oapApi = new HttpComExt();

	public static HttpComExt getOapApi() {
		if (oapApi == null) {
			oapApi = new HttpComExt();
		}

		return oapApi;
	}

	public static CommentCom getInstance() {
		if (instance == null) {
			instance = new CommentCom();
		}
		return instance;
	}

	/**
	 * 评论图片
	 * 
	 * @param pid
	 *            图片id
	 * @param content
	 *            评论内容
	 * @return 失败:返回null，成功：返回创建评论对象。
	 */
	public Comment postComment(long pid, String content) {

		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("cmmnt");
		url.append("?app=").append(Configuration.ALBUMAPPNAME);
		url.append("&apitype=u");
		url.append("&" + Image.APPCODE);
		// Without a current user, the sid and unitid parameters are left off and the request goes
		// out without them.
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url.append("&sid=").append(ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			url.append("&unitid=")
					.append(ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
		}
		JSONObject json = new JSONObject();
		try {
			json.put("code", "addphotocomment");
			json.put("pid", pid);
			json.put("comment", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stays null when the post throws a ResponseException or HttpException, which is how
		// callers see a failure.
		Comment comment = null;
		try {
			JSONObject retjson = oapApi.post(url.toString(), json)
					.asJSONObject();
			comment = new Comment();
			comment.parseJson(retjson.optJSONObject("result"));
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return comment;
	}
	
	/**
	 * 获取评论
	 * 
	 * @param pid
	 *            图片id
	 * @param page
	 * @param count
	 * @param commentList
	 *            用于接收评论的列表
	 * @return 评论总数
	 */
	public int getPhotoComments(long pid, int page, int count,
			ArrayList<Comment> commentList) throws HttpException {
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("cmmnt");
		url.append("?app=").append(Configuration.ALBUMAPPNAME);
		url.append("&apitype=u");
		url.append("&" + Image.APPCODE);
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url.append("&sid=").append(ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			url.append("&unitid=")
					.append(ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
		}
		JSONObject json = new JSONObject();
		try {
			json.put("code", "getphotocomment");
			json.put("pid", pid);
			json.put("page", page);
			json.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returned as 0 when the reply carries no result object.
		int commentSize = 0;
		try {
			JSONObject result = oapApi.post(url.toString(), json)
					.asJSONObject().optJSONObject("result");
			if (result == null) {
				return commentSize;
			}
			// The items object is keyed by decimal strings, so entries are looked up as "0", "1",
			// and so on up to limit. With limit 3 and items holding only "0" and "2", two comments
			// are appended. The method still returns the server's total, not the number of
			// comments added.
			int limit = result.optInt("limit");
			JSONObject data = result.optJSONObject("items");
			commentSize = result.optInt("total");
			for (int i = 0; data != null && i < limit; i++) {
				Comment comment = new Comment();
				JSONObject commentJson = data.optJSONObject(i + "");
				if(commentJson != null){
					comment.parseJsonDateline(commentJson);
					commentList.add(comment);
				}				
			}
		} catch (HttpException e) {
			// Passed on, so the caller can tell a failed fetch from a page without comments.
			e.printStackTrace();
			throw e;
		}
		return commentSize;
	}
}
