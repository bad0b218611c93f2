/*
 * Calls the OAP organization endpoints through the inherited oapApi client. Each method builds its
 * URL by appending a fixed relative path to Configuration.getOAPServiceUrl(), then either posts a
 * JSON body or sends a GET. Errors are not caught here; they reach the caller as the declared HTTP
 * and JSON exceptions.
 */
package com.nd.android.u.cloud.com.base;

import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.contact.com.base.OapSupportCom;

import org.json.JSONException;
import org.json.JSONObject;

public class OapOrganizationSpportCom extends OapSupportCom{
	/**
	 * These paths are appended directly to the service URL with no separator added, so that URL
	 * must already end with one.
	 */
	private static final String  ORGINFOURL = "org/info";
	private static final String  ORGLISTURL = "org/list";
	private static final String  USERBINDAPPLYURL = "org/userbindapply";
	private static final String  USERBINDCANCELURL = "org/userbindcancel";
	private static final String  USERBINDURL = "org/userbind";
	
	public JSONObject doSupportUserBind(String authcode,int query) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException{
		String url = new StringBuilder().append(Configuration.getOAPServiceUrl()).append(USERBINDURL).toString();
		JSONObject json = new JSONObject();
		json.put("authcode", authcode);
		// A query of 0 or -1 counts as absent, and the key is left out of the body.
		if(query != 0 && query != -1)
			json.put("query",query);
		
		return oapApi.post(url, json).asJSONObject();

	}
	
	
	public boolean doUserBindApply(int unitid,int classid,String username,String mobilephone, String applydesc) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException{
		String url = new StringBuilder().append(Configuration.getOAPServiceUrl()).append(USERBINDAPPLYURL).toString();
		JSONObject json = new JSONObject();
		json.put("unitid",unitid);
		// The same rule applies to classid: 0 or -1 leaves it out; applydesc is left out when it
		// is null or empty.
		if(classid != 0 && classid != -1)
			json.put("classid",classid);
		json.put("username",username);
		json.put("mobilephone",mobilephone);
		if(applydesc != null && !"".equals(applydesc))
			json.put("applydesc",applydesc);
		
		// The response is discarded; the method returns true whenever post does not throw.
		oapApi.post(url, json);
		
		return true;
	}
	
	public JSONObject doUserBindCancel(int unitid ,long uid) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException{
		String url = new StringBuilder().append(Configuration.getOAPServiceUrl()).append(USERBINDCANCELURL).toString();
		JSONObject json = new JSONObject();
		json.put("unitid",unitid);
		json.put("uid",uid);
		
		return oapApi.post(url, json).asJSONObject();
	}
	
	public JSONObject getSupportOrgList() throws HttpAuthException, ResponseException, HttpServerException, HttpException{
		String url = new StringBuilder().append(Configuration.getOAPServiceUrl()).append(ORGLISTURL).toString();
		
		
		return oapApi.get(url).asJSONObject();
	}
	
	
	public JSONObject getSupportOrgInfo(int orgid) throws HttpAuthException, ResponseException, HttpServerException, HttpException{
		// The org id goes in the query string, so for orgid 7 the URL ends in "org/info/?orgid=7".
		String url = new StringBuilder().append(Configuration.getOAPServiceUrl()).append(ORGINFOURL).append("/?orgid=").append(orgid).toString();
		
		
		return oapApi.get(url).asJSONObject();
	}

}
