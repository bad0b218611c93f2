/*
 * Describes a POST request that checks a session id against the OAP passport service, asking for a
 * reset through the query string. Unlike the student requests, it decides success from the msg
 * field rather than a code. An empty or absent msg means success and the account fields are read.
 * Otherwise the msg becomes the failure's error text. The request body always carries a clientinfo
 * object, and carries uap_sid only when it is non-empty.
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

public class ReqUserCheck extends AbstractServerInterfaceImpl {

	@Override
	public ServerInterface.HttpMethod getHttpMethod() {
		return ServerInterface.HttpMethod.POST;
	}

	@Override
	public String requestUrl() {
		// Built on OAPSERVICEURL, not the login API URL used by the other requests.
		return Configuration.OAPSERVICEURL + "passport/check?reset=1";
	}

	@Override
	public ResolvedBusinessResponse resolveBusinessResponse(JSONObject jsonObject) {

		String strMsg = jsonObject.optString("msg");

		// Any non-empty msg, whatever else the reply holds, is treated as failure.
		if (TextUtils.isEmpty(strMsg)) {
			UserCheckSuccessResponse response = new UserCheckSuccessResponse();
			// Each numeric field reads as 0 when missing, and uap_account reads as an empty
			// string.
			response.mIsorgadmin = jsonObject.optInt("isorgadmin");
			response.mUapUid = jsonObject.optInt("uap_uid");
			response.mUnitid = jsonObject.optInt("unitid");
			response.mUid = jsonObject.optInt("uid");
			response.mUapAccount = jsonObject.optString("uap_account");
			response.mType = jsonObject.optInt("type");

			// UserCheckSuccessResponse always validates, so this branch always yields
			// S_BUSINESS_SUCCESS.
			return response.isObjectValid() ?
					new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS, response)
					: new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_SUCCESS_CONTENT_FAIL,response);

		} else {
			UserCheckFailedResponse failedResponse = new UserCheckFailedResponse();
			// mCode is never set here and stays 0.
			failedResponse.mErrorMsg = jsonObject.optString("msg");

			// This branch is reached only with a non-empty msg, so validation passes and the
			// result is F_BUSINESS_FAIL.
			return failedResponse.isObjectValid() ?
					new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL, failedResponse)
					: new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL,failedResponse);
		}
	}

	public static class UserCheckRequestParams implements JsonBodyParamsConvert {
		public String mUapSid;
		public String mClentInfo;

		@Override
		public boolean isObjectValid() {
			List<String> strValues = new ArrayList<String>();
			strValues.add(mUapSid);
			return isStrValuesValid(strValues);
		}

		@Override
		public JSONObject doConvert() {
			JSONObject params = new JSONObject();
			try {
				if (!TextUtils.isEmpty(mUapSid)) {
					params.put("uap_sid", mUapSid);
				}
				// Built fresh on every call and always sent, with systype fixed to android.
				JSONObject clientInfo = new JSONObject();
				clientInfo.put("systype", "android");
				params.put("clientinfo", clientInfo);
			} catch (JSONException e) {
				// A JSONException leaves params with only the entries put before it.
				e.printStackTrace();
			}
			return params;
		}

	}

	public static class UserCheckFailedResponse implements VerifyObject {

		public int mCode;
		public String mErrorMsg;

		@Override
		public boolean isObjectValid() {
			return !TextUtils.isEmpty(mErrorMsg);
		}

	}

	public static class UserCheckSuccessResponse implements VerifyObject {

		/**
		 * Fields are copied straight from the reply, with 0 or an empty string for absent values.
		 */
		public int mIsorgadmin;
		public int mUapUid;
		public int mUnitid;
		public int mUid;
		public String mUapAccount;
		public int mType;

		@Override
		public boolean isObjectValid() {
			return true;
		}

	}

}
