/*
 * Server call that posts a JSON body to the bindsecphone endpoint and classifies the reply.
 * communicate turns optional URL parameters into a query string, checks the body with
 * requestObjVerify, and posts both with the session id. Invalid parameters or a non-POST method
 * throw InvalidParameterException. resolveBusinessResponse treats the reply as success only when
 * its msg equals one fixed text, and wraps the msg in BindSecPhoneResponse for every outcome.
 * BindSecPhoneReqParams builds the uid, secphone and verifycode body.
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
import com.nd.rj.common.serverinterfaces.ServerInterface;
import com.nd.rj.common.serverinterfaces.UrlParamsConvert;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BindSecPhone extends AbstractServerInterfaceImpl {

    @Override
    public OriginalHttpResponse communicate(Context ctx, UrlParamsConvert urlParams, JsonBodyParamsConvert requestParams) {
        Map<String, String> urlParamsMap;
        // Null URL parameters mean none, giving the bare request URL; parameters that are present
        // but invalid are rejected before any request is made.
        if(urlParams == null) {
            urlParamsMap = new HashMap<String, String>();
        }
        else if(urlParams.isObjectValid()){
            urlParamsMap = urlParams.doConvert();
        } else {
            throw new InvalidParameterException("Invalid parameter(urlParams)");
        }
        
        StringBuilder responseStr = new StringBuilder();
        int statusCode = 0;
        ServerInterface.HttpMethod method = this.getHttpMethod();
        // getHttpMethod returns POST here, so the default branch is reached only if a subclass
        // returns another method.
        switch(method) {
        case POST:
            OapHttpRequest request = OapHttpRequest.getInstance_2(ctx);
            // Each request carries the current session id from ApplicationVariable.
            request.setSid(ApplicationVariable.INSTANCE.getSid());
            
            // doPost fills responseStr and returns the status; both go into OriginalHttpResponse
            // unparsed.
            statusCode =  request.doPost(joinUrl(urlParamsMap), requestObjVerify(requestParams), responseStr);
            break;
        default:
            throw new InvalidParameterException("Unsupported http method");
        }
        
        return new OriginalHttpResponse(statusCode, responseStr.toString());
    }
    
    /**
     * Appends each entry as key=value& and then drops the last '&'. Example: {uid=5} gives
     * requestUrl()?uid=5, while an empty or null map gives requestUrl() alone. Entries follow the
     * map's iteration order and are appended as given.
     */
    private String joinUrl(Map<String, String> urlParams) {
        StringBuilder url = new StringBuilder(requestUrl());
        if(urlParams != null &&  !urlParams.isEmpty()) {
            url.append("?");
            Set<Map.Entry<String, String>> entrys =  urlParams.entrySet();   
            Iterator<Map.Entry<String, String>> entryIt = entrys.iterator();
            while(entryIt.hasNext()) {
                Map.Entry<String, String> entry = entryIt.next();
                url.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            url.deleteCharAt(url.length()-1);
        }
        
        return url.toString();
    }
    
    /**
     * A null convert gives an empty JSON body; an invalid one throws, so the request is never
     * sent.
     */
    private JSONObject requestObjVerify(JsonBodyParamsConvert convert) {
        JSONObject jsonObject;
        if(convert == null) {
            jsonObject = new JSONObject();
        }
        else if(!convert.isObjectValid()) {
            throw new InvalidParameterException("Invalid parameter(requestParams)");
        }
        else {
            jsonObject = convert.doConvert();
        }
        
        return jsonObject;
    }

    @Override
    public ServerInterface.HttpMethod getHttpMethod() {
        return ServerInterface.HttpMethod.POST;
    }

    @Override
    public String requestUrl() {
        return "http://uap.example/ndsoap/bindsecphone";
    }

    @Override
    public ResolvedBusinessResponse resolveBusinessResponse(JSONObject jsonObject) {
        ResolvedBusinessResponse resolvedResponse;
        // Four outcomes: a msg equal to the fixed success text gives S_BUSINESS_SUCCESS, or
        // F_BUSINESS_SUCCESS_CONTENT_FAIL if the msg check fails. Any other reply gives
        // F_BUSINESS_FAIL when it carries a non-empty msg, and F_BUSINESS_FAIL_CONTENT_FAIL
        // otherwise.
        if(jsonObject.has("msg") && "发送短信验证码成功".equals(jsonObject.optString("msg"))) {
            BindSecPhoneResponse obj = new BindSecPhoneResponse();
            obj.mMsg = jsonObject.optString("msg");
            if(obj.isObjectValid()) {
                obj.mIsSuccess = obj.SUCCESS;
                resolvedResponse = new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS, obj);
            } else {
                obj.mIsSuccess = obj.FAIL;
                resolvedResponse = new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_SUCCESS_CONTENT_FAIL, obj);
            }
        } else {
            BindSecPhoneResponse obj = new BindSecPhoneResponse();
            // optString returns "" for a missing msg, which fails isObjectValid.
            obj.mMsg = jsonObject.optString("msg");
            obj.mIsSuccess = obj.FAIL;
            if(obj.isObjectValid()) {
                resolvedResponse = new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL, obj);
            } else {
                resolvedResponse = new ResolvedBusinessResponse(ResolvedBusinessResponse.ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL, obj);
            }
        }
        
        return resolvedResponse;
    }
    
    /**
     * Request body; it is valid only with a non-empty phone and code and a uid other than
     * WRONG_UID (0).
     */
    public static class BindSecPhoneReqParams implements JsonBodyParamsConvert {
        public static final String PARAMS_UID = "uid";
        public static final String PARAMS_SECPHONE = "secphone";
        public static final String PARAMS_VERIFYCODE = "verifycode";
        public static final int WRONG_UID = 0;
        public static final int TYPE_BIND_PHONE = 2;
        public static final int TYPE_CHANGE_BIND_PHONE = 3;
        
        public long mUid = WRONG_UID;
        public String mSecPhone;
        public String mVerifyCode;
        
        @Override
        public boolean isObjectValid() {
            return !TextUtils.isEmpty(mSecPhone) && !TextUtils.isEmpty(mVerifyCode) && mUid != WRONG_UID;
        }

        @Override
        public JSONObject doConvert() {
            JSONObject jsonObj = new JSONObject();
            try {
                // A JSONException is only logged, and whatever fields were put before it are
                // returned.
                jsonObj.put(PARAMS_UID, mUid);
                jsonObj.put(PARAMS_SECPHONE, mSecPhone);
                jsonObj.put(PARAMS_VERIFYCODE, mVerifyCode);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            
            return jsonObj;
        }
        
    }
    
    /**
     * Carries the server msg; mIsSuccess stays FAIL unless resolveBusinessResponse sets SUCCESS.
     */
    public static class BindSecPhoneResponse implements VerifyObject {
        
        public static final int SUCCESS = 0;
        public static final int FAIL = 1;
        
        public String mMsg;
        public int mIsSuccess = FAIL;
        
        @Override
        public boolean isObjectValid() {
            return !TextUtils.isEmpty(mMsg);
        }
    }
}
