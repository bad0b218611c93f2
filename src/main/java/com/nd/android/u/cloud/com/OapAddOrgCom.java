/*
 * Wraps the server calls of a join-organisation flow: requesting a verification code, checking it
 * or an ID card, logging in or registering while joining units, binding by mobile, switching
 * identity and applying for service. Most instance methods build a JSON body from an
 * OapAddOrgParamsIn, post it through the shared moapApi to BaseURL plus a path constant, and turn
 * a body "code" other than 200 into a ComException carrying the server's "msg". The verify methods
 * put one chosen unit into the caller's OapAddOrgParamsOut. loginAndJoin and regAndJoin post
 * URL-encoded forms and, on success, build a UserInfo, pass it to LoginManager and then send the
 * ticket login command. The static methods return a raw JSONObject, empty on any failure, instead
 * of throwing.
 */
package com.nd.android.u.cloud.com;

import android.content.Context;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.http.HttpAuthException;
import com.common.http.HttpCom;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.Response;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.bean.OapAddOrgParamsIn;
import com.nd.android.u.cloud.bean.OapAddOrgParamsOut;
import com.nd.android.u.cloud.business.OapComFactory;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.Log;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.http.HttpRequest;
import com.nd.rj.common.util.http.IHttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapAddOrgCom {

	/**
	 * One HttpCom per OapAddOrgCom instance, shared by every instance method that posts a JSON
	 * body.
	 */
	protected HttpCom moapApi = new HttpCom();
	/**
	 * Path constants are appended by plain concatenation, so this base must keep its trailing
	 * slash for paths such as "join/verify" to form a valid URL.
	 */
	private static String BaseURL = "http://api.example/";
	private static final boolean DEBUG = true;
	/**
	 * Compared with the "code" field of response bodies, and in applyService with the HTTP status
	 * itself.
	 */
	public static final int CODE_SUCCESS = 200; //成功
	public static final String RET_CODE = "code";
	public static final String RET_MSG = "msg";

	/**
	 * Relative endpoint paths without a leading slash, appended to BaseURL or joined to a
	 * configured service URL through joinUrl.
	 */
	public static final String verifyidcard = "join/verifyidcard";
	public static final String joinverify = "join/verify";
	public static final String verifycheck = "join/verifycheck";
	public static final String loginjoin = "register/loginjoin";
	public static final String regjoin = "register/regjoin";
	public static final String bindcheck = "join/bindcheck";
	public static final String regbind = "register/regbind";
	public static final String servicesim = "unit/servicesim";

	/**
	 * Returns true only when the response parses to JSON whose code is 200. An unparsable body or
	 * any caught JSON or HTTP exception yields false, while a server rejection is thrown as
	 * ComException with the server's message.
	 */
	public boolean getVerificationCode(OapAddOrgParamsIn paramsIn)
			throws ComException {
		boolean bret = false;
		JSONObject jsparams = new JSONObject();
		try {
			jsparams.put("name", paramsIn.getName());
			// A null or empty mobile or email is left out of the body rather than sent as an empty
			// value.
			if (!TextUtils.isEmpty(paramsIn.getMobile()))
				jsparams.put("mobile", paramsIn.getMobile());
			if (!TextUtils.isEmpty(paramsIn.getEmail()))
				jsparams.put("email", paramsIn.getEmail());
			Response r = moapApi.post(
					BaseURL + joinverify, jsparams);
			JSONObject json = r.asJSONObject();
			if (json != null) {
				// getInt throws JSONException when "code" is absent, which the catch below turns
				// into a false result.
				int retcode = json.getInt(RET_CODE);
				if (retcode != CODE_SUCCESS) {
					throw new ComException(retcode,
							json.getString(RET_MSG));
				}
				bret = true;
			}
		}

		catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpAuthException e) {
			e.printStackTrace();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpServerException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * Same request as getVerificationCode plus verifycode and usersflag, sent to the verifycheck
	 * path. On success the returned users list is reduced to one unit and stored in paramsOut.
	 */
	public boolean verifyCheck(OapAddOrgParamsIn paramsIn,
			OapAddOrgParamsOut paramsOut) throws ComException {
		boolean bret = false;
		JSONObject jsparams = new JSONObject();
		try {
			jsparams.put("name", paramsIn.getName());
			if (!TextUtils.isEmpty(paramsIn.getMobile()))
				jsparams.put("mobile", paramsIn.getMobile());
			if (!TextUtils.isEmpty(paramsIn.getEmail()))
				jsparams.put("email", paramsIn.getEmail());
			jsparams.put("verifycode", paramsIn.getVerifyCode());
			jsparams.put("usersflag", paramsIn.getFlag());

			Response r = moapApi.post(
					BaseURL + verifycheck, jsparams);
			JSONObject json = r.asJSONObject();
			if (json != null) {
				int retcode = json.getInt(RET_CODE);
				if (retcode != CODE_SUCCESS) {
					throw new ComException(retcode,
							json.getString(RET_MSG));
				}
				bret = true;
				// searchFRFromJson catches its own JSONException, so a malformed users array never
				// changes the true result set just above.
				searchFRFromJson(json, paramsOut);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpAuthException e) {
			e.printStackTrace();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpServerException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * Walks the "users" array, building an OapUnit from each entry until one has unit_id equal to
	 * Configuration.DEFAULTUNITID, then stops and picks that unit; otherwise it picks the first.
	 * For example, unit_ids [5, DEFAULT, 7] stop at i=1 and pick index 1, while [5, 7] pick unit
	 * 5. At most one unit is appended to paramsOut. A missing "users" key or an empty array adds
	 * nothing, and any missing field aborts before anything is added.
	 */
	private void searchFRFromJson(JSONObject json, OapAddOrgParamsOut paramsOut) {
		try {
			if (json.has("users")) {
				JSONArray jsonarray = json.getJSONArray("users");
				ArrayList<OapUnit> unitlist = new ArrayList<OapUnit>();
				boolean findFR = false;
				int frIndex = -1;
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject unitobj = jsonarray.getJSONObject(i);
					OapUnit unit = new OapUnit();
					unit.setUnitid(unitobj.getInt("unit_id"));
					unit.setUnitname(unitobj.getString("unitname"));
					unit.setUid(unitobj.getLong("uid"));
					unitlist.add(unit);
					// The unit was already added at index i, so frIndex points at it in unitlist.
					if (unitobj.getInt("unit_id") == Configuration.DEFAULTUNITID) {
						findFR = true;
						frIndex = i;
						break;
					}
				}
				//请求返回后默认选项是第一个
				OapUnit choise = null;
				if (findFR) {
					choise = unitlist.get(frIndex);
				} else {
					if (unitlist.size() > 0) {
						choise = unitlist.get(0);
					}
				}

				if (choise != null) {
					paramsOut.getUnitlist().add(choise);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Identical flow to verifyCheck, but proves identity with idcard in place of a verification
	 * code and posts to the verifyidcard path.
	 */
	public boolean verifyIDCard(OapAddOrgParamsIn paramsIn,
			OapAddOrgParamsOut paramsOut) throws ComException {
		boolean bret = false;
		JSONObject jsparams = new JSONObject();
		try {
			if (!TextUtils.isEmpty(paramsIn.getMobile()))
				jsparams.put("mobile", paramsIn.getMobile());
			if (!TextUtils.isEmpty(paramsIn.getEmail()))
				jsparams.put("email", paramsIn.getEmail());
			jsparams.put("name", paramsIn.getName());
			jsparams.put("idcard", paramsIn.getIdcard());
			jsparams.put("usersflag", paramsIn.getFlag());

			Response r = moapApi.post(
					BaseURL + verifyidcard, jsparams);
			JSONObject json = r.asJSONObject();
			if (json != null) {

				int retcode = json.getInt(RET_CODE);
				if (retcode != CODE_SUCCESS) {
					throw new ComException(retcode,
							json.getString(RET_MSG));
				}
				bret = true;
				searchFRFromJson(json, paramsOut);
			}
		}

		catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpAuthException e) {
			e.printStackTrace();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpServerException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * Posts a UTF-8 form to the loginjoin path through HttpRequest rather than moapApi. An HTTP
	 * status other than 200 returns false without throwing. On success msFirstLogin receives the
	 * user-guide version as an out value, and the user is logged in locally.
	 */
	public boolean loginAndJoin(Context ctx, OapAddOrgParamsIn paramsIn,
			StringBuilder msFirstLogin) throws ComException {
		boolean bret = false;
		try {
			ArrayList<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
			p.add(new BasicNameValuePair("name", paramsIn.getName()));
			p.add(new BasicNameValuePair("account", paramsIn.getAccount()));
			p.add(new BasicNameValuePair("password", paramsIn.getPassword()));
			if (!TextUtils.isEmpty(paramsIn.getMobile()))
				p.add(new BasicNameValuePair("mobile", paramsIn.getMobile()));
			if (!TextUtils.isEmpty(paramsIn.getEmail()))
				p.add(new BasicNameValuePair("email", paramsIn.getEmail()));
			if (!TextUtils.isEmpty(paramsIn.getIdcard()))
				p.add(new BasicNameValuePair("idcard", paramsIn.getIdcard()));
			p.add(new BasicNameValuePair("verifycode", paramsIn.getVerifyCode()));
			// Each unit becomes four indexed keys; for unit 0 they are users[0][unit_id],
			// users[0][uid], users[0][unitname] and users[0][username]. username repeats
			// paramsIn's name for every entry.
			if (paramsIn.unitlist != null && paramsIn.unitlist.size() > 0) {
				for (int i = 0; i < paramsIn.unitlist.size(); i++) {
					p.add(new BasicNameValuePair("users[" + i + "][unit_id]",
							String.valueOf(paramsIn.unitlist.get(i).getUnitid())));
					p.add(new BasicNameValuePair("users[" + i + "][uid]",
							String.valueOf(paramsIn.unitlist.get(i).getUid())));
					p.add(new BasicNameValuePair("users[" + i + "][unitname]",
							paramsIn.unitlist.get(i).getUnitname()));
					p.add(new BasicNameValuePair("users[" + i + "][username]",
							paramsIn.getName()));
				}
			}
			String url = BaseURL + loginjoin;
			// The constructor can throw UnsupportedEncodingException, caught at the end of the
			// method.
			UrlEncodedFormEntity mHttpEntity = new UrlEncodedFormEntity(p, "UTF-8");
			StringBuilder receive = new StringBuilder();
			IHttpRequest mHttpRequest = HttpRequest.getInstance(ctx);
			// doPost writes the response body into receive and returns the HTTP status code.
			int iRet = mHttpRequest.doPost(url, mHttpEntity, receive);
			if (iRet == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(receive.toString());
				int retcode = json.getInt(RET_CODE);
				if (retcode != CODE_SUCCESS) {
					Log.e("OapAddOrgCom", "loginAndJoin err : "
							+ json.toString());
					throw new ComException(retcode, json.getString(RET_MSG));
				}
				bret = true;
				JSONObject logininfo = json.getJSONObject("logininfo");
				// The UserInfo combines server ids from logininfo with the account and password
				// the user typed.
				UserInfo user = createUserInfo(logininfo, paramsIn);
				msFirstLogin.append(WeiBoModuler.getUserGuideVer());
				// LoginManager receives the user before the ticket-based login command is sent.
				LoginManager.onLoginProcess(user);
				ImsSendCommand.getInstance().sendDoLoginCodeByTicket();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * Same form flow as loginAndJoin, but verifycode is optional, verifycodeforjoin is added when
	 * present, and there is no first-login output.
	 */
	public boolean regAndJoin(Context ctx, OapAddOrgParamsIn paramsIn)
			throws ComException {
		boolean bret = false;
		try {
			ArrayList<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
			p.add(new BasicNameValuePair("name", paramsIn.getName()));
			p.add(new BasicNameValuePair("account", paramsIn.getAccount()));
			p.add(new BasicNameValuePair("password", paramsIn.getPassword()));
			if (!TextUtils.isEmpty(paramsIn.getMobile()))
				p.add(new BasicNameValuePair("mobile", paramsIn.getMobile()));
			if (!TextUtils.isEmpty(paramsIn.getEmail()))
				p.add(new BasicNameValuePair("email", paramsIn.getEmail()));
			if (!TextUtils.isEmpty(paramsIn.getIdcard()))
				p.add(new BasicNameValuePair("idcard", paramsIn.getIdcard()));
			if (!TextUtils.isEmpty(paramsIn.getVerifyCode()))
				p.add(new BasicNameValuePair("verifycode", paramsIn
						.getVerifyCode()));
			if (!TextUtils.isEmpty(paramsIn.getVerifyCodeforjoin()))
				p.add(new BasicNameValuePair("verifycodeforjoin", paramsIn
						.getVerifyCodeforjoin()));
			if (paramsIn.unitlist != null && paramsIn.unitlist.size() > 0) {
				for (int i = 0; i < paramsIn.unitlist.size(); i++) {
					p.add(new BasicNameValuePair("users[" + i + "][unit_id]",
							String.valueOf(paramsIn.unitlist.get(i).getUnitid())));
					p.add(new BasicNameValuePair("users[" + i + "][uid]",
							String.valueOf(paramsIn.unitlist.get(i).getUid())));
					p.add(new BasicNameValuePair("users[" + i + "][unitname]",
							paramsIn.unitlist.get(i).getUnitname()));
					p.add(new BasicNameValuePair("users[" + i + "][username]",
							paramsIn.getName()));
				}
			}
			String url = BaseURL + regjoin;
			IHttpRequest mHttpRequest = HttpRequest.getInstance(ctx);
			UrlEncodedFormEntity mHttpEntity = new UrlEncodedFormEntity(p, "UTF-8");
			StringBuilder receive = new StringBuilder();
			int iRet = mHttpRequest.doPost(url, mHttpEntity, receive);
			if (iRet == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(receive.toString());

				int retcode = json.getInt(RET_CODE);
				if (retcode != CODE_SUCCESS) {
					throw new ComException(retcode, json.getString(RET_MSG));
				}
				bret = true;
				JSONObject logininfo = json.getJSONObject("logininfo");
				UserInfo user = createUserInfo(logininfo, paramsIn);
				LoginManager.onLoginProcess(user);
				ImsSendCommand.getInstance().sendDoLoginCodeByTicket();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * Switches the active identity by passing the unit id as a string and the uid to the passport
	 * component's doChangeUser. Returns false only when one of the listed exceptions is caught.
	 */
	public boolean changeUserIden(OapUnit unit) {
		boolean bret = false;
		try {
			OapComFactory.getInstance().getOapPassportCom()
					.doChangeUser(String.valueOf(unit.getUnitid()), unit.getUid());
			bret = true;
		} catch (HttpAuthException e) {
			e.printStackTrace();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpServerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * Copies sid, oap_uid, unit_id and uap_uid from the logininfo object and takes the account as
	 * user name. The password is stored twice: RSA-encrypted by NdLoginComFun with the two fixed
	 * strings passed here, and as an MD5 digest. A missing key stops the copying, so the returned
	 * user keeps only the fields set before it.
	 */
	public UserInfo createUserInfo(JSONObject json, OapAddOrgParamsIn paramIn) {
		UserInfo user = new UserInfo();
		try {
			user.setSessionId(json.getString("sid"));
			user.setOapUid(json.getLong("oap_uid"));
			user.setOapUnitId(json.getInt("unit_id"));
			user.setUapUid(json.getLong("uap_uid"));

			user.setUserName(paramIn.getAccount());
			user.setUserPass(NdLoginComFun
					.RSAEncrypt(
							paramIn.getPassword(),
							"ECBC644F598318E42CA7ED92497BFB8019D4C166B62A60D0E83E73321FC6CE8596421F981545CAF93EE8231CA4D544BEBF0A6AEA3F9305A6ED675C96A4CA87A9",
							"10001"));
			user.setUserPassMd5(NdLoginComFun.Md5Digest(paramIn.getPassword()));

			user.setIsSaveAccount(true);
			user.setIsAutoLogin(true);
			// 1 when a mobile number was supplied, 0 otherwise.
			user.setIs_phone(TextUtils.isEmpty(paramIn.getMobile()) ? 0 : 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Posts to Configuration.getOAPServiceUrl() instead of BaseURL and judges success by the HTTP
	 * status line, not a body code. appid and code are fixed values sent with every request. Both
	 * a non-200 status and any HttpException reach the caller as a ComException with the
	 * apply_fail string.
	 */
	public boolean applyService(String msg, Context context)
			throws ComException {
		boolean bret = false;
		try {
			JSONObject jsparams = new JSONObject();
			jsparams.put("appid", 191);
			jsparams.put("code", 9090);
			if (!TextUtils.isEmpty(msg))
				jsparams.put("msg", msg);

			Response r = moapApi.post(
					Configuration.getOAPServiceUrl() + servicesim, jsparams);

			int retcode = r.getHttpResponse().getStatusLine().getStatusCode();
			if (retcode != CODE_SUCCESS) {
				throw new ComException(retcode, context.getResources()
						.getString(R.string.apply_fail));
			}
			bret = true;
		} catch (HttpException e) {
			throw new ComException(e.getStatusCode(), context.getResources()
					.getString(R.string.apply_fail));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return bret;
	}

	// 手机号注册绑定
	public boolean regAndBind(Context ctx, OapAddOrgParamsIn paramsIn,
			UserInfo user) throws ComException {
		// Sends both the oapcode and uapcode verification codes as a JSON body. On success it
		// fills the caller-supplied UserInfo in place instead of returning a new one, using the
		// mobile number as the user name.
		boolean bret = false;
		try {
			JSONObject jsparams = new JSONObject();
			jsparams.put("mobile", paramsIn.getMobile());
			jsparams.put("name", paramsIn.getName());
			jsparams.put("password", paramsIn.getPassword());
			jsparams.put("oapcode", paramsIn.getVerifyCode());
			jsparams.put("uapcode", paramsIn.getVerifyCodeforjoin());
			
			JSONArray usersJArray = new JSONArray();
			// Each unit is sent only as unit_id and uid inside a JSON array, unlike the indexed
			// form keys used by the join methods.
			for (OapUnit oUnit : paramsIn.unitlist) {
				JSONObject userJson = new JSONObject();
				userJson.put("unit_id", oUnit.getUnitid());				
				userJson.put("uid", oUnit.getUid());
				usersJArray.put(userJson);
			}
			jsparams.put("users", usersJArray);
			
			String url = BaseURL + regbind;
			Response r = moapApi.post(url, jsparams);
			JSONObject json = r.asJSONObject();
			if (json != null) {
				int retcode = json.getInt(RET_CODE);
				if (retcode != CODE_SUCCESS) {
					throw new ComException(retcode,
							json.getString(RET_MSG));
				}
				bret = true;
				try {
					// sid comes from the nested logininfo object, while oap_uid, unit_id and
					// uap_uid are read from the top level of the response.
					user.setSessionId(json.optJSONObject("logininfo").optString("sid"));
					user.setOapUid(json.getLong("oap_uid"));
					user.setOapUnitId(json.getInt("unit_id"));
					user.setUapUid(json.getLong("uap_uid"));
					user.setUserName(paramsIn.getMobile());
					user.setUserPass(NdLoginComFun.RSAEncrypt(paramsIn.getPassword(),
										"ECBC644F598318E42CA7ED92497BFB8019D4C166B62A60D0E83E73321FC6CE8596421F981545CAF93EE8231CA4D544BEBF0A6AEA3F9305A6ED675C96A4CA87A9",
										"10001"));
					user.setUserPassMd5(NdLoginComFun.Md5Digest(paramsIn.getPassword()));
					user.setIsSaveAccount(true);
					user.setIsAutoLogin(true);
					user.setIs_phone(TextUtils.isEmpty(paramsIn.getMobile()) ? 0 : 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpAuthException e) {
			e.printStackTrace();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpServerException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * Removes one trailing slash from the host and one leading slash from the resource, then joins
	 * them with exactly one slash: "a/" and "/b" give "a/b", as do "a" and "b". Both arguments
	 * must be non-empty, or charAt throws StringIndexOutOfBoundsException.
	 */
	public static String joinUrl(String hostName, String resourceName) {
		int i = hostName.length() - 1;
		if (hostName.charAt(i) == '/')
			hostName = hostName.substring(0, i);
		if (resourceName.charAt(0) == '/')
			resourceName = resourceName.substring(1, resourceName.length());

		StringBuilder sb = new StringBuilder();
		sb.append(hostName).append('/').append(resourceName);
		return sb.toString();
	}

	/**
	 * Posts through OapHttpRequest carrying the current session id from ApplicationVariable, with
	 * usersflag fixed at 1 and verifycode only when non-empty. Never returns null: a body-building
	 * error, a non-200 status or unparsable JSON all give an empty JSONObject, so callers must
	 * check "code" themselves.
	 */
	public static JSONObject bindCheck(Context ctx, String name, String mobile,
			String verifyCode) {
		JSONObject result = null;
		JSONObject request = new JSONObject();
		try {
			request.put("name", name);
			request.put("mobile", mobile);
			request.put("usersflag", 1);
			if (!TextUtils.isEmpty(verifyCode)) {
				request.put("verifycode", verifyCode);
			}
		} catch (JSONException e) {
			return new JSONObject();
		}
		String url = joinUrl(Configuration.getOAServiceUrl(), bindcheck);
		StringBuilder receive = new StringBuilder();
		OapHttpRequest mHttpRequest = OapHttpRequest.getInstance_2(ctx);
		mHttpRequest.setSid(ApplicationVariable.INSTANCE.getSid());
		int iRet = mHttpRequest.doPost(url, request, receive);
		if (iRet == HttpStatus.SC_OK) {
			try {
				result = new JSONObject(receive.toString());
			} catch (JSONException e) {
				return new JSONObject();
			}
		} else {
			result = new JSONObject();
		}
		return result;
	}

	/**
	 * Static counterpart of the instance getVerificationCode that posts the same fields to the
	 * joinverify path under Configuration.getOAServiceUrl() with the session id. It reports every
	 * failure as an empty JSONObject instead of throwing.
	 */
	public static JSONObject getVerificationCode(Context ctx, String name,
			String mobile, String email) {
		JSONObject result = null;
		JSONObject request = new JSONObject();
		try {
			request.put("name", name);
			if (!TextUtils.isEmpty(mobile)) {
				request.put("mobile", mobile);
			}
			if (!TextUtils.isEmpty(email)) {
				request.put("email", email);
			}
		} catch (JSONException e) {
			return new JSONObject();
		}
		String url = joinUrl(Configuration.getOAServiceUrl(), joinverify);
		StringBuilder receive = new StringBuilder();
		OapHttpRequest mHttpRequest = OapHttpRequest.getInstance_2(ctx);
		mHttpRequest.setSid(ApplicationVariable.INSTANCE.getSid());
		int iRet = mHttpRequest.doPost(url, request, receive);
		if (iRet == HttpStatus.SC_OK) {
			try {
				result = new JSONObject(receive.toString());
			} catch (JSONException e) {
				return new JSONObject();
			}
		} else {
			result = new JSONObject();
		}
		return result;
	}
}
