/*
 * Describes the ticket login for the shared server-interface base class: a POST to the login
 * service's ticket path whose JSON body sends an encrypted Blowfish key and a ticket to exchange
 * for a session. Parsing follows the password login. A sid key leads to
 * TicketLoginSuccessResponse, recording job-number login when valid, and its absence leads to
 * TicketLoginFailedResponse carrying the server message. Unlike the password login, this success
 * reply keeps no ticket and the failure reply no captcha flag. communicate only delegates to the
 * base class.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @desc 票据登录接口描述
 * 
 */
public class JobNumberTicketLogin extends AbstractServerInterfaceImpl {

	@Override
	public ServerInterface.HttpMethod getHttpMethod() {
		return ServerInterface.HttpMethod.POST;
	}

	@Override
	public String requestUrl() {
		return new StringBuilder(String.valueOf(Configuration.LOGIN_API_SERVICE_URL)).append(
				"user/loginticket1").toString();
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
		// Any reply holding sid takes the success branch, even with other fields missing; opt
		// defaults fill them, such as 0 for uid and -1 for type.
		if (jsonRoot.has("sid")) {
			TicketLoginSuccessResponse sucessResponse = new TicketLoginSuccessResponse();
			sucessResponse.mUid = jsonRoot.optLong("uid");
			sucessResponse.mSid = jsonRoot.optString("sid");
			sucessResponse.mUnitId = jsonRoot.optInt("unitid");
			sucessResponse.mPasswordModifyTime = jsonRoot.optString("pwdtime");
			sucessResponse.mBind99Account = jsonRoot
					.optString("bind_uap_account");
			sucessResponse.mUapUid = jsonRoot.optLong("uap_uid");
			sucessResponse.mIdentity = jsonRoot.optInt("type", -1);
			// A reply with sid but no type fails validity and yields
			// F_BUSINESS_SUCCESS_CONTENT_FAIL, and the login type is then not saved.
			if (sucessResponse.isObjectValid()) {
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
			TicketLoginFailedResponse failedResponse = new TicketLoginFailedResponse();
			failedResponse.mErrorMsg = jsonRoot.optString("msg");
			// An empty or missing msg makes the failure F_BUSINESS_FAIL_CONTENT_FAIL instead of
			// F_BUSINESS_FAIL.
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
	 * @desc 票据登录的请求参数
	 * 
	 */
	public static class TicketLoginRequestParams implements
			JsonBodyParamsConvert {

		/**
		 * 加密的Blowfish密钥
		 */
		public String mBlowfish;
		/**
		 * 该参数是否需要特殊定制 通过ticket换取session 必须
		 */
		public String mTicket;

		@Override
		public boolean isObjectValid() {
			// Both the Blowfish key and the ticket must be non-empty for the request to count as
			// valid.
			return !TextUtils.isEmpty(mBlowfish) && !TextUtils.isEmpty(mTicket);
		}

		@Override
		public JSONObject doConvert() {
			JSONObject requestJsonParams = new JSONObject();
			// A JSONException is swallowed, leaving whatever keys were already put.
			try {
				/*
				 * 1.加秘的Blowfish密钥
				 */
				requestJsonParams.put("blowfish", mBlowfish);
				/*
				 * 2.通过ticket换取session
				 */
				requestJsonParams.put("ticket", mTicket);
			} catch (JSONException e) {
				// do nothing
			}
			return requestJsonParams;
		}
	}

	/**
	 * 
	 * @desc 票据登录接口返回的数据
	 * 
	 */
	public static class TicketLoginSuccessResponse implements VerifyObject {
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
		 * 用户身份识别
		 */
		public int mIdentity = -1;

		@Override
		public boolean isObjectValid() {
			// Needs a non-empty sid and a type other than -1, the default used when the reply
			// lacks type.
			return !TextUtils.isEmpty(mSid) && mIdentity != -1;
		}

	}

	/**
	 * 
	 * @desc 票据登录接口返回的错误数据
	 * 
	 */
	public static class TicketLoginFailedResponse implements VerifyObject {

		/**
		 * 错误信息
		 */
		public String mErrorMsg;

		@Override
		public boolean isObjectValid() {
			return !TextUtils.isEmpty(mErrorMsg);
		}

	}
}
