/*
 * Describes a POST request that binds a student by name and ID card number, parsing the reply's
 * code the same way as the other student requests. A code of 200 becomes an always-valid success.
 * Any other code becomes a failure that is valid only if msg is non-empty.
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

public class ReqBind extends AbstractServerInterfaceImpl {

	@Override
	public ServerInterface.HttpMethod getHttpMethod() {
		return ServerInterface.HttpMethod.POST;
	}

	/**
	 * optInt returns 0 for a missing code, which differs from 200 and so is treated as failure.
	 */
	private final int SUCCESS_CODE = 200;

	@Override
	public String requestUrl() {
		return Configuration.LOGIN_API_SERVICE_URL + "student/bind";
	}

	@Override
	public ResolvedBusinessResponse resolveBusinessResponse(JSONObject jsonObject) {
		int code = jsonObject.optInt("code");

		if (code == SUCCESS_CODE) {
			BindSuccessResponse response = new BindSuccessResponse();
			response.mCode = code;
			response.mMsg = jsonObject.optString("msg");

			// BindSuccessResponse always validates, so this yields S_BUSINESS_SUCCESS.
			return  response.isObjectValid() ?
					new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS, response)
					: new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_SUCCESS_CONTENT_FAIL,response);

		} else {
			BindFailedResponse failedResponse = new BindFailedResponse();
			failedResponse.mErrorMsg = jsonObject.optString("msg");
			failedResponse.mCode = code;

			// An empty or absent msg gives F_BUSINESS_FAIL_CONTENT_FAIL, and a non-empty one gives
			// F_BUSINESS_FAIL.
			return failedResponse.isObjectValid() ?
					new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL, failedResponse)
					: new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL,failedResponse);
		}
	}

	public static class BindRequestParams implements JsonBodyParamsConvert {
		public int mUnitId = Configuration.DEFAULTUNITID;
		public String mUsername;
		public String mIdcardno;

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
				// Unlike the appeal request, the unit id key here is unitid.
				if (isIntValueUsefully(mUnitId)) {
					params.put("unitid", mUnitId);
				}
				if (!TextUtils.isEmpty(mUsername)) {
					params.put("username", mUsername);
				}
				if (!TextUtils.isEmpty(mIdcardno)) {
					params.put("idcardno", mIdcardno);
				}
			} catch (JSONException e) {
				// A JSONException leaves the body with whatever keys were put before it.
				e.printStackTrace();
			}
			return params;
		}

	}

	public static class BindFailedResponse implements VerifyObject {

		public int mCode;
		public String mErrorMsg;

		@Override
		public boolean isObjectValid() {
			return !TextUtils.isEmpty(mErrorMsg);
		}

	}

	public static class BindSuccessResponse implements VerifyObject {

		public int mCode;
		public String mMsg;

		@Override
		public boolean isObjectValid() {
			return true;
		}

	}

}
