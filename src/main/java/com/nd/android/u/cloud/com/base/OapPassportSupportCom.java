/*
 * Builds JSON request bodies for passport login, logout, session check, user switching, password
 * change and account binding, sends them through the inherited oapApi client, and hands back the
 * server reply as a JSONObject, UserInfo, boolean, Bitmap, or HTTP status code. Requests go to one
 * of two bases: Configuration.getOAPServiceUrl() with a path appended directly, or
 * Configuration.getLoginApiServiceUrl() combined with the path by OapAddOrgCom.joinUrl. The
 * status-code methods also append the parsed reply body to a caller-supplied StringBuilder. Some
 * methods set the session id on the shared oapApi before posting. Optional numeric inputs use -1,
 * and for unitid and uid also 0, to mean "leave the key out of the body".
 */
package com.nd.android.u.cloud.com.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.Response;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.activity.fragment.CheckIDFragment;
import com.nd.android.u.cloud.bean.ClientInfo;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.com.WorkIdLoginCom;
import com.nd.android.u.contact.com.base.OapSupportCom;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.login.entity.UserInfo;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapPassportSupportCom extends OapSupportCom {
	/**
	 * Sent as the top-level "platform" key by every doLogin overload that returns a JSONObject. It
	 * is separate from the platform value nested inside "clientinfo".
	 */
	private final int PLATFORM = 30;
	/** 账号绑定 */
	private static final String ACCOUNT_BIND = "account/bind";
	/** 用户绑定 */
	private static final String JOIN_BIND = "join/bind";
	/**
	 * Relative endpoint paths; the url-building line in each method decides which service base
	 * each path is joined to.
	 */
	private static final String CHANGEUSER = "passport/changeuser";
	private static final String CHECKCODE = "passport/checkcode";
	private static final String CHECKURL = "passport/check";
	private static final String CURRENTUSER = "passport/currentuser";
	private static final String INNERLOGINURL = "user/login1";
	private static final String INNERPASSWORD = "user/password";
	/**
	 * Differs from lOGINTICKETURL only in the case of its first letters; this one resolves to
	 * "user/loginticket1", the other to "passport/loginticket".
	 */
	private static final String INNERlOGINTICKETURL = "user/loginticket1";
	private static final String LOGINURL = "passport/login";
	private static final String LOGOUTURL = "passport/logout";
	private static final String lOGINTICKETURL = "passport/loginticket";

	/**
	 * 登录接口
	 * 
	 * @param account
	 * @param password
	 * @param blowfish
	 * @param flag
	 * @param unitid
	 * @param uid
	 * @return
	 * @throws HttpAuthException
	 * @throws ResponseException
	 * @throws HttpServerException
	 * @throws HttpException
	 * @throws JSONException
	 */
	public JSONObject doLogin(String account, String password, String blowfish, int flag, int unitid, long uid, ClientInfo clientInf)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		String url = Configuration.getOAPServiceUrl() + LOGINURL;
		JSONObject json = new JSONObject();
		json.put("account", account);
		json.put("password", password);
		json.put("blowfish", blowfish);
		// flag is dropped only when it is -1, so 0 is still sent.
		if (flag != -1) {
			json.put("flag", flag);
		}
		// Both -1 and 0 mean no unit: unitid=0 adds no key, while unitid=5 adds "unitid":5. uid
		// follows the same rule below.
		if (unitid != -1 && unitid != 0) {
			json.put("unitid", unitid);
		}
		if (uid != -1 && uid != 0) {
			json.put("uid", uid);
		}
		// appid and platform are always set here, whatever the optional fields were.
		json.put("appid", Configuration.MYAPPID);
		json.put("platform", PLATFORM);
		// clientInf must be non-null, because putClientInfoJson reads its fields directly and
		// catches only JSONException.
		putClientInfoJson(json, clientInf);
		// Server and HTTP failures reach the caller as the declared exceptions; on success the
		// parsed reply is returned as-is.
		Response response = oapApi.post(url, json);
		return response.asJSONObject();
	}

	/**
	 * 登录接口
	 * 
	 * @param ticket
	 * @param blowfish
	 * @param flag
	 * @return
	 * @throws JSONException
	 * @throws HttpAuthException
	 * @throws ResponseException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public JSONObject doLogin(String blowfish, String ticket, int flag, int unitid, long uid, ClientInfo clientInf) throws JSONException, HttpAuthException,
			ResponseException, HttpServerException, HttpException {
		// Ticket-based login with the same optional-field rules as the account overload above.
		String url = Configuration.getOAPServiceUrl() + lOGINTICKETURL;
		JSONObject json = new JSONObject();
		json.put("ticket", ticket);
		json.put("blowfish", blowfish);
		if (flag != -1) {
			json.put("flag", flag);
		}
		if (unitid != -1 && unitid != 0) {
			json.put("unitid", unitid);
		}
		if (uid != -1 && uid != 0) {
			json.put("uid", uid);
		}
		json.put("appid", Configuration.MYAPPID);
		json.put("platform", PLATFORM);
		putClientInfoJson(json, clientInf);
		Response response = oapApi.post(url, json);
		return response.asJSONObject();
	}

	/**
	 * 通知登出接口
	 * 
	 * @return
	 * @throws HttpAuthException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public boolean doLogout() throws HttpAuthException, HttpServerException, HttpException {
		String url = Configuration.getOAPServiceUrl() + LOGOUTURL;
		// Sends no body and returns true whenever the post returns; any failure can only surface
		// as a thrown exception.
		oapApi.post(url, null);
		return true;
	}

	/**
	 * 验证sid是否有效
	 * 
	 * @param uap_sid
	 * @param insidepassport
	 * @return
	 * @throws JSONException
	 * @throws HttpAuthException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public boolean doCheck(String uap_sid, int insidepassport, ClientInfo clientInf) throws JSONException, HttpAuthException, HttpServerException, HttpException {
		String url = Configuration.getOAPServiceUrl() + CHECKURL;

		JSONObject json = new JSONObject();
		json.put("uap_sid", uap_sid);
		// Any positive insidepassport sends the string "1"; zero or a negative value omits the
		// key.
		if (insidepassport > 0) {
			json.put("insidepassport", "1");
		}
		putClientInfoJson(json, clientInf);
		// The reply is not inspected, so true only means the post completed without throwing; a
		// rejected sid must show up as an exception.
		Response response = oapApi.post(url, json);
		return true;
	}

	/**
	 * 根据sid查询用户信息
	 * 
	 * @param uap_sid
	 * @return 服务器无返回内容时为null; 否则为查询到的用户信息
	 * @throws JSONException
	 * @throws HttpAuthException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public UserInfo getUserInfoByCheck(String uap_sid, ClientInfo clientInf) throws JSONException, HttpAuthException, HttpServerException,
			HttpException {
		// The sid is installed on the shared client before the post, so this request carries the
		// sid that is being checked.
		oapApi.setSid(uap_sid);
		String url = Configuration.getOAPServiceUrl() + CHECKURL;
		JSONObject json = new JSONObject();
		json.put("uap_sid", uap_sid);
		
		putClientInfoJson(json, clientInf);
		
		UserInfo Sysconfiguration = null;
		JSONObject returnJson = oapApi.post(url, json).asJSONObject();
		// With no reply body the result is null. Otherwise a UserInfo is built from three reply
		// fields plus the given sid.
		if (returnJson != null) {
			Sysconfiguration = new UserInfo();
			// Reply key "uap_uid" is stored through setOapUid and reply key "uid" through
			// setUapUid.
			Sysconfiguration.setOapUid(JSONObjecthelper.getLong(returnJson, "uap_uid"));
			Sysconfiguration.setUapUid(JSONObjecthelper.getLong(returnJson, "uid"));
			Sysconfiguration.setOapUnitId(JSONObjecthelper.getInt(returnJson, "unitid"));
			Sysconfiguration.setSessionId(uap_sid);
		}
		return Sysconfiguration;
	}

	/**
	 * 查询当前用户信息
	 * 
	 * @return
	 * @throws HttpAuthException
	 * @throws ResponseException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public JSONObject doQueryCurrentUser() throws HttpAuthException, ResponseException, HttpServerException, HttpException {
		// A GET, not a POST, with getadmin=1 fixed in the query string.
		String url = Configuration.getOAPServiceUrl() + CURRENTUSER + "?getadmin=1";
		Response response = oapApi.get(url);
		return response.asJSONObject();
	}

	/**
	 * 切换用户接口
	 * 
	 * @param unitid
	 * @param uid
	 * @return
	 * @throws JSONException
	 * @throws HttpAuthException
	 * @throws ResponseException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public JSONObject doChangeUser(String unitid, long uid) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException {
		String url = Configuration.getOAPServiceUrl() + CHANGEUSER;
		JSONObject json = new JSONObject();
		// unitid goes into the body as a string here, unlike the login calls. uid is dropped only
		// when it is 0, so -1 would be sent.
		json.put("unitid", unitid);
		if (uid != 0) {
			json.put("uid", uid);
		}
		Response response = oapApi.post(url, json);
		return response.asJSONObject();
	}

	/**
	 * Nests eight ClientInfo fields under the key "clientinfo". If building that object fails, the
	 * exception is printed and the outer json is left without "clientinfo".
	 */
	private void putClientInfoJson(JSONObject json, ClientInfo clientInf) {
		try {
			JSONObject clientInfoJson = new JSONObject();
			clientInfoJson.put("appid", clientInf.appid);
			clientInfoJson.put("platform", clientInf.platform);
			clientInfoJson.put("platformver", clientInf.platformver);
			clientInfoJson.put("packetid", clientInf.packetid);
			clientInfoJson.put("deviceid", clientInf.deviceid);
			clientInfoJson.put("devicetype", clientInf.devicetype);
			clientInfoJson.put("systype", clientInf.systype);
			clientInfoJson.put("sysver", clientInf.sysver);
			json.put("clientinfo", clientInfoJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getCheckCode() {
		// A random number is appended as the last path segment, e.g.
		// ".../passport/checkcode/0.4172", so every fetch uses a distinct URL.
		String url = OapAddOrgCom.joinUrl(Configuration.getLoginApiServiceUrl(), CHECKCODE) + "/" + Math.random();
		Response response = null;
		Bitmap bitmap = null;
		try {
			response = oapApi.get(url, null);
			// Only an HTTP 200 reply is decoded to a bitmap. Any other status, HttpException or
			// IOException leaves the result null, so callers must handle null.
			if (response != null && response.getHttpResponse().getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				bitmap = response.asBitmap();
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns the raw HTTP status code and appends the reply JSON to receive. receive is not
	 * cleared first, and a null reply appends the text "null".
	 */
	public int doAccountBind(String logincookie, String password, StringBuilder receive) throws JSONException, HttpAuthException, ResponseException,
			HttpServerException, HttpException {
		int result = 0;
		Response response = null;
		String url = OapAddOrgCom.joinUrl(Configuration.getLoginApiServiceUrl(), ACCOUNT_BIND);
		JSONObject json = new JSONObject();
		json.put("logincookie", logincookie);
		json.put("password", password);

		response = oapApi.post(url, json);
		result = response.getHttpResponse().getStatusLine().getStatusCode();
		receive.append(response.asJSONObject());
		return result;
	}

	/**
	 * Same status-code-plus-receive pattern as doAccountBind, sent to the login API base.
	 */
	public int doChangePassword(String curr_password, String new_password, StringBuilder receive) throws JSONException, HttpAuthException,
			ResponseException, HttpServerException, HttpException {
		int result = 0;
		Response response = null;
		String url = OapAddOrgCom.joinUrl(Configuration.getLoginApiServiceUrl(), INNERPASSWORD);
		JSONObject json = new JSONObject();
		json.put("curr_password", curr_password);
		json.put("new_password", new_password);

		response = oapApi.post(url, json);
		result = response.getHttpResponse().getStatusLine().getStatusCode();
		receive.append(response.asJSONObject());
		return result;
	}

	/**
	 * Login through the login API base. Each optional string is sent only when TextUtils.isEmpty
	 * is false, so both null and "" omit the key.
	 */
	public int doInnerLogin(String account, String password, String blowfish, int flag, int unitid, String unitcode, String client_ip,
			String imgcode, int encrypt, ClientInfo info, StringBuilder receive) throws HttpAuthException, ResponseException, HttpServerException,
			HttpException, JSONException {
		int result = 0;
		Response response = null;
		String url = OapAddOrgCom.joinUrl(Configuration.getLoginApiServiceUrl(), INNERLOGINURL);
		JSONObject json = new JSONObject();
		json.put("account", account);
		json.put("password", password);
		if (unitid != -1 && unitid != 0) {
			json.put("unitid", unitid);
		}
		if (!TextUtils.isEmpty(unitcode)) {
			json.put("unitcode", unitcode);
		}
		if (!TextUtils.isEmpty(blowfish)) {
			json.put("blowfish", blowfish);
		}
		if (flag != -1) {
			json.put("flag", flag);
		}
		if (!TextUtils.isEmpty(imgcode)) {
			json.put("imgcode", imgcode);
		}
		if (!TextUtils.isEmpty(client_ip)) {
			json.put("client_ip", client_ip);
		}
		// Any encrypt other than -1 sends the fixed value 1: encrypt=0 still becomes "encrypt":1.
		if (encrypt != -1) {
			json.put("encrypt", 1);
		}
		
		// Before posting, the shared client's sid is replaced with the value from
		// WorkIdLoginCom.getInstance().getSidFromCheckcode(). This also affects later oapApi calls
		// until another setSid.
		oapApi.setSid(WorkIdLoginCom.getInstance().getSidFromCheckcode());
		response = oapApi.post(url, json);
		result = response.getHttpResponse().getStatusLine().getStatusCode();
		receive.append(response.asJSONObject());
		return result;
	}

	/**
	 * Ticket login to the "user/loginticket1" path on the login API base. Unlike
	 * putClientInfoJson, info may be null here; clientinfo is then simply omitted.
	 */
	public int doLogin(String blowfish, String ticket, ClientInfo info, StringBuilder receive) throws JSONException, HttpAuthException,
			ResponseException, HttpServerException, HttpException {
		int result = 0;
		Response response = null;
		String url = OapAddOrgCom.joinUrl(Configuration.getLoginApiServiceUrl(), INNERlOGINTICKETURL);
		JSONObject json = new JSONObject();
		json.put("ticket", ticket);
		json.put("blowfish", blowfish);
		if (info != null) {
			json.put("clientinfo", info.toJsonObject());
		}
		response = oapApi.post(url, json);
		result = response.getHttpResponse().getStatusLine().getStatusCode();
		receive.append(response.asJSONObject());
		return result;
	}

	/**
	 * discription: 绑定账号<br/>
	 * 
	 * @param ctx
	 * 
	 * @param units
	 *            机构列表
	 * @param name
	 *            绑定账号
	 * @param mobile
	 *            手机号
	 * @param code
	 *            验证码
	 * @return 返回的状态和结果
	 */
	public static JSONObject joinBind(Context ctx, List<CheckIDFragment.SingleUnitInfo> units, String name, String mobile, String code) {
		// Static, so it cannot use oapApi and builds its own request below. verifycode is added
		// only when code is non-empty.
		JSONObject params = new JSONObject();
		JSONObject result;
		try {
			params.put("name", name);
			params.put("mobile", mobile);
			if (!TextUtils.isEmpty(code))
				params.put("verifycode", code);

			JSONArray jsonArray = new JSONArray();
			// One users entry per unit: two units produce
			// [{"unit_id":..,"uid":..},{"unit_id":..,"uid":..}].
			for (CheckIDFragment.SingleUnitInfo u : units) {
				JSONObject j = new JSONObject();
				j.put("unit_id", u.getUnitId());
				j.put("uid", u.getUid());

				jsonArray.put(j);
			}
			params.put("users", jsonArray);
		} catch (JSONException e) {
			// A failure while building the body returns an empty object without sending anything.
			return new JSONObject();
		}

		String url = OapAddOrgCom.joinUrl(Configuration.getLoginApiServiceUrl(), JOIN_BIND);
		StringBuilder receive = new StringBuilder();
		int code_return = 0;
		try {
			// The request comes from OapHttpRequest.getInstance_2(ctx) and takes its sid from
			// ApplicationVariable.INSTANCE, not from oapApi.
			OapHttpRequest request = OapHttpRequest.getInstance_2(ctx);
			request.setSid(ApplicationVariable.INSTANCE.getSid());

			code_return = request.doPost(url, params, receive);
			// Only HTTP 200 parses the text collected in receive. Other codes and an unparsable
			// body both yield an empty JSONObject, so the method never returns null.
			if(code_return == HttpStatus.SC_OK){
				result = new JSONObject(receive.toString());
			}else{
				result = new JSONObject();
			}
		} catch (JSONException e) {
			result = new JSONObject();
		}

		return result;
	}

	/**
	 * Same body rules as the doInnerLogin above, but the path is appended straight to the OAP
	 * service base, nothing from ClientInfo is sent, and a non -1 encrypt sends 0 instead of 1.
	 */
	public int doInnerLogin(String account, String password, String blowfish, int flag, int unitid, String unitcode, String client_ip,
			String imgcode, int encrypt, StringBuilder receive) throws HttpAuthException, ResponseException, HttpServerException,
			HttpException, JSONException {
		int result = 0;
		Response response = null;
		String url = Configuration.getOAPServiceUrl() + INNERLOGINURL;
		JSONObject json = new JSONObject();
		json.put("account", account);
		json.put("password", password);
		if (unitid != -1 && unitid != 0) {
			json.put("unitid", unitid);
		}
		if (!TextUtils.isEmpty(unitcode)) {
			json.put("unitcode", unitcode);
		}
		if (!TextUtils.isEmpty(blowfish)) {
			json.put("blowfish", blowfish);
		}
		if (flag != -1) {
			json.put("flag", flag);
		}
		if (!TextUtils.isEmpty(imgcode)) {
			json.put("imgcode", imgcode);
		}
		if (!TextUtils.isEmpty(client_ip)) {
			json.put("client_ip", client_ip);
		}
		if (encrypt != -1) {
			// Any encrypt other than -1 sends the fixed value 0, the opposite of the overload
			// above.
			json.put("encrypt", 0);
		}

		oapApi.setSid(WorkIdLoginCom.getInstance().getSidFromCheckcode());
		response = oapApi.post(url, json);
		result = response.getHttpResponse().getStatusLine().getStatusCode();
		receive.append(response.asJSONObject());
		return result;
	}

	/**
	 * Ticket login on the OAP service base with only ticket and blowfish in the body. Status code
	 * is returned and the reply is appended to receive.
	 */
	public int doLogin(String blowfish, String ticket, StringBuilder receive) throws JSONException, HttpAuthException,
			ResponseException, HttpServerException, HttpException {
		int result = 0;
		Response response = null;
		String url = Configuration.getOAPServiceUrl() + INNERlOGINTICKETURL;
		JSONObject json = new JSONObject();
		json.put("ticket", ticket);
		json.put("blowfish", blowfish);
		response = oapApi.post(url, json);
		result = response.getHttpResponse().getStatusLine().getStatusCode();
		receive.append(response.asJSONObject());
		return result;
	}

	/**
	 * 登录接口（不带客户端信息）
	 */
	public JSONObject doLogin(String account, String password, String blowfish, int flag, int unitid, long uid)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		// Same body as the account doLogin that takes ClientInfo, minus the nested "clientinfo"
		// object.
		String url = Configuration.getOAPServiceUrl() + LOGINURL;
		JSONObject json = new JSONObject();
		json.put("account", account);
		json.put("password", password);
		json.put("blowfish", blowfish);
		if (flag != -1) {
			json.put("flag", flag);
		}
		if (unitid != -1 && unitid != 0) {
			json.put("unitid", unitid);
		}
		if (uid != -1 && uid != 0) {
			json.put("uid", uid);
		}
		json.put("appid", Configuration.MYAPPID);
		json.put("platform", PLATFORM);
		Response response = oapApi.post(url, json);
		return response.asJSONObject();
	}

	/**
	 * 登录接口（不带客户端信息）
	 */
	public JSONObject doLogin(String blowfish, String ticket, int flag, int unitid, long uid) throws JSONException, HttpAuthException,
			ResponseException, HttpServerException, HttpException {
		// Same body as the ticket doLogin that takes ClientInfo, minus "clientinfo".
		String url = Configuration.getOAPServiceUrl() + lOGINTICKETURL;
		JSONObject json = new JSONObject();
		json.put("ticket", ticket);
		json.put("blowfish", blowfish);
		if (flag != -1) {
			json.put("flag", flag);
		}
		if (unitid != -1 && unitid != 0) {
			json.put("unitid", unitid);
		}
		if (uid != -1 && uid != 0) {
			json.put("uid", uid);
		}
		json.put("appid", Configuration.MYAPPID);
		json.put("platform", PLATFORM);
		Response response = oapApi.post(url, json);
		return response.asJSONObject();
	}

	/**
	 * 验证sid是否有效（不带客户端信息）
	 */
	public boolean doCheck(String uap_sid, int insidepassport) throws JSONException, HttpAuthException, HttpServerException, HttpException {
		String url = Configuration.getOAPServiceUrl() + CHECKURL;

		JSONObject json = new JSONObject();
		json.put("uap_sid", uap_sid);
		if (insidepassport > 0) {
			json.put("insidepassport", "1");
		}
		// As in the ClientInfo overload, true only means the post did not throw.
		oapApi.post(url, json);
		return true;
	}

	/**
	 * 根据sid查询用户信息（不带客户端信息）
	 */
	public UserInfo getUserInfoByCheck(String uap_sid) throws JSONException, HttpAuthException, HttpServerException,
			HttpException {
		// Sets the shared client's sid before posting. Reply fields map to UserInfo exactly as in
		// the ClientInfo overload, and a missing body returns null.
		oapApi.setSid(uap_sid);
		String url = Configuration.getOAPServiceUrl() + CHECKURL;
		JSONObject json = new JSONObject();
		json.put("uap_sid", uap_sid);

		UserInfo Sysconfiguration = null;
		JSONObject returnJson = oapApi.post(url, json).asJSONObject();
		if (returnJson != null) {
			Sysconfiguration = new UserInfo();
			Sysconfiguration.setOapUid(JSONObjecthelper.getLong(returnJson, "uap_uid"));
			Sysconfiguration.setUapUid(JSONObjecthelper.getLong(returnJson, "uid"));
			Sysconfiguration.setOapUnitId(JSONObjecthelper.getInt(returnJson, "unitid"));
			Sysconfiguration.setSessionId(uap_sid);
		}
		return Sysconfiguration;
	}
}
