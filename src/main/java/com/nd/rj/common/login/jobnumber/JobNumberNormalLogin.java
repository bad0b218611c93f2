/*
 * Describes the job-number password login for the shared server-interface base class: a POST to
 * the login service URL with a JSON body built from NormalLoginRequestParams. The reply is split
 * on the sid key. With it, the fields are copied into NormalLoginSuccessResponse, and when that is
 * valid the login type is recorded as job-number login. Without it, the message and the captcha
 * flag go into NormalLoginFailedResponse. communicate only delegates to the base class.
 */
package com.nd.rj.common.login.jobnumber;

import android.content.Context;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.rj.common.serverinterfaces.AbstractServerInterfaceImpl;
import com.nd.rj.common.serverinterfaces.JsonBodyParamsConvert;
import com.nd.rj.common.serverinterfaces.OriginalHttpResponse;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;
import com.nd.rj.common.serverinterfaces.UrlParamsConvert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @desc 常规登录接口描述
 * 
 */
public class JobNumberNormalLogin extends AbstractServerInterfaceImpl {

	@Override
	public ServerInterface.HttpMethod getHttpMethod() {
		return ServerInterface.HttpMethod.POST;
	}

	@Override
	public String requestUrl() {
		return new StringBuilder(String.valueOf(Configuration.LOGIN_API_SERVICE_URL)).append(
				"user/login1").toString();
	}

	@Override
	public OriginalHttpResponse communicate(Context ctx,
			UrlParamsConvert urlParams, JsonBodyParamsConvert requestParams) {
		OriginalHttpResponse originalHttpResponse = super.communicate(ctx,
				urlParams, requestParams);
		return originalHttpResponse;
	}

	@Override
	public ResolvedBusinessResponse resolveBusinessResponse(JSONObject jsonRoot) {
		ResolvedBusinessResponse resolvedResult;
		// Only the presence of sid selects the success branch; the other keys use opt defaults, so
		// a missing uid reads as 0 and a missing type as -1.
		if (jsonRoot.has("sid")) {
			NormalLoginSuccessResponse sucessResponse = new NormalLoginSuccessResponse();
			sucessResponse.mUid = jsonRoot.optLong("uid");
			sucessResponse.mSid = jsonRoot.optString("sid");
			sucessResponse.mUnitId = jsonRoot.optInt("unitid");
			sucessResponse.mPasswordModifyTime = jsonRoot.optString("pwdtime");
			sucessResponse.mBind99Account = jsonRoot
					.optString("bind_uap_account");
			sucessResponse.mUapUid = jsonRoot.optLong("uap_uid");
			sucessResponse.mTicket = jsonRoot.optString("ticket");
			sucessResponse.mIdentity = jsonRoot.optInt("type", -1);
			// Validity needs a non-empty sid and a type key. A reply with sid but no type keeps
			// mIdentity at -1 and resolves to F_BUSINESS_SUCCESS_CONTENT_FAIL without saving the
			// login type.
			if (sucessResponse.isObjectValid()) {
				// The login type is recorded here, during parsing, and only for a valid success.
				ApplicationVariable.INSTANCE
						.saveLoginType(ApplicationVariable.LoginType._JOB_NUMBER_LOGIN);
				resolvedResult = new ResolvedBusinessResponse(
						ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS,
						sucessResponse);
			} else {
				resolvedResult = new ResolvedBusinessResponse(
						ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_SUCCESS_CONTENT_FAIL,
						sucessResponse);
			}
		} else {
			NormalLoginFailedResponse failedResponse = new NormalLoginFailedResponse();
			failedResponse.mErrorMsg = jsonRoot.optString("msg");
			// needchkcode must be exactly 1 to request a captcha; a missing key reads as 0, so the
			// flag stays false.
			failedResponse.mIsNeedCaptcha = jsonRoot.optInt("needchkcode") == 1;
			if (failedResponse.isObjectValid()) {
				resolvedResult = new ResolvedBusinessResponse(
						ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL,
						failedResponse);
			} else {
				resolvedResult = new ResolvedBusinessResponse(
						ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL,
						failedResponse);
			}

		}
		return resolvedResult;
	}

