/*
 * Builds and sends OAP account requests through one OapHttpRequest: password, cookie and ticket
 * login, user detail, department list, user switch, binding, unbinding and user check. Each method
 * passes the caller's StringBuilder to the request as the response buffer and returns 0 on HTTP
 * 200. Known failure statuses become string resource ids after the buffer is cleared. Most methods
 * return other statuses as the raw code, with the buffer cut down to the server's msg text. The
 * authenticated calls set the session id on the shared request object before sending.
 */
package com.nd.rj.common.login.communication;

import android.content.Context;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.rj.common.R;
import com.nd.rj.common.login.GlobalSetting;
import com.nd.rj.common.login.entity.ClientInfo;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class OapCom {

	private Context mContext;
	/**
	 * This object is created here with new rather than through OapHttpRequest.getInstance_2, so
	 * header settings made on that singleton are not applied to these requests.
	 */
	private OapHttpRequest mHttpRequest;
	/**
	 * This is read once at construction. The cookie and ticket logins send this value, whereas
	 * userLogin sends its own appid argument.
	 */
	private String mAppid;
	private static OapCom mCom;

	private OapCom(Context context) {
		mHttpRequest = new OapHttpRequest(context);
		mContext = context;
		mAppid = GlobalSetting.getInstance(context).getAppid();

	}

	/**
	 * The first instance is kept for the rest of the process, so whichever caller comes first
	 * fixes the context, app id and request object.
	 */
	public static OapCom getInstance(Context context) {
		if (null == mCom) {
			mCom = new OapCom(context);
		}
		return mCom;
	}

	private final String LOGIN_URL = "passport/login";

	private final String DEPT_URL = "unit/depts";

	private final String USERDETAIL_URL = "user/info";

	private final String BINDUSER_URL = "user/list";

	private final String CHANGEUSER_URL = "passport/changeuser";

	private final String USERBIND_URL = "org/userbind";

	private final String USERBINDCANCEL_URL = "org/userbindcancel";

	private final String LOGIN_URL_COOKIE = "passport/cookielogin";

	private final String LOGIN_URL_TICKET = "passport/loginticket";

	private final String USER_CHECK = "v2/passport/api/user/check";

	/**
	 * Endpoint paths are appended directly to this base URL with no separator added; userCheck
	 * uses a different base.
	 */
	public String getBaseUrl() {
		return Configuration.getOAPServiceUrl();
	}

	/**
	 * 
	 * @param appid
	 * @param username
	 * @param password
	 * @param unitid
	 * @param uid
	 * @param receive
	 * @return 0,R.string.nd_json_error,R.string.nd_login_psw_error,R.string.nd_login_limit,
	 *         R.string.nd_login_account_not_exists 或其他HTTP状态码
	 */
	public int userLogin(int appid, String username, String password, long unitid, long uid,
			StringBuilder receive) {
		JSONObject json = new JSONObject();
		// This start value is overwritten by the doPost result or by the JSON error id. Only
		// JSONException is caught, so other exceptions thrown by the request reach the caller.
		int ireturn = R.string.nd_oap_login_error;
		try {
			try {
				json.put("password", password);
				json.put("account", username);
				// unitid and uid are sent as a pair, and only for a positive unit. appid is
				// likewise left out when it is not positive.
				if (unitid > 0) {
					json.put("unitid", unitid);
					json.put("uid", uid);
				}
				if (appid > 0) {
					json.put("appid", appid);
				}
				json.put("rsa", "1");
				json.put("platform", "30");

				String HttpUrl = getBaseUrl();
				HttpUrl += LOGIN_URL;

				ireturn = mHttpRequest.doPost(HttpUrl, json, receive);

				if (ireturn != HttpStatus.SC_OK) {
					Log.e("LOGIN", "statusCode:" + ireturn);
					// For example, 403 yields nd_login_psw_error with receive emptied, while a 500
					// whose buffer holds {"msg":"busy"} returns 500 with receive holding busy.
					switch (ireturn) {
					case HttpStatus.SC_FORBIDDEN:
						receive.delete(0, receive.length());
						ireturn = R.string.nd_login_psw_error;
						break;
					case HttpStatus.SC_NOT_FOUND:
						receive.delete(0, receive.length());
						ireturn = R.string.nd_login_account_not_exists;
						break;
					case HttpStatus.SC_BAD_REQUEST:
						receive.delete(0, receive.length());
						ireturn = R.string.nd_login_limit;
						break;
					default:
						_getResponseErrMsg(receive);
						break;
					}
				} else {
					ireturn = 0;
				}
			} catch (JSONException e) {
				ireturn = R.string.nd_json_error;
			}
		} finally {
		}
		return ireturn;
	}

	public int getUserDetail(long oap_uid, String sid, StringBuilder receive) {
		// If the request throws, a connect error id is returned, here and in the similar methods
		// below.
		int ireturn = 0;
		try {
			StringBuilder url = new StringBuilder();
			url.append(getBaseUrl()).append(USERDETAIL_URL);
			url.append("?uid=").append(oap_uid);
			// setSid acts on the shared request object; userLogin and the cookie and ticket logins
			// never call it.
			mHttpRequest.setSid(sid);
			ireturn = mHttpRequest.doGet(url.toString(), receive);
			if (ireturn != HttpStatus.SC_OK) {
				_getResponseErrMsg(receive);
			} else {
				ireturn = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ireturn = R.string.nd_connect_server_error;
		}

		return ireturn;
	}

	public int getDepts(StringBuilder receive, long unitid, long deptid, int issub, String sid) {
		int ireturn = 0;
		try {
			StringBuilder url = new StringBuilder();
			url.append(getBaseUrl()).append(DEPT_URL);
			// A positive unitid takes priority, and otherwise the query uses deptid. For example,
			// unitid 0, deptid 5 and issub 1 give unit/depts?deptid=5&issub=1.
			if (unitid > 0) {
				url.append("?unitid=").append(unitid);
			} else {
				url.append("?deptid=").append(deptid);
			}
			url.append("&issub=").append(issub);
			mHttpRequest.setSid(sid);
			ireturn = mHttpRequest.doGet(url.toString(), receive);
			if (ireturn != HttpStatus.SC_OK) {
				_getResponseErrMsg(receive);
			} else {
				ireturn = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ireturn = R.string.nd_connect_server_error;
		}
		return ireturn;
	}

	public int changeUser(long unitid, long oap_uid, String sid, StringBuilder receive) {
		int ireturn = 0;
		JSONObject json = new JSONObject();
		try {
			// Both ids are sent even when zero, unlike in the login requests, which send them only
			// for a positive unitid.
			json.put("unitid", unitid);
			json.put("uid", oap_uid);
			StringBuilder HttpUrl = new StringBuilder();
			HttpUrl.append(getBaseUrl()).append(CHANGEUSER_URL);
			mHttpRequest.setSid(sid);
			ireturn = mHttpRequest.doPost(HttpUrl.toString(), json, receive);

			if (ireturn != HttpStatus.SC_OK) {
				_getResponseErrMsg(receive);
			} else {
				ireturn = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ireturn = R.string.nd_connect_server_error;
		}

		return ireturn;
	}

	/**
	 * 获取关联用户列表
	 * 
	 * @param sid
	 * @param recive
	 * @return
	 */
	public int getBindUser(String sid, StringBuilder recive) {
		int ireturn = 0;
		try {
			String url = getBaseUrl();
			// The unit id is always sent as 0 here.
			url += BINDUSER_URL + "?unitid=" + "0";
			mHttpRequest.setSid(sid);
			ireturn = mHttpRequest.doGet(url, recive);
			if (ireturn != HttpStatus.SC_OK) {
				_getResponseErrMsg(recive);
			} else {
				ireturn = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ireturn = R.string.nd_connect_server_error;
		}
		return ireturn;
	}

	/**
	 * 发送关联请求
	 * 
	 * @param authcode
	 * @param sid
	 * @param receive
	 * @return
	 */
	public int userBind(String authcode, String sid, StringBuilder receive) {
		int ireturn = 0;
		JSONObject json = new JSONObject();
		try {

			json.put("authcode", authcode);

			StringBuilder HttpUrl = new StringBuilder();
			HttpUrl.append(getBaseUrl()).append(USERBIND_URL);

			mHttpRequest.setSid(sid);
			ireturn = mHttpRequest.doPost(HttpUrl.toString(), json, receive);

			if (ireturn != HttpStatus.SC_OK) {
				_getResponseErrMsg(receive);
			} else {
				ireturn = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
			ireturn = R.string.nd_connect_server_error;
		}

		return ireturn;
	}

	/**
	 * 取消关联
	 * 
	 * @param unitid
	 * @param oap_uid
	 * @param sid
	 * @param receive
	 * @return
	 */
	public int userBindCancel(long unitid, long oap_uid, String sid, StringBuilder receive) {
		int ireturn = 0;
		JSONObject json = new JSONObject();
		try {
			json.put("unitid", unitid);
			json.put("uid", oap_uid);

			StringBuilder HttpUrl = new StringBuilder();
			HttpUrl.append(getBaseUrl()).append(USERBINDCANCEL_URL);

			mHttpRequest.setSid(sid);
			ireturn = mHttpRequest.doPost(HttpUrl.toString(), json, receive);

			if (ireturn != HttpStatus.SC_OK) {
				_getResponseErrMsg(receive);
			} else {
				ireturn = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
			ireturn = R.string.nd_connect_server_error;
		}

		return ireturn;
	}

	/**
	 * The buffer is replaced with the server's msg field when the body parses as a JSON object
	 * that has one. Empty buffers, the exact text java.lang.NullPointerException, unparsable
	 * bodies and bodies without msg are left as they are.
	 */
	private void _getResponseErrMsg(StringBuilder receive) {
		if (null != receive && receive.length() > 0) {
			if (!receive.toString().equals("java.lang.NullPointerException")) {
				try {
					JSONObject json = new JSONObject(receive.toString());
					if (json.has("msg")) {
						receive.delete(0, receive.length());
						receive.append(json.getString("msg"));
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 登录cookie
	 * 
	 * @param cookie
	 * @param blowfish
	 * @param unitid
	 * @param uid
	 * @param clientInfo
	 * @param receive
	 * @return
	 */
	public int userLoginCookie(String cookie, String blowfish, long unitid, long uid,
			ClientInfo clientInfo, StringBuilder receive) {
		// Delegates with isedu set to 0.
		return userLoginCookie(cookie, blowfish, unitid, uid, 0, clientInfo, receive);
	}

	/**
	 * 登录cookie
	 * 
	 * @param cookie
	 * @param blowfish
	 * @param unitid
	 * @param uid
	 * @param isedu
	 * @param clientInfo
	 * @param receive
	 * @return
	 */
	public int userLoginCookie(String cookie, String blowfish, long unitid, long uid, int isedu,
			ClientInfo clientInfo, StringBuilder receive) {
		JSONObject json = new JSONObject();
		int ireturn = R.string.nd_oap_login_error;
		try {
			try {
				json.put("cookie", cookie);
				json.put("appid", mAppid);
				json.put("blowfish", blowfish);
				if (unitid > 0) {
					json.put("unitid", unitid);
					json.put("uid", uid);
				}
				// isedu is always sent, while unitid and uid appear only for a positive unitid.
				// clientinfo is added only when clientInfo is non-null.
				json.put("isedu", isedu);
				if (clientInfo != null) {
					json.put("clientinfo", clientInfo.toJsonObject());
				}

				String HttpUrl = getBaseUrl();
				HttpUrl += LOGIN_URL_COOKIE;

				ireturn = mHttpRequest.doPost(HttpUrl, json, receive);

				if (ireturn != HttpStatus.SC_OK) {
					Log.e("LOGIN Cookie", "statusCode:" + ireturn);
					switch (ireturn) {
					case HttpStatus.SC_FORBIDDEN:
						receive.delete(0, receive.length());
						ireturn = R.string.nd_login_cookie_403;
						break;
					case HttpStatus.SC_METHOD_NOT_ALLOWED:
						receive.delete(0, receive.length());
						ireturn = R.string.nd_login_cookie_405_OAP;
						break;
					// 430 has no HttpStatus constant and maps to its own cookie message.
					case 430:
						receive.delete(0, receive.length());
						ireturn = R.string.nd_login_cookie_430;
						break;
					default:
						_getResponseErrMsg(receive);
						break;
					}
				} else {
					ireturn = 0;
				}
			} catch (JSONException e) {
				ireturn = R.string.nd_json_error;
			}
		} finally {
		}
		return ireturn;
	}

	/**
	 * 使用票据登录
	 * 
	 * @param ticket
	 * @param blowfish
	 * @param unitid
	 * @param uid
	 * @param clientInfo
	 * @param receive
	 * @return R.string.nd_login_ticket_403, R.string.nd_login_ticket_404, R.string.nd_login_cookie_430
	 */
	public int userLoginTicket(String ticket, String blowfish, long unitid, long uid,
			ClientInfo clientInfo, StringBuilder receive) {
		JSONObject json = new JSONObject();
		int ireturn = R.string.nd_oap_login_error;
		try {
			try {
				json.put("ticket", ticket);
				json.put("appid", mAppid);
				json.put("blowfish", blowfish);
				if (unitid > 0) {
					json.put("unitid", unitid);
					json.put("uid", uid);
				}
				if (clientInfo != null) {
					json.put("clientinfo", clientInfo.toJsonObject());
				}

				String HttpUrl = getBaseUrl();
				HttpUrl += LOGIN_URL_TICKET;

				ireturn = mHttpRequest.doPost(HttpUrl, json, receive);

				if (ireturn != HttpStatus.SC_OK) {
					Log.e("LOGIN Ticket", "statusCode:" + ireturn);
					switch (ireturn) {
					case HttpStatus.SC_FORBIDDEN:
						receive.delete(0, receive.length());
						ireturn = R.string.nd_login_ticket_403;
						break;
					case HttpStatus.SC_NOT_FOUND:
						receive.delete(0, receive.length());
						ireturn = R.string.nd_login_ticket_404;
						break;
					// Ticket login reuses the cookie login's 430 message.
					case 430:
						receive.delete(0, receive.length());
						ireturn = R.string.nd_login_cookie_430;
						break;
					default:
						_getResponseErrMsg(receive);
						break;
					}
				} else {
					ireturn = 0;
				}
			} catch (JSONException e) {
				ireturn = R.string.nd_json_error;
			}
		} finally {
		}
		return ireturn;
	}

	/**
	 * userCheck
	 * 
	 * @param uap_sid
	 * @param receive
	 * @return R.string.nd_login_account_not_exists 账号不存在 R.string.nd_login_psw_error
	 *         密码错误 R.string.nd_login_limit 请求过多已被临时禁止
	 */
	public int userCheck(String uap_sid, StringBuilder receive) {
		// Unlike the other methods, this one returns straight from each branch. An unmapped
		// failure status becomes nd_connect_server_error rather than the raw code, after the
		// buffer is cut down to the server msg.
		int nd_user_check_error = R.string.nd_user_check_error;
		JSONObject json = new JSONObject();
		try {
			try {
				json.put("uap_sid", uap_sid);
				// This uses the newer OAP server base and a v2 path instead of getBaseUrl.
				String HttpUrl = Configuration.getOapNewServerUrl();
				HttpUrl += USER_CHECK;

				int ireturn = mHttpRequest.doPost(HttpUrl, json, receive);
				if (ireturn != HttpStatus.SC_OK) {
					switch (ireturn) {
					case HttpStatus.SC_BAD_REQUEST:
						receive.delete(0, receive.length());
						return R.string.nd_login_limit;

					case HttpStatus.SC_NOT_ACCEPTABLE:
						receive.delete(0, receive.length());
						return R.string.nd_user_check_fail;

					case HttpStatus.SC_FORBIDDEN:
						receive.delete(0, receive.length());
						Log.e("LOGIN2", ireturn + "");
						return R.string.nd_login_psw_error;

					case HttpStatus.SC_NOT_FOUND:
						receive.delete(0, receive.length());
						return R.string.nd_login_account_not_exists;

					case 402:
						receive.delete(0, receive.length());
						return R.string.nd_user_check_param_error;

					default:
						_getResponseErrMsg(receive);
						return R.string.nd_connect_server_error;
					}
				} else {
					return 0;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return R.string.nd_json_error;
			}
		} finally {
		}
	}
}
