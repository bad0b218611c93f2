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

/**
 * Checks a student's name and ID card number before the account is set up. The reply's code tells
 * a match (200) from a mismatch or an identity already bound (then with uap_account).
 */
public class ReqVerification extends AbstractServerInterfaceImpl {
	private final int SUCCESS_CODE = 200;

	@Override
	public ServerInterface.HttpMethod getHttpMethod() {
		return ServerInterface.HttpMethod.POST;
	}

	@Override
	public String requestUrl() {
		return Configuration.LOGIN_API_SERVICE_URL + "student/verify";
	}

	@Override
	public ResolvedBusinessResponse resolveBusinessResponse(JSONObject jsonObject) {
		VerificationResponse response = new VerificationResponse();
		response.mCode = jsonObject.optInt("code");
		response.mMsg = jsonObject.optString("msg");
		response.mUapAccount = jsonObject.optString("uap_account");
		return new ResolvedBusinessResponse(response.mCode == SUCCESS_CODE
				? ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS
				: ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL, response);
	}

	public static class VerificationRequestParams implements JsonBodyParamsConvert {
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
				e.printStackTrace();
			}
			return params;
		}
	}

	public static class VerificationResponse implements VerifyObject {
		public int mCode;
		public String mMsg;
		public String mUapAccount;

		@Override
		public boolean isObjectValid() {
			return true;
		}
	}
}
