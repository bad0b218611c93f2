/*
 * Describes a POST request for a student appeal and turns the server's JSON reply into a
 * ResolvedBusinessResponse. The reply's code field picks the branch: 200 builds a success object
 * carrying the message, and any other value builds a failure object. Each branch's validity check
 * then picks between two result kinds. AppealRequestParams validates the required fields and
 * builds the JSON body, leaving out empty optional strings.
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

public class ReqAppeal extends AbstractServerInterfaceImpl {

	@Override
	public ServerInterface.HttpMethod getHttpMethod() {
		return ServerInterface.HttpMethod.POST;
	}

	/**
	 * Compared with the reply's code; optInt yields 0 when the field is missing, so a missing code
	 * takes the failure branch.
	 */
	private final int SUCCESS_CODE = 200;

	@Override
	public String requestUrl() {
		// 学生申诉
		return Configuration.LOGIN_API_SERVICE_URL + "student/appeal";
	}

	@Override
	public ResolvedBusinessResponse resolveBusinessResponse(JSONObject jsonObject) {

		int code = jsonObject.optInt("code");

		// AppealSuccessResponse always validates, so a 200 reply always resolves to
		// S_BUSINESS_SUCCESS.
		if (code == SUCCESS_CODE) {
			AppealSuccessResponse response = new AppealSuccessResponse();
			response.mCode = code;
			response.mMsg = jsonObject.optString("msg");

			return response.isObjectValid() ?
					new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS, response)
					: new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_SUCCESS_CONTENT_FAIL,response);

		} else {
			// The failure counts as valid only with a non-empty msg; optString gives an empty
			// string when msg is absent, which leads to F_BUSINESS_FAIL_CONTENT_FAIL.
			AppealFailedResponse failedResponse = new AppealFailedResponse();
			failedResponse.mErrorMsg = jsonObject.optString("msg");
			failedResponse.mCode = code;

			return failedResponse.isObjectValid() ?
					new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL, failedResponse)
					: new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL,failedResponse);
		}
	}

	public static class AppealRequestParams implements JsonBodyParamsConvert {
		/** 学校id */
		public int mUnitId = Configuration.DEFAULTUNITID;
		/** 学生姓名 */
		public String mUsername;
		/** 学生身份证号 */
		public String mIdcardno;
		/** 手机号码 */
		public String mPhone;
		/** 专业 */
		public String mSpecialty;
		/** 邮箱 */
		public String mEmail;
		/** 类型 */
		public int mType;

		/**
		 * Only name, ID card number and phone are required; specialty and email may be empty.
		 */
		@Override
		public boolean isObjectValid() {
			List<String> strValues = new ArrayList<String>();
			strValues.add(mUsername);
			strValues.add(mIdcardno);
			strValues.add(mPhone);
			return isStrValuesValid(strValues);
		}

		@Override
		public JSONObject doConvert() {
			JSONObject params = new JSONObject();
			try {
				// The unit id is sent under the key unit_id, and only when isIntValueUsefully
				// accepts it.
				if (isIntValueUsefully(mUnitId)) {
					params.put("unit_id", mUnitId);
				}
				if (!TextUtils.isEmpty(mUsername)) {
					params.put("username", mUsername);
				}
				if (!TextUtils.isEmpty(mIdcardno)) {
					params.put("idcardno", mIdcardno);
				}
				if (!TextUtils.isEmpty(mPhone)) {
					params.put("mobilephone", mPhone);
				}
				if (!TextUtils.isEmpty(mEmail)) {
					params.put("email", mEmail);
				}
				if (!TextUtils.isEmpty(mSpecialty)) {
					params.put("specialty", mSpecialty);
				}
				// Type is always sent, including its default of 0.
				params.put("type", mType);
			} catch (JSONException e) {
				// On a JSONException the entries added so far stay in params and that partial
				// object is returned.
				e.printStackTrace();
			}
			return params;
		}

	}

	public static class AppealFailedResponse implements VerifyObject {

		public int mCode;
		public String mErrorMsg;

		@Override
		public boolean isObjectValid() {
			return !TextUtils.isEmpty(mErrorMsg);
		}

	}

	public static class AppealSuccessResponse implements VerifyObject {

		public int mCode;
		public String mMsg;

		@Override
		public boolean isObjectValid() {
			return true;
		}

	}

}
