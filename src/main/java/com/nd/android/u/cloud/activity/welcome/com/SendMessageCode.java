/*
 * Asks the server to send an SMS verification code to a phone number by POST.
 * SendMessageCodeReqParams builds the JSON body from the phone and type, and the inherited
 * communicate sends it. resolveBusinessResponse sorts the reply by its "msg" text into one of four
 * result codes and also records the outcome in mIsSuccess.
 */
package com.nd.android.u.cloud.activity.welcome.com;

import android.text.TextUtils;

import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.rj.common.serverinterfaces.AbstractServerInterfaceImpl;
import com.nd.rj.common.serverinterfaces.JsonBodyParamsConvert;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse.ResponseResolvedResult;
import com.nd.rj.common.serverinterfaces.ServerInterface;
import com.nd.rj.common.serverinterfaces.ServerInterface.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageCode extends AbstractServerInterfaceImpl
{
    @Override
    public HttpMethod getHttpMethod()
    {
        return ServerInterface.HttpMethod.POST;
    }

    @Override
    public String requestUrl()
    {
        return "http://uap.service.example/ndsoap/sendcode";
    }

    @Override
    public ResolvedBusinessResponse resolveBusinessResponse(JSONObject jObj)
    {
        // Success is decided only by "msg" matching this exact fixed text; any other text, or a
        // missing msg, goes to the failure branch.
        if (jObj.has("msg") && "发送短信验证码成功".equals(jObj.optString("msg")))
        {
            SendMessageCodeResponse response = new SendMessageCodeResponse();
            response.mMsg = jObj.optString("msg");
            if (response.isObjectValid())
            {
                response.mIsSuccess = SendMessageCodeResponse.SUCCESS;
                return new ResolvedBusinessResponse(ResponseResolvedResult.S_BUSINESS_SUCCESS, response);
            } else
            {
                response.mIsSuccess = SendMessageCodeResponse.FAIL;
                return new ResolvedBusinessResponse(ResponseResolvedResult.F_BUSINESS_SUCCESS_CONTENT_FAIL, response);
            }
        } else
        {
            SendMessageCodeResponse response = new SendMessageCodeResponse();
            // An empty or missing msg turns the failure into F_BUSINESS_FAIL_CONTENT_FAIL instead
            // of F_BUSINESS_FAIL.
            response.mMsg = jObj.optString("msg");
            response.mIsSuccess = SendMessageCodeResponse.FAIL;
            return response.isObjectValid() ? new ResolvedBusinessResponse(ResponseResolvedResult.F_BUSINESS_FAIL,
                    response) : new ResolvedBusinessResponse(ResponseResolvedResult.F_BUSINESS_FAIL_CONTENT_FAIL,
                    response);
        }
    }

    public static class SendMessageCodeResponse implements VerifyObject
    {
        public final static int SUCCESS   = 0;
        public final static int FAIL      = 1; 
        public String           mMsg;
        /**
         * Starts as FAIL, so a response that never passes the success path reads as a failure.
         */
        public int              mIsSuccess = SendMessageCodeResponse.FAIL;

        @Override
        public boolean isObjectValid()
        {
            return !TextUtils.isEmpty(mMsg);
        }
    }

    public static class SendMessageCodeReqParams implements JsonBodyParamsConvert
    {
        public String   mPhone;
        public int      mType;
        /**
         * Only these two type values pass isObjectValid; any other mType makes the params invalid.
         */
        public final static int TYPE_BIND_PHONE=2;
        public final static int TYPE_CHANGE_BIND_PHONE=3;

        @Override
        public boolean isObjectValid()
        {
            return !TextUtils.isEmpty(mPhone)&&(mType==TYPE_BIND_PHONE||mType==TYPE_CHANGE_BIND_PHONE);
        }

        @Override
        public JSONObject doConvert()
        {
            JSONObject json = new JSONObject();
            try
            {
                // With Android's JSONObject, putting a null mPhone removes the "phone" key rather
                // than storing a null value.
                json.put("phone", mPhone);
                json.put("type", mType);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            return json;
        }
    }

}
