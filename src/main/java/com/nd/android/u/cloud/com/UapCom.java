/*
 * Sends JSON POST requests to the UAP service through one HttpComExt per instance. The calls
 * exchange the current user's UAP uid for a session id, change the passport password, check
 * whether a phone alias exists, and request an SMS code. Success is mostly judged by an HTTP 200
 * status. getChangePwdErrorMsg turns password-change status codes into localized strings that
 * become ComException messages.
 */
package com.nd.android.u.cloud.com;

import com.common.ApplicationVariable;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.common.http.Response;
import com.common.http.ResponseException;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.xy.R;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.entity.UserInfo;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class UapCom{
	/**
	 * getWlSidFromUAP sends the literal 6, which has the same value as this constant.
	 */
	private static final int siteid = 6;
	private static final String base_url = "http://uap.service.example/";
	private static final String login_charge = "login/charge";

	//修改91通行证密码
	private static final String changepwd = "user/changepwd";
	private static final String aliasmobile="ndsoap/chkaliasexists";
	private static final String ndsoap_sendcode ="ndsoap/alias_sendcode";
	
	/**
	 * Created once in the constructor and reused by every request this instance makes; subclasses
	 * can reach it.
	 */
	protected HttpComExt uapApi=null;
	
	public UapCom(){
		uapApi=new HttpComExt();
	}
	
	public String getWlSidFromUAP() {
		// The result starts empty, so every failure path returns "" and never null.
		StringBuilder wlSid = new StringBuilder("");
		String url=base_url+login_charge;
		try {
			JSONObject requestJson=new JSONObject();
			requestJson.put("uid", ApplicationVariable.INSTANCE.getCurrentUser().getUap_uid());
			requestJson.put("siteid", 6);
			JSONObject json = uapApi.post(url, requestJson).asJSONObject();
			if(json!=null) {
				if(json.has("charge")) {
					JSONObject jsonsub = json.getJSONObject("charge");
					// The SessionId is copied only when "charge" holds an ErrorCode equal to 1;
					// any other code leaves the result empty.
					if(jsonsub.has("ErrorCode") && jsonsub.getInt("ErrorCode") == 1) {
						if(jsonsub.has("SessionId")) {
							wlSid.append(jsonsub.getString("SessionId"));
						}
					}
				}
			}
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wlSid.toString();
	}
	
	/**
	 * 直接修改91通行证密码，成功后清除本地缓存的密码和票据
	 * 
	 * @return
	 * @throws ComException
	 */
	public boolean changeUserPwd(String oldpwd,String newpwd,String cfmpwd) throws ComException {

		boolean bret = false;
		String url = base_url + changepwd;
		try {
			JSONObject requestJson=new JSONObject();
			requestJson.put("oldpwd",oldpwd);
			requestJson.put("newpwd", newpwd);
			requestJson.put("cfmpwd", cfmpwd);
			
			UserInfo user = ApplicationVariable.INSTANCE.getCurrentUserInfo();
			// The UAP uid goes into the path and the session id into the query string, both taken
			// from the current UserInfo, which is cleared afterwards on success.
			url += "/" + user.getUapUid() +"?sid="+user.getSessionId();			
			Response res=uapApi.post(url, requestJson);
			int retcode=res.getHttpResponse().getStatusLine().getStatusCode();
			// A non-200 status becomes a ComException whose message comes from
			// getChangePwdErrorMsg; for example, 304 gives the old_pwd_error string.
			if(retcode!=HttpStatus.SC_OK)
				throw new ComException(retcode,getChangePwdErrorMsg(retcode));
			else{
				bret=true;
				// 清除缓存的密码和票据
				user.setUserPass("");
				user.setUserPassMd5("");
				user.setUserPassMixedMd5("");
				user.setTicket("");
				// Writes the cleared UserInfo back through OperUserInfo, so the saved copy no
				// longer holds the old password or ticket.
				OperUserInfo.getInstance().SetUserInfo(user);
			}

		} catch (HttpException e) {
			// A transport failure is mapped through the same status-to-message table. A JSON
			// failure is only printed, and the method then returns false.
			throw new ComException(e.getStatusCode(),getChangePwdErrorMsg(e.getStatusCode()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bret;
	}
	
	/**
	 * Codes without a case, including 0, fall through to the generic modify_fail string. A 200
	 * maps to the success string.
	 */
	public static String getChangePwdErrorMsg(int code){
		String string = "";
		switch(code) {
		case 200:
			string = OapApplication.getInstance().getResources().getString(R.string.reset_pwd_success);;break;
		case 204:
			string = OapApplication.getInstance().getResources().getString(R.string.confirm_3pwd_null);;break;
		case 205:
			string = OapApplication.getInstance().getResources().getString(R.string.new_not_confirmation_pwd);;break;
		case 403:
			string = OapApplication.getInstance().getResources().getString(R.string.not_91_user_modify_pwd_in_91_center);;break;
		case 304:
			string = OapApplication.getInstance().getResources().getString(R.string.old_pwd_error);;break;
		case 406:
			string = OapApplication.getInstance().getResources().getString(R.string.three_pwd_type_error);;break;
		case 404:
			string = OapApplication.getInstance().getResources().getString(R.string.user_not_exist);;break;
		case 501:
			string = OapApplication.getInstance().getResources().getString(R.string.pwd_modify_fail);;break;
		case 417:
			string = OapApplication.getInstance().getResources().getString(R.string.user_not_login_status);;break;
		default:
			string = OapApplication.getInstance().getResources().getString(R.string.modify_fail);
		}
		return string;
	}
	
	
	/**
	 * 检查手机号码是否已经存在
	 * 
	 * @param mPhone
	 *            手机号码
	 * @return 请求返回 200 时为 true
	 */
	public boolean getAliasmobile(String mPhone){
		boolean bret = false;
		try {
			String url=base_url+aliasmobile;
			JSONObject requestJson = new JSONObject();
			// If the put fails, the error is printed and the request is still sent without a phone
			// field.
			try {
				requestJson.put("phone", mPhone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Response res = uapApi.post(url, requestJson);
			// Any status other than 200, or an HttpException, leaves the result false.
			if (res.getHttpResponse().getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				bret = true;
			} else {
				bret = false;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * 发送短信校验码
	 * 
	 * @param phoneNum
	 *            手机号码
	 * @return 请求返回 200 时为 true
	 */
	public boolean postNdsoapSendCode(String phoneNum) {
		boolean bret = false;
		String url=base_url+ndsoap_sendcode;
		try {
			JSONObject requestJson = new JSONObject();
			requestJson.put("phone", phoneNum);
			requestJson.put("type", 4);
			requestJson.put("btype", 1);

			Response res = uapApi.post(url, requestJson);
			// Same rule as getAliasmobile: only a 200 status returns true, and caught exceptions
			// return false.
			if (res.getHttpResponse().getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				bret = true;
			} else {
				bret = false;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bret;
	}
}