	/**
	 * 
	 * @desc 常规登录的请求参数
	 * 
	 */
	public static class NormalLoginRequestParams implements
			JsonBodyParamsConvert {
		/**
		 * 单位id
		 */
		public int mUnitId = -1;
		/**
		 * 单位code
		 */
		public String mUnitCode;
		/**
		 * 用户名
		 */
		public String mAccount;
		/**
		 * 密码密文
		 */
		public String mPassword;
		/**
		 * 加密的Blowfish密钥
		 */
		public String mBlowfish;
		/**
		 * 用于判断登录异常地点
		 */
		public String mClientIp;
		/**
		 * 验证码
		 */
		public String mCaptcha;

		@Override
		public boolean isObjectValid() {
			List<String> strValues = new ArrayList<String>();
			strValues.add(mAccount);
			strValues.add(mPassword);
			// Only account and password are checked; the unit, captcha and other fields are
			// optional.
			return JobNumberNormalLogin.isStrValuesValid(strValues);
		}

		@Override
		public JSONObject doConvert() {
			JSONObject requestJsonParams = new JSONObject();
			try {
				/*
				 * 1.单位id
				 */
				if (isIntValueUsefully(mUnitId)) {
					requestJsonParams.put("unitid", mUnitId);
				}
				/*
				 * 2.单位code
				 */
				if (!TextUtils.isEmpty(mUnitCode)) {
					requestJsonParams.put("unitcode", mUnitCode);
				}
				/*
				 * 3.用户名
				 */
				requestJsonParams.put("account", mAccount);
				// An account without @ always sends Configuration.DEFAULTUNITID, replacing any
				// unitid put in step 1. An account such as a@b keeps the step-1 value, or sends
				// none.
				if(!mAccount.contains("@")){
					requestJsonParams.put("unitid", Configuration.DEFAULTUNITID);
				}
				/*
				 * 4.用户密码
				 */
				requestJsonParams.put("password", mPassword);
				/*
				 * 5.密码是否是加密的
				 */
				requestJsonParams
						.put("encrypt",
								1/*
								 * 1是加密，0是未加密
								 */);
				/*
				 * 6.加秘的Blowfish密钥
				 */
				if (!TextUtils.isEmpty(mBlowfish)) {
					requestJsonParams.put("blowfish", mBlowfish);
				}
				/*
				 * 7.用于判断登录异常地点
				 */
				if (!TextUtils.isEmpty(mClientIp)) {
					requestJsonParams.put("client_ip", mClientIp);
				}
				/*
				 * 8.ticket登录标识
				 */
				requestJsonParams.put("flag", 1);
				/*
				 * 9.验证码,验证码不为空则添加到请求参数中
				 */
				if (!TextUtils.isEmpty(mCaptcha)) {
					requestJsonParams.put("imgcode", mCaptcha);
				}
			} catch (JSONException e) {
				// do nothing
			}
			return requestJsonParams;
		}
	}

	/**
	 * 
	 * @desc 常规登录接口返回的数据
	 * 
	 */
	public static class NormalLoginSuccessResponse implements VerifyObject {
		/**
		 * 用户 ID
		 */
		public long mUid;
		/**
		 * Session ID
		 */
		public String mSid;
		/**
		 * 单位ID
		 */
		public int mUnitId;
		/**
		 * 密码修改时间
		 */
		public String mPasswordModifyTime;
		/**
		 * 判断下是否绑定 99 平台账号
		 */
		public String mBind99Account;
		/**
		 * 绑定的 99 平台账号的 UID
		 */
		public long mUapUid;
		/**
		 * 票据
		 */
		public String mTicket;
		/**
		 * 用户身份识别
		 */
		public int mIdentity = -1;

		@Override
		public boolean isObjectValid() {
			// Matches the parser's split: sid alone is not enough, the type value must also differ
			// from -1.
			return !TextUtils.isEmpty(mSid) && mIdentity != -1;
		}

	}

	/**
	 * 
	 * @desc 常规登录接口返回的错误数据
	 * 
	 */
	public static class NormalLoginFailedResponse implements VerifyObject {

		/**
		 * 错误信息
		 */
		public String mErrorMsg;
		/**
		 * 是否需要验证码
		 */
		public boolean mIsNeedCaptcha = false;

		@Override
		public boolean isObjectValid() {
			// Valid only with a non-empty message; the captcha flag does not affect validity.
			return !TextUtils.isEmpty(mErrorMsg);
		}

	}
}
