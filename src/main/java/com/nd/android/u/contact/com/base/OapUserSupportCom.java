/*
 * Builds requests for the user endpoints of the OAP service. Methods join the configured service
 * URL with an endpoint path and a query, send them through the inherited oapApi, and return the
 * parsed JSON, with HttpException passed to the caller. Free-text search values go through
 * encodeParam before they enter the URL, while numeric ids and the uids string are appended
 * directly. modifyUser is the only method that posts a JSON body instead of issuing a GET.
 */
package com.nd.android.u.contact.com.base;

import com.common.http.HttpException;
import com.nd.android.u.Configuration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**oap个人信息接口实现
 * 
 */
public class OapUserSupportCom extends OapSupportCom{
	//用户表
	private static final String USERLISTURL = "user/list";
	//用户信息
	private static final String USERINFOURL = "user/info";
	private static final String USERLISTINFOURL = "user/listinfo";
	//用户扩展信息
	private static final String USERINFOEXTURL = "user/infoext";
	//用户信息、扩展信息批量更新
	private static final String USERINFOUPDATEURL = "user/infoupdate";
	//用户信息修改
	private static final String USERMODIFYURL = "user/modi";
	private static final String USERSEARCH = "user/search";
	private static final String SEARCHUSER = "search/user";

	/**
	 * Percent-encodes a value as UTF-8; if encoding fails, it falls back to the raw value instead
	 * of throwing.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	
	/**
	 * 获取用户列表
	 */
	public final JSONObject getSupportUserList(int unitid) throws HttpException {
		String url = Configuration.getOAPServiceUrl()
				+ USERLISTURL;
		// -1 requests the list without a unit filter.
		if(unitid != -1){
			url += "?unitid=" + unitid;
		}
		return oapApi.get(url).asJSONObject();
	}

	/**
	 * 获取用户信息
	 * 
	 * @param uids
	 */
	public final JSONObject getSupportUserListInfo(String uids)
			throws HttpException {
		String url = Configuration.getOAPServiceUrl()
				+ USERLISTINFOURL + "?uid=" + uids;
		return oapApi.get(url).asJSONObject();
	}
	
	/**
	 * 获取用户信息
	 * @param uid
	 */
	public final JSONObject getSupportUserInfo(long uid)
			throws HttpException {
		String url = Configuration.getOAPServiceUrl()
				+ USERINFOURL + "?uid=" + uid;
		return oapApi.get(url).asJSONObject();
	}

	/**
	 * 获取用户扩展列表信息
	 * @param uid
	 */
	public final JSONArray getSupportUserInfoExt(long uid)
			throws HttpException {
		String url = Configuration.getOAPServiceUrl()
				+ USERINFOEXTURL + "?uid=" + uid;
		// The infoext reply is parsed as a JSONArray, not as an object.
		return oapApi.get(url).asJSONArray();
	}
	
	/**
	 * 获取用户信息
	 */
	public final JSONObject getUserInfoUpdate()
			throws HttpException {
		String url = Configuration.getOAPServiceUrl()
				+ USERINFOUPDATEURL;
		return oapApi.get(url).asJSONObject();
	}

	/**
	 * 修改用户信息
	 */
	public final boolean modifyUser(JSONObject json) throws HttpException {
		
		String url = Configuration.getOAPServiceUrl()
				+ USERMODIFYURL;

		// The returned true only means post returned without throwing; a failed request surfaces
		// as HttpException.
		oapApi.post(url, json);
		return true;
	}

	/**
	 * 用户搜索
	 * 用户工号，学工号，手机号，座机号，email.
	 */
	public final JSONObject searchSupportUser(String username,
			String workid, String studentid, String mobilephone, String email) throws HttpException {
		StringBuffer strbuf = new StringBuffer(Configuration.getOAPServiceUrl() + USERSEARCH);
		int count =0;
		if(username!=null && !"".equals(username)){
			if(count ==0){
				strbuf.append("?username="+encodeParam(username));
				count++;
			}else{
				strbuf.append("&username="+encodeParam(username));
			}
		}
		if(workid!=null && !"".equals(workid)){
			if(count ==0){
				strbuf.append("?workid="+encodeParam(workid));
				count++;
			}else{
				strbuf.append("&workid="+encodeParam(workid));
			}
		}
		if(studentid!=null && !"".equals(studentid)){
			if(count ==0){
				strbuf.append("?studentid="+encodeParam(studentid));
				count++;
			}else{
				strbuf.append("&studentid="+encodeParam(studentid));
			}
		}
		if(mobilephone!=null && !"".equals(mobilephone)){
			if(count ==0){
				strbuf.append("?mobilephone="+encodeParam(mobilephone));
				count++;
			}else{
				strbuf.append("&mobilephone="+encodeParam(mobilephone));
			}
		}
		if(email!=null && !"".equals(email)){
			if(count ==0){
				strbuf.append("?email="+encodeParam(email));
				count++;
			}else{
				strbuf.append("&email="+encodeParam(email));
			}
		}
		// If every field is null or empty, the bare search URL is requested with no query.
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	
	/**
	 * 按关键字搜索用户
	 */
	
	public final JSONObject searchSupportUserByKey(String key) throws HttpException {
		StringBuffer strbuf = new StringBuffer(Configuration.getOAPServiceUrl() + SEARCHUSER);
		// A null or empty key sends search/user with no keyword parameter.
		if(key!=null && !"".equals(key)){
				strbuf.append("?keyword="+encodeParam(key));
		}

		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
}
