/*
 * Describes a POST request that registers a student and reads the reply into a success or failure
 * object. A code of 200 is valid only when the reply carries a non-empty uap_sid, so a 200 without
 * it resolves to F_BUSINESS_SUCCESS_CONTENT_FAIL. Other codes are failures, valid only with a
 * non-empty msg. RegisterRequestParams requires name and ID card number and sends account,
 * password and blowfish only when they are non-empty.
 */
package com.nd.rj.common.login.jobnumber;

import android.text.TextUtils;

import com.nd.android.u.Configuration;
import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.rj.common.serverinterfaces.AbstractServerInterfaceImpl;
import com.nd.rj.common.serverinterfaces.JsonBodyParamsConvert;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqRegister extends AbstractServerInterfaceImpl {

	@Override
	public ServerInterface.HttpMethod getHttpMethod() {
		return ServerInterface.HttpMethod.POST;
	}

	/**
	 * A missing code reads as 0 through optInt and so falls to the failure branch.
	 */
	private final int SUCCESS_CODE = 200;

	@Override
	public String requestUrl() {
		// 学生注册，成功时返回认证票据
		return Configuration.LOGIN_API_SERVICE_URL + "student/reg";
	}

	@Override
	public ResolvedBusinessResponse resolveBusinessResponse(JSONObject jsonObject) {
		int code = jsonObject.optInt("code");

		if (code == SUCCESS_CODE) {
			RegisterSuccessResponse response = new RegisterSuccessResponse();
			response.mCode = code;
			response.mMsg = jsonObject.optString("msg");
			// An absent uap_sid becomes an empty string, which RegisterSuccessResponse then
			// rejects.
			response.mSid = jsonObject.optString("uap_sid");

			return response.isObjectValid() ?
					new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS, response)
					: new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_SUCCESS_CONTENT_FAIL,response);

		} else {
			RegisterFailedResponse failedResponse = new RegisterFailedResponse();
			failedResponse.mErrorMsg = jsonObject.optString("msg");
			failedResponse.mCode = code;

			// Example: a code of 500 with msg "" gives F_BUSINESS_FAIL_CONTENT_FAIL, and the same
			// code with a non-empty msg gives F_BUSINESS_FAIL.
			return failedResponse.isObjectValid() ?
					new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL, failedResponse)
					: new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL,failedResponse);
		}
	}

	public static class RegisterRequestParams implements JsonBodyParamsConvert {
		public int mUnitId = Configuration.DEFAULTUNITID;
		public String mUsername;
		public String mIdcardno;
		public String mAccount;
		public String mPsw;
		public String mBlowfish;

		@Override
		public boolean isObjectValid() {
			List<String> strValues = new ArrayList<String>();
			strValues.add(mUsername);
			strValues.add(mIdcardno);
			return isStrValuesValid(strValues);
		}

		@Override
		public JSONObject doConvert() {
			JSONObject params = new JSONObject();
			try {
				if (isIntValueUsefully(mUnitId)) {
					// Sent as unitid only when isIntValueUsefully accepts the value.
					params.put("unitid", mUnitId);
				}
				if (!TextUtils.isEmpty(mUsername)) {
					params.put("username", mUsername);
				}
				if (!TextUtils.isEmpty(mIdcardno)) {
					params.put("idcardno", mIdcardno);
				}
				if (!TextUtils.isEmpty(mAccount)) {
					params.put("uap_account", mAccount);
				}
				if (!TextUtils.isEmpty(mPsw)) {
					// The password goes into the JSON body unchanged under the key password.
					params.put("password", mPsw);
				}
				if (!TextUtils.isEmpty(mBlowfish)) {
					params.put("blowfish", mBlowfish);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return params;
		}

	}

	public static class RegisterFailedResponse implements VerifyObject {

		public int mCode;
		public String mErrorMsg;

		@Override
		public boolean isObjectValid() {
			return !TextUtils.isEmpty(mErrorMsg);
		}

	}

	public static class RegisterSuccessResponse implements VerifyObject {

		public int mCode;
		public String mMsg;
		public String mSid;

		@Override
		public boolean isObjectValid() {
			// Success requires the session id; msg and code are not checked.
			return !TextUtils.isEmpty(mSid);
		}

	}

}
