/*
 * Server call that asks for a default picture's URL by type and unit id. communicate takes the
 * JSON from the request parameters but posts its type and unit_id as URL-encoded form fields with
 * the session id, ignoring urlParams. resolveBusinessResponse treats any reply with a url key as
 * success and wraps url and time in GetFriendPicSuccessResponse; otherwise it wraps msg in
 * GetFriendPicFailResponse. Each side is split again by whether its key field is non-empty.
 */
package com.nd.android.u.cloud.activity.welcome.com;

import android.content.Context;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.serverinterfaces.AbstractServerInterfaceImpl;
import com.nd.rj.common.serverinterfaces.JsonBodyParamsConvert;
import com.nd.rj.common.serverinterfaces.OriginalHttpResponse;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;
import com.nd.rj.common.serverinterfaces.UrlParamsConvert;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendDefaultPic extends AbstractServerInterfaceImpl {
    
    /**
     * These are the two type values that GetFriendPicRequestParams.isObjectValid accepts.
     */
    public static final String PIC_BIG = "Android_large";
    
    public static final String PIC_SMALL = "Android_small";

    @Override
    public ServerInterface.HttpMethod getHttpMethod() {
        return ServerInterface.HttpMethod.POST;
    }

    @Override
    public String requestUrl() {
        return Configuration.V2_API_SERVICE_URL + "api/guide/getpic";
    }

    @Override
    public OriginalHttpResponse communicate(Context ctx, UrlParamsConvert urlParams,
            JsonBodyParamsConvert requestParams) {
        StringBuilder response = new StringBuilder();
        int statusCode = 0;
        ServerInterface.HttpMethod method = getHttpMethod();
        // A non-POST method and null requestParams both raise the same exception;
        // requestParams.isObjectValid is not checked here.
        if (method == ServerInterface.HttpMethod.POST && requestParams != null) {
            JSONObject body = requestParams.doConvert();
            
            OapHttpRequest request = OapHttpRequest.getInstance_2(ctx);
            request.setSid(ApplicationVariable.INSTANCE.getSid());
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // doConvert leaves empty fields out and optString turns a missing key into "", so an
            // unset field is sent as an empty form value, for example unit_id=.
            params.add(new BasicNameValuePair("type", body.optString("type")));
            params.add(new BasicNameValuePair("unit_id", body.optString("unit_id")));
            
            // If the form entity can't be built, the error is only logged: statusCode stays 0 and
            // an empty body is returned.
            try {
                statusCode = request.doPost(requestUrl(), new UrlEncodedFormEntity(params), response);
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else {
            throw new InvalidParameterException("Unsupported http method");
        }
        
        return new OriginalHttpResponse(statusCode, response.toString());
    }

    @Override
    public ResolvedBusinessResponse resolveBusinessResponse(JSONObject jsonObject) {
        ResolvedBusinessResponse resolvedResponse;
        
        // Success is decided by the url key alone; time is taken if present ("" otherwise) and is
        // not checked.
        if (jsonObject.has("url")) {
            GetFriendPicSuccessResponse obj = new GetFriendPicSuccessResponse();
            obj.mPicUrl = jsonObject.optString("url");
            obj.mTime = jsonObject.optString("time");
            if (obj.isObjectValid()) {
                resolvedResponse = new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS, obj);
            }
            else {
                // A url key with an empty value lands here.
                resolvedResponse = new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_SUCCESS_CONTENT_FAIL,
                                                                obj);
            }
        }
        else {
            // Without url, the reply's msg is kept as the error; a missing msg gives "" and the
            // content-fail result.
            GetFriendPicFailResponse obj = new GetFriendPicFailResponse();
            obj.mErrorMsg = jsonObject.optString("msg");
            if (obj.isObjectValid()) {
                resolvedResponse = new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL, obj);
            }
            else {
                resolvedResponse = new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL, obj);
            }
        }

        return resolvedResponse;
    }

    public static class GetFriendPicRequestParams implements JsonBodyParamsConvert {

        public String mType;
        
        public String mUnitId;
        
        @Override
        public boolean isObjectValid() {
            // mType must be set before calling, because equals is called on it and a null value
            // throws NullPointerException. Example: mType "Android_small" with mUnitId "12"
            // passes, while an empty mUnitId fails.
            return (mType.equals(PIC_BIG) || mType.equals(PIC_SMALL)) && !TextUtils.isEmpty(mUnitId);
        }

        @Override
        public JSONObject doConvert() {
            JSONObject jsonObject = new JSONObject();
            
            try {
                // Empty fields are left out of the JSON rather than written as empty strings.
                if (!TextUtils.isEmpty(mType)) {
                    jsonObject.put("type", mType);
                }
                
                if (!TextUtils.isEmpty(mUnitId)) {
                    jsonObject.put("unit_id", mUnitId);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            
            return jsonObject;
        }
    }
    
    public static class GetFriendPicSuccessResponse implements VerifyObject {

        public String mPicUrl;
        
        public String mTime;
        
        @Override
        public boolean isObjectValid() {
            return !TextUtils.isEmpty(mPicUrl);
        }
        
    }
    
    public static class GetFriendPicFailResponse implements VerifyObject {

        public String mErrorMsg;
        
        @Override
        public boolean isObjectValid() {
            return !TextUtils.isEmpty(mErrorMsg);
        }
        
    }
    
}
