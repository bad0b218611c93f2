/*
 * Wraps the passport calls of OapPassportSupportCom for job-number users: password login, ticket
 * login, password change, binding a UAP account, and fetching the check-code image. Each public
 * call empties the caller's StringBuilder and passes it to the support call. On HTTP 200 the
 * builder's text is parsed as JSON, its fields are copied onto the user object, and the result is
 * saved through WorkerUserInfoTable. On failure the same builder is filled from the exception
 * message, mostly through the four private helpers at the end. getInstance must be called first,
 * because it creates the shared support object that every method uses.
 */
package com.nd.android.u.cloud.com;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.http.HttpAuthException;
import com.common.http.HttpBaseClient;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.album.R;
import com.nd.android.u.cloud.bean.ClientInfo;
import com.nd.android.u.cloud.com.base.OapPassportSupportCom;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.WorkerUserInfo;
import com.nd.rj.common.login.entity.WorkerUserInfoTable;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkIdLoginCom {
	private static WorkIdLoginCom  mLoginPro;
	/**
	 * Shared by all methods; getInstance replaces it with a new instance on every call, not only
	 * on the first one.
	 */
	private static OapPassportSupportCom oapPassportSupportCom;
	/**
	 * Static, so every caller sees the same value; it starts as an empty string until the setter
	 * is used.
	 */
	private static String sidFromCheckcode = "";

	private WorkIdLoginCom(){
		
	}
	
	public static WorkIdLoginCom getInstance() {
		if (mLoginPro == null) {
			mLoginPro = new WorkIdLoginCom();
		}
		oapPassportSupportCom = new OapPassportSupportCom();
		return mLoginPro;
	}
	
	public void setSidFromCheckcode(String sidFromCheckcode) {
		WorkIdLoginCom.sidFromCheckcode = sidFromCheckcode;
	}

	public String getSidFromCheckcode() {
		return WorkIdLoginCom.sidFromCheckcode;
	}
	
	/**
	 * Derives the device key as the MD5 of the telephony device id, falling back to
	 * PubFunction.GetGUID() when the id is null or empty.
	 */
	private String getBlowfish(){		
		TelephonyManager tm = (TelephonyManager)ApplicationVariable.INSTANCE.applicationContext.getSystemService(Service.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = PubFunction.GetGUID();
		}
		
		return Utils.stringToMD5(deviceId);
	}
	/**
	 * 
	 * param imgcode 系统禁止该账号时，还输入错误密码三次时的imgcod,默认为空
	 */
	public int doLogin(WorkerUserInfo userInfo,String imgcode,ClientInfo clientinfo, StringBuilder errmsg) {
		// A null builder is replaced by a local one, so the caller gets no message back; an
		// existing builder is emptied first so new text is not appended to old text.
		if(errmsg == null)
			errmsg = new StringBuilder();
		errmsg.delete(0, errmsg.length());
		// A blowfish value already on the user is kept; only an empty one is filled in from
		// getBlowfish.
		if(TextUtils.isEmpty(userInfo.getBlowfish()))
			userInfo.setBlowfish(getBlowfish());
		int ireturn = -1;
		try {
			// The response body is expected back in errmsg, because the next step parses errmsg as
			// JSON.
			ireturn = oapPassportSupportCom.doInnerLogin(
					userInfo.getUser_name(),
					userInfo.getUser_pass(),
					userInfo.getBlowfish(),
					-1,
					-1,
					"",
					"",
					imgcode,
					-1,
					clientinfo,
					errmsg);
			
			// Parsing happens before the status check, so a body that is not JSON yields
			// R.string.nd_json_error even when the status is not 200.
			JSONObject json = new JSONObject(errmsg.toString());
			if(ireturn == HttpStatus.SC_OK && json != null){
				if(json.has("sid"))
					userInfo.setSid(json.getString("sid"));
				if(json.has("uid"))
					userInfo.setOap_uid(json.getLong("uid"));
				if(json.has("unitid"))
					userInfo.setUnit_id(json.getInt("unitid"));
				if (json.has("ticket")) {
					userInfo.setTicket(json.getString("ticket"));
				}
				if(json.has("pwdtime")){
					String pwdtime = json.getString("pwdtime");
					// A literal "null" in any letter case, or an empty value, is stored as an
					// empty string; for example "NULL" becomes "".
					if("null".equals(pwdtime.toLowerCase()) || TextUtils.isEmpty(pwdtime))
						userInfo.setPwdtime("");
					else
						userInfo.setPwdtime(json.getString("pwdtime"));
				}
				if(json.has("bind_uap_account")){
					String bindUapAccount = json.getString("bind_uap_account");
					if("null".equals(bindUapAccount.toLowerCase()) || TextUtils.isEmpty(bindUapAccount))
						userInfo.setBindUapAccount("");
					else
						userInfo.setBindUapAccount(bindUapAccount);
				}
				
				// On success the return value becomes whatever SetUserInfo returns, not 200, so
				// callers see the result of saving.
				ireturn = WorkerUserInfoTable.SetUserInfo(userInfo.converToJobNumberUserInfo());
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ireturn = R.string.nd_json_error;
		}catch (HttpAuthException e) {	
			// In this method the full exception message is kept, without stripping the
			// status-cause prefix that the helpers remove.
			errmsg.delete(0, errmsg.length());
			errmsg.append(e.getMessage());
		} catch (ResponseException e) {
			_getResponseExceptionErrMsg(e,errmsg);
		} catch (HttpServerException e) {	
			_getHttpServerExceptionErrMsg(e, errmsg);
		} catch (HttpException e) {
			errmsg.delete(0, errmsg.length());
			errmsg.append(e.getMessage());
		}
		
		return ireturn;
	}
	
	
	/***
	 * 通过票据登陆
	 */
	public int loginByTicket(WorkerUserInfo userInfo, ClientInfo clientinfo, StringBuilder errmsg){
		if(errmsg == null)
			errmsg = new StringBuilder();
		errmsg.delete(0, errmsg.length());
		int ireturn = -1;
		try {
			// Logs in with the stored blowfish and ticket instead of a password; as in doLogin,
			// the body comes back in errmsg.
			ireturn = oapPassportSupportCom.doLogin(userInfo.getBlowfish(), userInfo.getTicket(), clientinfo, errmsg);
			
			JSONObject json = new JSONObject(errmsg.toString());
			if(ireturn == HttpStatus.SC_OK && json != null){
				if(json.has("sid"))
					userInfo.setSid(json.getString("sid"));
				if(json.has("uid"))
					userInfo.setOap_uid(json.getLong("uid"));
				if(json.has("unitid"))
					userInfo.setUnit_id(json.getInt("unitid"));
				if (json.has("ticket")) {
					userInfo.setTicket(json.getString("ticket"));
				}
				if(json.has("pwdtime")){
					String pwdtime = json.getString("pwdtime");
					if("null".equals(pwdtime.toLowerCase()) || TextUtils.isEmpty(pwdtime))
						userInfo.setPwdtime("");
					else
						userInfo.setPwdtime(json.getString("pwdtime"));
				}
				if(json.has("bind_uap_account")){
					String bindUapAccount = json.getString("bind_uap_account");
					if("null".equals(bindUapAccount.toLowerCase()) || TextUtils.isEmpty(bindUapAccount))
						userInfo.setBindUapAccount("");
					else
						userInfo.setBindUapAccount(bindUapAccount);
				}
				// The user is saved only when the server returned a positive uid; otherwise
				// ireturn stays 200 and nothing is stored.
				if( userInfo.getOap_uid()>0){
					ireturn = WorkerUserInfoTable.SetUserInfo(userInfo.converToJobNumberUserInfo());
				}
			}
		} catch (HttpAuthException e) {
			errmsg.delete(0, errmsg.length());
			errmsg.append(e.getMessage());
		} catch (ResponseException e) {
			_getResponseExceptionErrMsg(e,errmsg);
		} catch (HttpServerException e) {	
			_getHttpServerExceptionErrMsg(e, errmsg);
		} catch (HttpException e) {
			_getHttpExceptionErrMsg(e, errmsg);
		} catch (JSONException e) {
			e.printStackTrace();
			ireturn = R.string.nd_json_error;
		}
		
		return ireturn;
	}
	
	public boolean changePassword(String curr_password, String new_password, StringBuilder errmsg){
		boolean bRet = false;
		if(errmsg == null)
			errmsg = new StringBuilder();
		errmsg.delete(0, errmsg.length());
		try {
			// True only for status 200; any other status or any exception leaves bRet false.
			int ireturn = oapPassportSupportCom.doChangePassword(curr_password, new_password, errmsg);
			if(ireturn == HttpStatus.SC_OK) {
				bRet = true;
			}
		}catch (HttpAuthException e) {
			JSONObject object;
			try {
				// The failure message is read as JSON and its "msg" replaces errmsg; if "msg" is
				// empty, or the message is not JSON, errmsg keeps whatever the support call left
				// in it.
				object = new JSONObject(e.getMessage());
				String msg = object.optString("msg");
				if(!TextUtils.isEmpty(msg)){
					errmsg.delete(0, errmsg.length());
					errmsg.append(msg);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		} catch (ResponseException e) {
			_getResponseExceptionErrMsg(e,errmsg);
		} catch (HttpServerException e) {	
			_getHttpServerExceptionErrMsg(e, errmsg);
		} catch (HttpException e) {
			
			_getHttpExceptionErrMsg(e,errmsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * uapAccount :企安登陆账户 logincookie：企安登陆成功后，返回的cookie
	 */
	public int doAccountBind(String uapAccount,String logincookie,String workNumberPass, StringBuilder errmsg) {
		if(errmsg == null)
			errmsg = new StringBuilder();
		errmsg.delete(0, errmsg.length());
		int ireturn = -1;
		try {
			// Only the cookie and the job-number password go to the server; uapAccount is used
			// only to update local copies.
			ireturn = oapPassportSupportCom.doAccountBind(logincookie, workNumberPass,errmsg);
			if(ireturn == HttpStatus.SC_OK){
				JSONObject json = new JSONObject(errmsg.toString());
				if(json != null){
					// Loads the stored record of the current user, keyed by the OAP uid held in
					// ApplicationVariable.
					JobNumberUserInfo userinfo = WorkerUserInfoTable.GetUserInfo(ApplicationVariable.INSTANCE.getOapUid());
					if(json.has("uap_uid")){
						long uap_uid = json.getLong("uap_uid");
						userinfo.setUap_uid(uap_uid);
						userinfo.setBindUapAccount(uapAccount);
						// The new UAP uid is written in three places: the stored record, the
						// in-memory current user when it is a JobNumberUserInfo, and the contact
						// module through CommonInterfaceManager.
						WorkerUserInfoTable.SetUserInfo(userinfo);
						Object userInfo = ApplicationVariable.INSTANCE.getCurrentLoginUser();
						if (userInfo instanceof JobNumberUserInfo) {
							JobNumberUserInfo jobUserInfo = (JobNumberUserInfo) userInfo;
							jobUserInfo.setBindUapAccount(uapAccount);
							jobUserInfo.setUap_uid(uap_uid);
						}
						
						BaseCommonStruct param = new BaseCommonStruct();
						// Cast to int to fit the shared parameter struct; a uid above
						// Integer.MAX_VALUE would wrap around.
						param.iPara = (int) uap_uid;
						CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_UPDATE_USERINFO_UAPUID_10025, param);
						
					}else if(json.has("msg")){
						errmsg.delete(0, errmsg.length());
						errmsg.append(json.getString("msg"));
						ireturn = json.getInt("code");
					}					
				}
			}
		} catch (HttpAuthException e) {
			_getHttpAuthExceptionErrMsg(e,errmsg);
		} catch (ResponseException e) {
			_getResponseExceptionErrMsg(e,errmsg);
		} catch (HttpServerException e) {	
			_getHttpServerExceptionErrMsg(e, errmsg);
		} catch (HttpException e) {
			_getHttpExceptionErrMsg(e,errmsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ireturn;
	}
	
	public Drawable fetchImage(){
		// Returns null when the support object has no check-code bitmap.
		Bitmap bmp = oapPassportSupportCom.getCheckCode();
		if(bmp != null)
			return new BitmapDrawable(bmp);
		else
			return null;
	}
	
	/**
	 * Drops the leading status-cause text from the exception message and appends the rest; for
	 * example, if getCause returns a 12-character cause, the first 12 characters of the message
	 * are removed. The builder is not cleared here, so any text already in it stays in front.
	 */
	private void _getHttpAuthExceptionErrMsg(HttpAuthException ex,
			StringBuilder errmsg) {
		String msg = ex.getMessage();
		int statusCode = ex.getStatusCode();
		String errormsg = HttpBaseClient.getCause(statusCode);
		errmsg.append(msg.substring(errormsg.length(), msg.length()));
	}

	/**
	 * Same prefix stripping as the auth helper, applied to a ResponseException.
	 */
	private void _getResponseExceptionErrMsg(ResponseException ex,
			StringBuilder errmsg) {
		String msg = ex.getMessage();
		int statusCode = ex.getStatusCode();
		String errormsg = HttpBaseClient.getCause(statusCode);
		errmsg.append(msg.substring(errormsg.length(), msg.length()));
	}

	/**
	 * Same prefix stripping, applied to a HttpServerException.
	 */
	private void _getHttpServerExceptionErrMsg(HttpServerException ex,
			StringBuilder errmsg) {
		String msg = ex.getMessage();
		int statusCode = ex.getStatusCode();
		String errormsg = HttpBaseClient.getCause(statusCode);
		errmsg.append(msg.substring(errormsg.length(), msg.length()));
	}

	/**
	 * Same prefix stripping, applied to the general HttpException.
	 */
	private void _getHttpExceptionErrMsg(HttpException ex, StringBuilder errmsg) {
		String msg = ex.getMessage();
		int statusCode = ex.getStatusCode();
		String errormsg = HttpBaseClient.getCause(statusCode);
		errmsg.append(msg.substring(errormsg.length(), msg.length()));
	}

}
