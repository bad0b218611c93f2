/*
 * Extends the shared HttpCom so each request carries a session id and recovers once from an
 * expired session. Each method sends through the inherited httpclient. When that throws an
 * HttpException with status 401, it asks TaskPubFunction.reLoginGetSid for a new id, installs it
 * on httpclient and repeats the same request a single time. An empty new id becomes an
 * HttpException with the message relogin error, and any other status is rethrown unchanged. The
 * new id stays on httpclient, so later requests on the same object use it.
 */
package com.nd.android.u.tast.com;

import android.graphics.Bitmap;

import com.common.ApplicationVariable;
import com.common.http.HttpCom;
import com.common.http.HttpException;
import com.common.http.Response;
import com.nd.android.u.tast.buss.TaskPubFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpComExtOA extends HttpCom {

    private static final String TAG = "HttpComExt";

    /**
     * Status code that starts the relogin path; it is compared with HttpException.getStatusCode().
     */
    private final int AUTHSTATUSCODE = 401;
    
    public HttpComExtOA(){
    	super();
		// Each instance starts with the application's current session id, so its first request
		// already carries a session.
		httpclient.setSid(ApplicationVariable.INSTANCE.getSid());
    }
    
    public void setSid(String sid){
    	// A null or empty id is ignored and the previous id stays in place, so this method never
    	// clears an existing session.
    	if(sid != null && !"".equals(sid)){
    		httpclient.setSid(sid);    		
    	}
    }
    
    public void setHttpHeader(){
    	// Resets the client to the application's current id, dropping any id that a relogin
    	// installed on this object.
    	httpclient.setSid(ApplicationVariable.INSTANCE.getSid());
    }
	
	/** post请求 */
	@Override
	public Response post(String url, JSONObject jsonObject) throws HttpException {
		
		Response response = null;
		try {
			// The positional arguments are url, JSON body, method, file, form pairs and cookie
			// store; the three nulls mean no file, no form pairs and no cookie store.
			response = httpclient.httpRequest(url, jsonObject, "POST", null, null,null);
		} catch (HttpException e) {
			if(e.getStatusCode() == AUTHSTATUSCODE){
				String furSid = TaskPubFunction.reLoginGetSid();
				if(furSid != null && !"".equals(furSid)){
					httpclient.setSid(furSid);
					// The retry is outside the try, so any exception it throws, including a second
					// 401, goes straight to the caller.
					response = httpclient.httpRequest(url, jsonObject, "POST", null, null,null);
				}else{
					// The original 401 exception is replaced, so callers see only the relogin
					// error message and no status code.
					throw new HttpException("relogin error");
				}
			}else{
				throw e;
			}
		}
		return response;
	}
	
	/** get请求 */
	@Override
	public Response get(String url) throws HttpException {
		Response response  = null;
		try {
			response = httpclient.httpRequest(url, null, "GET", null, null,null);
		} catch (HttpException e) {
			if(e.getStatusCode() == AUTHSTATUSCODE){
				String furSid = TaskPubFunction.reLoginGetSid();
				if(furSid != null && !"".equals(furSid)){
					httpclient.setSid(furSid);
					response = httpclient.httpRequest(url, null, "GET", null, null,null);
				}else{
					throw new HttpException("relogin error");
				}
			}else{
				throw e;
			}
		}
		return response;
	}
	
	/** get请求 */
	public Response get(String url,CookieStore cookieStore) throws HttpException {
		Response response  = null;
		try {
			// Same flow as get(url), but the caller's cookie store is passed to both the first
			// request and the retry.
			response = httpclient.httpRequest(url, null, "GET", null, null,cookieStore);
		} catch (HttpException e) {
			if(e.getStatusCode() == AUTHSTATUSCODE){
				String furSid = TaskPubFunction.reLoginGetSid();
				if(furSid != null && !"".equals(furSid)){
					httpclient.setSid(furSid);
					response = httpclient.httpRequest(url, null, "GET", null, null,cookieStore);
				}else{
					throw new HttpException("relogin error");
				}
			}else{
				throw e;
			}
		}
		return response;
	}

	/** put请求 */
	@Override
	public Response put(String url, JSONObject jsonObject) throws HttpException {
		Response response = null;
		try {
			response = httpclient.httpRequest(url, jsonObject, "PUT", null, null, null);
		} catch (HttpException e) {
			if(e.getStatusCode() == AUTHSTATUSCODE){
				String furSid = TaskPubFunction.reLoginGetSid();
				if(furSid != null && !"".equals(furSid)){
					httpclient.setSid(furSid);
					response = httpclient.httpRequest(url, jsonObject, "PUT", null, null, null);
				}else{
					throw new HttpException("relogin error");
				}
			}else{
				throw e;
			}
		}
		return response;
	}

	/** delete请求 */
	@Override
	public Response delete(String url) throws HttpException {
		Response response = null;
		try {
			response = httpclient.httpRequest(url, null, "DELETE", null, null, null);
		} catch (HttpException e) {
			if(e.getStatusCode() == AUTHSTATUSCODE){
				String furSid = TaskPubFunction.reLoginGetSid();
				if(furSid != null && !"".equals(furSid)){
					httpclient.setSid(furSid);
					response = httpclient.httpRequest(url, null, "DELETE", null, null, null);
				}else{
					throw new HttpException("relogin error");
				}
			}else{
				throw e;
			}
		}
		return response;
	}

	/** 文件上传 */
	public Response post(String url, File file, ArrayList<BasicNameValuePair> postParams) throws HttpException {
		Response response = null;
		try {
			// File upload: the JSON body slot is null, and the file and form pairs fill positions
			// four and five.
			response = httpclient.httpRequest(url, null, "POST", file, postParams,null);
		} catch (HttpException e) {
			if(e.getStatusCode() == AUTHSTATUSCODE){
				String furSid = TaskPubFunction.reLoginGetSid();
				if(furSid != null && !"".equals(furSid)){
					httpclient.setSid(furSid);
					response = httpclient.httpRequest(url, null, "POST", file, postParams,null);
				}else{
					throw new HttpException("relogin error");
				}
			}else{
				throw e;
			}
		}
		return response;
	}
	
	/** 文件上传 */
	public Response post(String url, File file, ArrayList<BasicNameValuePair> postParams,CookieStore cookiestore) throws HttpException {
		Response response = null;
		try {
			response = httpclient.httpRequest(url, null, "POST", file, postParams,cookiestore);
		} catch (HttpException e) {
			if(e.getStatusCode() == AUTHSTATUSCODE){
				String furSid = TaskPubFunction.reLoginGetSid();
				if(furSid != null && !"".equals(furSid)){
					httpclient.setSid(furSid);
					response = httpclient.httpRequest(url, null, "POST", file, postParams,cookiestore);
				}else{
					throw new HttpException("relogin error");
				}
			}else{
				throw e;
			}
		}
		return response;
	}
	
	
	/**
	 * post之MAP参数
	 * */
	public Response postByMap(String url, Map<String, String> params) throws HttpException {
		Response response = null;
		try {
			// Map parameters use a separate three-argument httpRequest overload with no JSON body,
			// file or cookie store.
			response = httpclient.httpRequest(url, "POST", params);
		} catch (HttpException e) {
			if(e.getStatusCode() == AUTHSTATUSCODE){
				String furSid = TaskPubFunction.reLoginGetSid();
				if(furSid != null && !"".equals(furSid)){
					httpclient.setSid(furSid);
					response = httpclient.httpRequest(url, "POST", params);
				}else{
					throw new HttpException("relogin error");
				}
			}else{
				throw e;
			}
		}
		return response;
	}
	
	public Response updateImg(String url, Bitmap bitmap) throws HttpException{
		Response response = null;
		try {
			// A Bitmap upload goes through httpUpImageRequest, with the same 401 relogin and
			// single retry as the other methods.
			response = httpclient.httpUpImageRequest(url, bitmap, "POST");
		} catch (HttpException e) {
			if(e.getStatusCode() == AUTHSTATUSCODE){
				String furSid = TaskPubFunction.reLoginGetSid();
				if(furSid != null && !"".equals(furSid)){
					httpclient.setSid(furSid);
					response = httpclient.httpUpImageRequest(url, bitmap, "POST");
				}else{
					throw new HttpException("relogin error");
				}
			}else{
				throw e;
			}
		}
		return response;
	}

}
