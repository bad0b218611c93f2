/*
 * Adds a one-time retry after an authorization failure to the HttpCom helpers. Each request method
 * calls the client directly, without formatUrl, and on HttpException hands the URL to
 * getSidAndReplceUrl. For status 401 that marks the session expired, fetches a fresh sid by
 * logging in again, installs it on the client and returns the URL with its sid= value rewritten.
 * The request is then sent once more, and any second failure propagates, while other errors or an
 * empty new sid rethrow the first exception. Constructors seed the client's sid from the current
 * user's session id when a user is set.
 */
package com.common.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.nd.android.u.allCommonInterfaceImpl.AllCommonCallOtherModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpComExt extends HttpCom
{

	private static final String TAG = "HttpComExt";
	
	/**
	 * Compared with HttpException.getStatusCode(); only this code leads to a relogin.
	 */
	private final int AUTHSTATUSCODE = 401;
	/**
	 * 设置请求头 sid
	 */
	public HttpComExt()
	{
		super();
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null)
		{
			// Concatenating with "" turns the session id into the String that setSid takes.
			httpclient.setSid(ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId() + "");
		}
	}

	/**
	 * @param sid
	 */
	public HttpComExt(String sid)
	{
		super();
		httpclient.setSid(sid);
	}

	public HttpComExt(boolean bNewPro)
	{
		super(bNewPro);

		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null)
		{
			httpclient.setSid(ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId() + "");
		}
	}

	/**
	 * 设置sid
	 * @param sid
	 */
	public void setSid(String sid)
	{

		// Null or empty values are ignored, so the client keeps its previous sid.
		if (sid != null && !"".equals(sid))
		{
			httpclient.setSid(sid);
		}

	}

	/**
	 * 设置Sid到Client
	 */
	public void setHttpHeader()
	{
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null)
		{
			httpclient.setSid(ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId() + "");
		}
	}

	/**
	 * 登陆失败后，获取获取新的Sid,并重新连接
	 * @param url
	 * @param e
	 * @return
	 * @throws HttpException
	 */
	protected String getSidAndReplceUrl(String url, HttpException e) throws HttpException {
		// 只有在401的情况下，才去重新获得新的sid值
		if (e.getStatusCode() == AUTHSTATUSCODE) 
		{
			// 通知用户的session已经过期
			ApplicationVariable.INSTANCE.setExpiredSid(); 
			// Only in the 401 case is a new sid requested, through the main module's relogin.
			String sid = getSid();
			if(!TextUtils.isEmpty(sid)){
				// sid不为空
				httpclient.setSid(sid);
				// 把新的sid值带入到请求的URL里
				String sidStatement = "sid=";
				if(url != null && url.contains(sidStatement)){
					int index = url.indexOf(sidStatement);
					int end = url.indexOf("&", index);
					try {
						if(end != -1){
							url = url.substring(0, index + sidStatement.length()) + sid + url.substring(end);
						}
						else{
							url = url.substring(0, index + sidStatement.length()) + sid ;
						}
					} catch (Exception e2) {
						// Any failure while rewriting surfaces as the original 401 exception
						// rather than the rewrite error.
						throw e;
					}
					
				}
				
				return url ;
			}
		}
		throw e;
	}
	@Override
	public Response post(String url, JSONObject jsonobject) throws HttpException {
		try {
			return httpclient.httpRequest(url, jsonobject, "POST",null,null,null);
		} catch (HttpException e) {
			url = getSidAndReplceUrl(url, e);
			return httpclient.httpRequest(url, jsonobject, "POST",null,null,null);
		}
	}
	@Override
	public Response get(String url) throws HttpException {
			try {
				return httpclient.httpRequest(url, null, "GET",null,null,null);
			} catch (HttpException e) {
				url = getSidAndReplceUrl(url, e);
				return httpclient.httpRequest(url, null, "GET",null,null,null);
			}
	}
	
	/**
	 * The same cookie store is passed to both attempts, so the retry uses the same cookies.
	 */
	public Response get(String url,CookieStore cookieStore) throws HttpException {
			try {
				return httpclient.httpRequest(url, null, "GET",null,null,cookieStore);
			} catch (HttpException e) {
				url = getSidAndReplceUrl(url, e);
				return httpclient.httpRequest(url, null, "GET",null,null,cookieStore);
			}
	}
	
	@Override
	public Response put(String url, JSONObject jsonobject)
			throws HttpException {
			try {
				return httpclient.httpRequest(url, jsonobject, "PUT",null,null,null);
			} catch (HttpException e) {
				url = getSidAndReplceUrl(url, e);
				return httpclient.httpRequest(url, jsonobject, "PUT",null,null,null);
			}
	}
	
	@Override
	public Response delete(String url) throws HttpException {
			try {
				return httpclient.httpRequest(url, null, "DELETE",null,null,null);
			} catch (HttpException e) {
				url = getSidAndReplceUrl(url, e);
				return httpclient.httpRequest(url, null, "DELETE",null,null,null);
			}
	}
	public Response post(String url, File file, ArrayList<BasicNameValuePair> postParams) throws HttpException{
		try {
			return httpclient.httpRequest(url, null, "POST",file,postParams,null);
		} catch (HttpException e) {
			url = getSidAndReplceUrl(url, e);
			return httpclient.httpRequest(url, null, "POST",file,postParams,null);
		}
	}
	
	/**
	 * 增加
	 * @param url
	 * @param file
	 * @param postParams
	 * @param cookiestore
	 * @return
	 * @throws HttpException
	 */
	public Response post(String url, File file, ArrayList<BasicNameValuePair> postParams,CookieStore cookiestore) throws HttpException{
		try {
			return httpclient.httpRequest(url, null, "POST",file,postParams,cookiestore);
		} catch (HttpException e) {
			url = getSidAndReplceUrl(url, e);
			return httpclient.httpRequest(url, null, "POST",file,postParams,cookiestore);
		}
	}
	
/**
 * Sends the map through the client's map-based overload; the retry rules match the other methods.
 */
public Response postByMap(String url, Map<String,String> valuesMap) throws HttpException{
		try {
			return httpclient.httpRequest(url, "POST",valuesMap);
		} catch (HttpException e) {
			url = getSidAndReplceUrl(url, e);
			return httpclient.httpRequest(url, "POST",valuesMap);
		}
	}
	public Response updateImg(String url, Bitmap bimap) throws HttpException {
		try {
			return  httpclient.httpUpImageRequest(url, bimap, "POST");
		} catch (HttpException e) {
			url = getSidAndReplceUrl(url, e);
			return  httpclient.httpUpImageRequest(url, bimap, "POST");
		}
	}

	/**
	 * Unlike getSidAndReplceUrl, this rewrites every occurrence of oldSid anywhere in the URL;
	 * oldSid must be non-null for String.replace.
	 */
	public Response getAndReloginIfNeed(String url, String oldSid) throws HttpException {
		try {
			return httpclient.httpRequest(url, null, "GET",null,null,null);
		} catch (HttpException e) {
			if (e.getStatusCode() == AUTHSTATUSCODE) {
				ApplicationVariable.INSTANCE.setExpiredSid();
				String sid = getSid();
				if (!TextUtils.isEmpty(sid)) {
					httpclient.setSid(sid);
					url = url.replace(oldSid, sid);
					return httpclient.httpRequest(url, null, "GET",null,null,null);
				}
			}
			throw e;
		}
	}
			
			/**
			 * 重新登录获取新的Sid
			 */
			private String getSid() {
				return AllCommonCallOtherModel.MainModel.getRelginSid();
			}
		
}
