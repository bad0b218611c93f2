/*
 * Returns response bodies as JSON and treats a body whose "code" field is 401 like an HTTP 401. In
 * either case the URL goes through getSidAndReplceUrl, the request is sent once more and that
 * second body is parsed by asJSONObject.
 */
package com.common.http;

import com.common.ApplicationVariable;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 统一判断返回JSON中的401
 *
 */
public class HttpComHandlerJsonCode extends HttpComExt {
	
	
	public HttpComHandlerJsonCode(boolean bNewPro)
	{
		super(bNewPro);
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null)
		{
			httpclient.setSid(ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId() + "");
		}
	}

	
	public JSONObject postRetJson(String url, JSONObject jsonobject) throws HttpException {
		Response response = null ;
		HttpException e = null ;
		JSONObject json = null;
		try {
			response = httpclient.httpRequest(url, jsonobject, "POST",null,null,null);
		} catch (HttpException ex) {
			e = ex ;
		}
		
		if(response != null && e == null){
			String str = response.asString();
			try {
				json = new JSONObject(str);
				// optInt yields 0 when "code" is absent or not numeric, so only an explicit 401
				// leads to a retry.
				int statusCode = json.optInt("code");
				if(statusCode == HttpStatus.SC_UNAUTHORIZED){
					e = new HttpException(str,HttpStatus.SC_UNAUTHORIZED) ;
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		
		if(e != null){
			url = getSidAndReplceUrl(url, e);
			// A fresh request is needed here, because the first body was already read through
			// asString and cannot be read again.
			json = httpclient.httpRequest(url, jsonobject, "POST",null,null,null).asJSONObject();
		}
		
		return json ;
	}
	public JSONObject getRetJson(String url) throws HttpException {
		Response response = null ;
		HttpException e = null ;
		JSONObject json = null;
		try {
			response = httpclient.httpRequest(url, null, "GET",null,null,null);
		} catch (HttpException ex) {
			e = ex ;
		}
		
		if(response != null && e == null ){
			String str = response.asString();
			try {
				json = new JSONObject(str);
				int statusCode = json.optInt("code");
				if(statusCode == HttpStatus.SC_UNAUTHORIZED){
					e = new HttpException(str,HttpStatus.SC_UNAUTHORIZED) ;
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		
		if(e != null){
			url = getSidAndReplceUrl(url, e);
			json = httpclient.httpRequest(url, null, "GET",null,null,null).asJSONObject();
		}
		return json ;
	}
}
