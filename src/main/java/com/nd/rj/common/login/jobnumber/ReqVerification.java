/*
 * Describes the student verification request for the shared server-interface framework: a POST to
 * student/verify under the login API URL, with the same parameters as a bind request.
 * resolveBusinessResponse copies code, msg and uap_account from the reply into a
 * VerificationResponse. The result is a business success only when code is 200. Every other code,
 * including a missing one read as 0, is a business failure that still carries the response.
 */
package com.nd.rj.common.login.jobnumber;

import com.nd.android.u.Configuration;
import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.rj.common.serverinterfaces.AbstractServerInterfaceImpl;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;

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
		// optString gives an empty string when uap_account is absent, such as on a plain match.
		response.mUapAccount = jsonObject.optString("uap_account");
		return new ResolvedBusinessResponse(response.mCode == SUCCESS_CODE
				? ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS
				: ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL, response);
	}

	/** The same fields and body as a bind request. */
	public static class VerificationRequestParams extends ReqBind.BindRequestParams {
	}

	public static class VerificationResponse implements VerifyObject {
		public int mCode;
		public String mMsg;
		public String mUapAccount;

		@Override
		public boolean isObjectValid() {
			// Always true; the outcome rests on mCode alone.
			return true;
		}
	}
}
