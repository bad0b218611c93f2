/*
 * Updates a student's area and high school codes through a form-encoded POST to the guide setinfo
 * endpoint and turns the JSON reply into a success or failure result. communicate builds the form
 * body from the map produced by UpdateStudentInfoReqParams.doConvert, attaches the session id and
 * returns the raw status and body. resolveBusinessResponse then parses that JSON into
 * UpdateStudentInfoSuccessResponse, with the echoed codes, counts and a FriendInfo list, or into
 * UpdateStudentInfoFailedResponse. A success whose codes are both non-empty is also stored in the
 * shared WelcomeInfo.INSTANCE.
 */
package com.nd.android.u.cloud.activity.welcome.com;

import android.content.Context;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.activity.welcome.FriendInfo;
import com.nd.android.u.cloud.activity.welcome.WelcomeInfo;
import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.serverinterfaces.AbstractServerInterfaceImpl;
import com.nd.rj.common.serverinterfaces.JsonBodyParamsConvert;
import com.nd.rj.common.serverinterfaces.OriginalHttpResponse;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse.ResponseResolvedResult;
import com.nd.rj.common.serverinterfaces.ServerInterface;
import com.nd.rj.common.serverinterfaces.ServerInterface.HttpMethod;
import com.nd.rj.common.serverinterfaces.UrlParamsConvert;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStudentInfo extends AbstractServerInterfaceImpl {
	@Override
	public HttpMethod getHttpMethod() {
		return ServerInterface.HttpMethod.POST;
	}

	@Override
	public String requestUrl() {
		StringBuilder url = new StringBuilder();
		url.append(Configuration.V2_API_SERVICE_URL)
				.append("api/guide/setinfo");
		return url.toString();
	}

	@Override
	public OriginalHttpResponse communicate(Context ctx,
			UrlParamsConvert requestUrlParams,
			JsonBodyParamsConvert requestBodyParams) {
		// Stays 0 if building the form entity throws, so the caller then gets a status of 0 and an
		// empty body.
		int statusCode = 0;
		StringBuilder receiver = new StringBuilder();
		// getHttpMethod always returns POST, so in practice only a null params object reaches the
		// exception branch.
		if (requestUrlParams != null
				&& this.getHttpMethod() == ServerInterface.HttpMethod.POST) {
			Map<String, String> urlParams = requestUrlParams.doConvert();
			List<NameValuePair> body = new ArrayList<NameValuePair>();
			// Only the four known keys are copied into the form body; any other entry in the
			// converted map is not sent.
			if (urlParams.containsKey(UpdateStudentInfoReqParams.AREACODE)) {
				body.add(new BasicNameValuePair(UpdateStudentInfoReqParams.AREACODE, urlParams.get(UpdateStudentInfoReqParams.AREACODE)));
			}

			if (urlParams.containsKey(UpdateStudentInfoReqParams.HIGHSCHOOLCODE)) {
				body.add(new BasicNameValuePair(UpdateStudentInfoReqParams.HIGHSCHOOLCODE, urlParams.get(UpdateStudentInfoReqParams.HIGHSCHOOLCODE)));
			}
			
			if (urlParams.containsKey(UpdateStudentInfoReqParams.TOP)) {
				body.add(new BasicNameValuePair(UpdateStudentInfoReqParams.TOP, urlParams.get(UpdateStudentInfoReqParams.TOP)));
			}
			
			if (urlParams.containsKey(UpdateStudentInfoReqParams.SHOWCOUNT)) {
				body.add(new BasicNameValuePair(UpdateStudentInfoReqParams.SHOWCOUNT, urlParams.get(UpdateStudentInfoReqParams.SHOWCOUNT)));
			}
			
			try {
				OapHttpRequest http = OapHttpRequest.getInstance_2(ctx);
				// The session id must be set on the shared request object before doPost so the
				// call is made for the current session.
				http.setSid(ApplicationVariable.INSTANCE.getSid());
				statusCode = http.doPost(requestUrl(), new UrlEncodedFormEntity(
						body), receiver);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			throw new InvalidParameterException("request params is wrong");
		}

		return new OriginalHttpResponse(statusCode, receiver.toString());
	}

	@Override
	public ResolvedBusinessResponse resolveBusinessResponse(JSONObject jObj) {
		// Only a present code equal to 200 counts as success; a missing code or any other value
		// goes to the failure branch.
		if (jObj.has("code") && jObj.optInt("code") == 200) {
			UpdateStudentInfoSuccessResponse success = new UpdateStudentInfoSuccessResponse();
			JSONObject info = jObj.optJSONObject("info");
			success.mAreaCode = info.optString("areacode");
			success.mHighSchoolCode = info.optString("highschoolcode");
			// Only positive counts overwrite the field, so a classmatenum of 0 or -1 leaves
			// mClassmateNum at its initial 0.
			int classmateNum = info.optInt("classmatenum", UpdateStudentInfoSuccessResponse.DEFAULT);
			if(classmateNum > 0) {
				success.mClassmateNum = classmateNum;
			}
			int townsmennum = info.optInt("townsmennum", UpdateStudentInfoSuccessResponse.DEFAULT);
			if(townsmennum > 0) {
				success.mTownsmennum = townsmennum;
			}
			
			JSONArray data = jObj.optJSONArray("data");
			List<FriendInfo> infos = new ArrayList<FriendInfo>();
			// An element that is not a JSON object throws, is printed and skipped, so the list can
			// be shorter than the array; missing name, relationship or uid read as an empty string
			// or 0.
			for (int i = 0; i < data.length(); i++) {
				try {
					JSONObject obj = data.getJSONObject(i);
					FriendInfo bean = new FriendInfo();
					bean.setName(obj.optString("name"));
					bean.setRelationship(obj
							.optInt("relationship"));
					bean.setUid(obj.optLong("uid"));
					infos.add(bean);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			success.mData = infos;
			// Both branches report business success; validity only decides whether the result is
			// published to WelcomeInfo.
			if (success.isObjectValid()) {
				WelcomeInfo.INSTANCE.setResponse(success);
				return new ResolvedBusinessResponse(
						ResponseResolvedResult.S_BUSINESS_SUCCESS, success);
			} else {
				return new ResolvedBusinessResponse(
						ResponseResolvedResult.S_BUSINESS_SUCCESS, success);
			}
		} else {
			// 失败
			UpdateStudentInfoFailedResponse failedRes = new UpdateStudentInfoFailedResponse();
			failedRes.mErrorMsg = jObj.optString("msg");
			// An empty or missing msg gives F_BUSINESS_FAIL_CONTENT_FAIL instead of
			// F_BUSINESS_FAIL.
			return failedRes.isObjectValid() ? new ResolvedBusinessResponse(
					ResponseResolvedResult.F_BUSINESS_FAIL, failedRes)
					: new ResolvedBusinessResponse(
							ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL,
							failedRes);
		}
	}

	/**
	 * Counts as valid only when the server sent a non-empty msg.
	 */
	public static class UpdateStudentInfoFailedResponse implements VerifyObject {
		public String mErrorMsg;

		@Override
		public boolean isObjectValid() {
			return !TextUtils.isEmpty(mErrorMsg);
		}
	};

	public static class UpdateStudentInfoReqParams implements UrlParamsConvert {
		//POST参数
		final static int DEFAULT = 0;
		public static final String AREACODE = "areacode";
		public static final String HIGHSCHOOLCODE = "highschoolcode";
		public static final String TOP = "top";
		public static final String SHOWCOUNT = "showcount";
		
		public String mAreacode;
		public String mHighSchoolCode;
		public int mTop = DEFAULT;
		/**
		 * Private with no setter in this class, so showcount is always sent as 1.
		 */
		private int mShowCount = 1;

		@Override
		public boolean isObjectValid() {
			// Always valid; empty codes are simply left out by doConvert.
			return true;
		}

		@Override
		public Map<String, String> doConvert() {
			Map<String, String> vaule = new HashMap<String, String>();
			// A null or empty code is omitted instead of being sent as an empty value.
			if (!TextUtils.isEmpty(mAreacode)) {
				vaule.put(AREACODE, String.valueOf(mAreacode));
			}
			if (!TextUtils.isEmpty(mHighSchoolCode)) {
				vaule.put(HIGHSCHOOLCODE, mHighSchoolCode);
			}
			// top is sent only when mTop equals DEFAULT; for example mTop = 5 puts no top key in
			// the map, while the default 0 sends "0".
			if (mTop == DEFAULT) {
				vaule.put(TOP, String.valueOf(mTop));
			}
			vaule.put(SHOWCOUNT, String.valueOf(mShowCount));
			return vaule;
		}
	};

	public static class UpdateStudentInfoSuccessResponse implements
			VerifyObject {
		public String mAreaCode;
		public String mHighSchoolCode;
		public int mClassmateNum = 0;
		public int mTownsmennum = 0;
		public static final int DEFAULT = 0;
		public List<FriendInfo> mData;

		/**
		 * Checks only the two codes; the counts and the friend list can be anything.
		 */
		@Override
		public boolean isObjectValid() {
			return !TextUtils.isEmpty(mAreaCode)
					&& !TextUtils.isEmpty(mHighSchoolCode);
		}
	};

}
