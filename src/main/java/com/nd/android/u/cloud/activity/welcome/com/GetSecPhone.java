/*
 * Looks up the phone number bound to a user id with a GET request. The caller fills
 * GetSecPhoneReqParams.mUid. communicate appends that id to requestUrl() and returns the raw
 * status and body. resolveBusinessResponse then maps the parsed JSON to a success or fail object,
 * tagged by whether that object passes its isObjectValid check.
 */
package com.nd.android.u.cloud.activity.welcome.com;

import android.content.Context;
import android.text.TextUtils;

import com.common.ApplicationVariable;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetSecPhone extends AbstractServerInterfaceImpl
{
    @Override
    public HttpMethod getHttpMethod()
    {
        return ServerInterface.HttpMethod.GET;
    }

    @Override
    public String requestUrl()
    {
        // communicate appends the uid to this path with no separator, so the trailing slash is
        // what divides path and id.
        return "http://uap.service.example/ndsoap/getsecphone/";
    }

    @Override
    public ResolvedBusinessResponse resolveBusinessResponse(JSONObject jObj)
    {
        // Only the presence of "phone" picks the branch; for example {"phone":""} takes the
        // success branch but yields F_BUSINESS_SUCCESS_CONTENT_FAIL because the number is empty.
        if (jObj.has("phone"))
        {
            GetSecPhoneSuccessResponse response = new GetSecPhoneSuccessResponse();

            response.mPhone = jObj.optString("phone");

            return response.isObjectValid() ? new ResolvedBusinessResponse(ResponseResolvedResult.S_BUSINESS_SUCCESS,
                    response) : new ResolvedBusinessResponse(ResponseResolvedResult.F_BUSINESS_SUCCESS_CONTENT_FAIL,
                    response);
        } else
        {
            GetSecPhoneFailResponse response = new GetSecPhoneFailResponse();
            // optString gives an empty string when "msg" is absent, which makes the result
            // F_BUSINESS_FAIL_CONTENT_FAIL.
            response.mMsg = jObj.optString("msg");

            return response.isObjectValid() ? new ResolvedBusinessResponse(ResponseResolvedResult.F_BUSINESS_FAIL,
                    response) : new ResolvedBusinessResponse(ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL,
                    response);
        }
    }

    @Override
    public OriginalHttpResponse communicate(Context ctx, UrlParamsConvert requestParams, JsonBodyParamsConvert requestBodyParams)
    {
        // The status stays 0 and the body stays empty unless the GET branch runs; getHttpMethod
        // always returns GET here, so the branch is taken.
        int statusCode = 0;
        StringBuilder receiver = new StringBuilder();
        if (this.getHttpMethod() == HttpMethod.GET)
        {
            OapHttpRequest http = OapHttpRequest.getInstance_2(ctx);
            // The session id held in ApplicationVariable is attached before the request is sent.
            http.setSid(ApplicationVariable.INSTANCE.getSid());
            Map<String, String> urlParams = requestParams.doConvert();
            // With mUid left at DEFAULT, doConvert has no "uid" entry, so get returns null and
            // string concatenation appends the text "null".
            statusCode = http.doGet(requestUrl() + urlParams.get("uid"), receiver);
        }

        return new OriginalHttpResponse(statusCode, receiver.toString());
    }

    public static class GetSecPhoneSuccessResponse implements VerifyObject
    {
        public String mPhone;

        @Override
        public boolean isObjectValid()
        {
            return !TextUtils.isEmpty(mPhone);
        }
    };

    public static class GetSecPhoneFailResponse implements VerifyObject
    {
        public String mMsg;

        @Override
        public boolean isObjectValid()
        {
            return !TextUtils.isEmpty(mMsg);
        }
    };

    public static class GetSecPhoneReqParams implements UrlParamsConvert
    {
        /**
         * -1 marks an unset uid; both isObjectValid and doConvert compare against it.
         */
        public final static long DEFAULT = -1L;
        public long              mUid    = DEFAULT;

        @Override
        public boolean isObjectValid()
        {
            return mUid != DEFAULT;
        }

        @Override
        public Map<String, String> doConvert()
        {
            Map<String, String> vaule = new HashMap<String, String>();

            // For example mUid = 42 gives {"uid":"42"}, while an unset uid gives an empty map.
            if (mUid != DEFAULT)
            {
                vaule.put("uid", String.valueOf(mUid));
            }
            return vaule;
        }
    };
}
