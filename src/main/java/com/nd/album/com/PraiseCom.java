/*
 * Adds or removes the current user's praise on a picture through the album service's "pliked"
 * endpoint. Both methods build the same URL, with the picture id as pic_id plus the session and
 * unit ids when a user is logged in. Praise is a POST with an empty JSON body, and removal is a
 * DELETE on that same URL. Success means only that the shared HttpComExt call did not throw; the
 * reply body is never read.
 */
package com.nd.album.com;

import com.common.ApplicationVariable;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.Image;

import org.json.JSONObject;

public class PraiseCom {
	/**
	 * Created eagerly; getInstance recreates it only if this field has been set to null.
	 */
	private static PraiseCom instance = new PraiseCom();
	private static HttpComExt oapApi = new HttpComExt();

	public static HttpComExt getOapApi() {
		if (oapApi == null) {
			oapApi = new HttpComExt();
		}

		return oapApi;
	}

	public static PraiseCom getInstance() {
		if (instance == null) {
			instance = new PraiseCom();
		}
		return instance;
	}
	
	/**
	 * 赞图片
	 * 
	 * @param album_id
	 *            图片id
	 * @return 成功返回true，失败返回false
	 */
	public boolean praisePic(long album_id) {
		boolean result = false;
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl())
				.append("pliked");
		// The id travels in the query string, so the same URL identifies the picture for both POST
		// and DELETE.
		url.append("?pic_id=").append(album_id);
		url.append("&app=").append(Configuration.ALBUMAPPNAME);
		url.append("&apitype=u");
		url.append("&" + Image.APPCODE);
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url.append("&sid=").append(
					ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			url.append("&unitid=").append(
					ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getOapUnitId());
		}
		// An empty body is sent, because everything the server is given travels in the query
		// string.
		JSONObject json = new JSONObject();
		try {
			oapApi.post(url.toString(), json);
			// Reached only when post returns normally; either caught exception leaves result
			// false.
			result = true;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 删除赞图片
	 * 
	 * @param album_id
	 *            图片id
	 * @return 成功返回true，失败返回false
	 */
	public boolean delPraisePic(long album_id) {
		boolean result = false;
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl())
				.append("pliked");
		url.append("?pic_id=").append(album_id);
		url.append("&app=").append(Configuration.ALBUMAPPNAME);
		url.append("&apitype=u");
		url.append("&" + Image.APPCODE);
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url.append("&sid=").append(
					ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			url.append("&unitid=").append(
					ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getOapUnitId());
		}
		try {
			oapApi.delete(url.toString());
			// Reached only when delete returns normally; a ResponseException or HttpException
			// leaves result false.
			result = true;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return result;
	}
}
