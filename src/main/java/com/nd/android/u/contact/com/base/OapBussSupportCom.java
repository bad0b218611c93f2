/*
 * Builds GET requests on the OAP service base URL for app data: version info, panel menu layout,
 * message-count URL lookup, permission checks and the app type menu. Message counts take two
 * steps: getAppMsgUrl asks the server for a URL, then getSupportAppMsgCount fills that URL's {SID}
 * and {UID} placeholders from the current user and fetches it. Some methods pass HttpException to
 * the caller, while getSupportAppMsgCount and getMenuType print it and return null.
 */
package com.nd.android.u.contact.com.base;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.Configuration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务平台接口。
 */
public class OapBussSupportCom extends OapSupportCom {

	//获取应用版本信息
	private static final String APPVER = "app/ver";
	/**
	 * 获取左右滑面板的UI配置
	 */
	private static final String APPUNITMENU = "app/unitmenu";
	/**
	 * 应用消息总数url
	 */
	private static final String APPMSGCOUNTURL = "app/msgcounturl";
	/**
	 * 应用权限判断
	 */
	private static final String APPISPERM = "app/isperm";
	//应用分类
	private static final String APP_TYPE_MENU = "app/typemenu";
	
	
	/**
	 * appid, product and type=json are always sent; product_id is appended as given, so a null
	 * becomes the text "null".
	 */
	public final JSONObject getAppVer(int appid, String product_id) throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));   

		strbuf.append(APPVER);
		strbuf.append("?appid=");
		strbuf.append(appid);
		strbuf.append("&product=");
		strbuf.append(product_id);
		strbuf.append("&type=json");

		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	public final JSONArray getUnitmenu() throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));   
		strbuf.append(APPUNITMENU);
		// The query is fixed, and the reply is read as a JSON array rather than an object.
		strbuf.append("?type=3g&cfg=1");	
		
		return oapApi.get(strbuf.toString()).asJSONArray();
	}
	
	public final String getAppMsgUrl(int appid, String codestr) throws HttpException
	{
		// The result stays empty when the reply is null or has no "url" field; a missing field is
		// printed, not thrown.
		String msgUrl = "";
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));   

		strbuf.append(APPMSGCOUNTURL);
		strbuf.append("?appid=");
		strbuf.append(appid);
		// code is added only when it is non-null and non-empty.
		if (codestr != null && !"".equals(codestr)) {
			strbuf.append("&code=");
			strbuf.append(codestr);
		}
		JSONObject json =  oapApi.get(strbuf.toString()).asJSONObject();
		if(json != null)
		{
			try {
				msgUrl = json.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msgUrl;
	}
	
	public final JSONObject getSupportAppMsgCount(String url, int appid, String codestr)
	{
		JSONObject json = null ;
		String sendurl = url;
		// A null or empty url skips the request, and the method returns null.
		if (url != null && !"".equals(url)) {
			// 替换地址中的会话ID和用户ID占位符
			if(sendurl.indexOf("{SID}") != -1 && ApplicationVariable.INSTANCE.getCurrentUserInfo() != null)
			{
				// {SID} is filled in only when current user info exists; otherwise the placeholder
				// stays in the URL that is sent.
				sendurl = sendurl.replace("{SID}", ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId() + "");
			}
			
			if(sendurl.indexOf("{UID}") != -1)
			{
				// Every {UID} is replaced with the current user's uid, e.g. ".../count?u={UID}"
				// with uid 42 becomes ".../count?u=42".
				sendurl = sendurl.replace("{UID}", ApplicationVariable.INSTANCE.getCurrentUser().getUid() + "");
			}
			try {
				// HttpException is printed and swallowed, which leaves json null.
				json = oapApi.get(sendurl).asJSONObject();
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
		
		return json;
	}
	
	public final JSONObject getSupportAppIsPerm(int appid, String code) throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));   
		strbuf.append(APPISPERM);
		strbuf.append("?code=");	
		strbuf.append(code);
		strbuf.append("&appid=");
		strbuf.append(appid);
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}

	/**
	 * Unlike getUnitmenu, failures here are printed and give null instead of being thrown.
	 */
	public final JSONArray getMenuType()
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));   
		strbuf.append(APP_TYPE_MENU);

		JSONArray json = null;
		try {
			json = oapApi.get(strbuf.toString()).asJSONArray();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return json;
	}
}
