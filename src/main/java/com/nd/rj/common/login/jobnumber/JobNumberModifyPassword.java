/*
 * Describes the change-password request for the shared server-interface base class: a POST whose
 * JSON body carries the current and new passwords, and a parser that turns the JSON reply into a
 * ResolvedBusinessResponse. Any reply containing a msg key counts as a failure, and any reply
 * without one counts as a success with no payload.
 */
package com.nd.rj.common.login.jobnumber;

import android.text.TextUtils;

import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.rj.common.serverinterfaces.AbstractServerInterfaceImpl;
import com.nd.rj.common.serverinterfaces.JsonBodyParamsConvert;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @desc 修改密码接口描述
 * 
 */
public class JobNumberModifyPassword extends AbstractServerInterfaceImpl {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.nd.rj.common.serverinterfaces.ServerInterface#getHttpMethod()
	 */
	@Override
	public ServerInterface.HttpMethod getHttpMethod() {
		return ServerInterface.HttpMethod.POST;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.nd.rj.common.serverinterfaces.ServerInterface#requestUrl()
	 */
	@Override
	public String requestUrl() {
		return "https://portal.example/v2/passport/api/user/password";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.nd.rj.common.serverinterfaces.AbstractServerInterfaceImpl#resolveBusinessResponse
	 * (org.json.JSONObject)
	 */
	@Override
	public ResolvedBusinessResponse resolveBusinessResponse(JSONObject jsonRoot) {
		ResolvedBusinessResponse resolvedResult;
		// The presence of the key decides the outcome, not its value: a reply with msg set to an
		// empty string is F_BUSINESS_FAIL_CONTENT_FAIL, while an empty object is a success.
		if (jsonRoot.has("msg")) {
			ModifyPasswordFailedResponse failedResponse = new ModifyPasswordFailedResponse();
			failedResponse.mErrorMsg = jsonRoot.optString("msg");
			if (failedResponse.isObjectValid()) {
				resolvedResult = new ResolvedBusinessResponse(
						ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL,
						failedResponse);
			} else {
				resolvedResult = new ResolvedBusinessResponse(
						ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL,
						failedResponse);
			}
		} else {
			resolvedResult = new ResolvedBusinessResponse(
					ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS,
					null);
		}
		return resolvedResult;
	}

	/**
	 * 
	 * @desc 修改密码请求参数
	 * 
	 */
	public static class ModifyPasswordRequestParams implements
			JsonBodyParamsConvert {
		/**
		 * 旧密码
		 */
		public String mOldPassword;
		/**
		 * 新密码
		 */
		public String mNewPassword;

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.nd.rj.common.interfaces.VerifyObject#isObjectValid()
		 */
		@Override
		public boolean isObjectValid() {
			// Both passwords must be non-empty; doConvert does not call this check and builds the
			// body whatever the values.
			return !TextUtils.isEmpty(mOldPassword)
					&& !TextUtils.isEmpty(mNewPassword);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.nd.rj.common.serverinterfaces.JsonBodyParamsConvert#doConvert()
		 */
		@Override
		public JSONObject doConvert() {
			JSONObject jsonBody = new JSONObject();
			// A JSONException is swallowed, so the returned object may hold only the keys put
			// before it.
			try {
				/*
				 * 1.旧密码
				 */
				jsonBody.put("curr_password", mOldPassword);
				/*
				 * 2.新密码
				 */
				jsonBody.put("new_password", mNewPassword);
			} catch (JSONException e) {
				// do nothing
			}
			return jsonBody;
		}

	}

	/**
	 * 
	 * @desc 修改密码错误返回
	 * 
	 */
	public static class ModifyPasswordFailedResponse implements VerifyObject {

		public String mErrorMsg;

		@Override
		public boolean isObjectValid() {
			// Valid only when the server message is non-empty.
			return !TextUtils.isEmpty(mErrorMsg);
		}

	}
}
