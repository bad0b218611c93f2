/*
 * Shared base for server interfaces: subclasses supply the URL, the HTTP method and the parsing of
 * the business JSON, while this class builds the request, sends it through OapHttpRequest and
 * turns the reply into a ResolvedBusinessResponse. communicate converts the URL parameters once,
 * then sends the request up to three times, refreshing the session id after each 401 reply.
 * resolveResponse parses the returned text and hands the JSON object to resolveBusinessResponse.
 */
package com.nd.rj.common.serverinterfaces;

import android.content.Context;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.nd.android.u.allCommonInterfaceImpl.AllCommonCallOtherModel;
import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.login.entity.UserInfo;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractServerInterfaceImpl
        implements ServerInterface
{
    protected static final int INVALID_VALUE = -1;
    /**
     * Total attempts allowed for one call to communicate, counting the first.
     */
    private final int TIMES = 3;
    private final int RETRY_CODE = 401;

    @Override
    public OriginalHttpResponse communicate(Context ctx, UrlParamsConvert urlParams, JsonBodyParamsConvert requestParams) {
        int returnValue;
        Map<String, String> urlParamsMap;

        if (urlParams == null)
        {
            urlParamsMap = new HashMap<String, String>();
        }
        else
        {
            if (!urlParams.isObjectValid())
            {
                throw new InvalidParameterException("Invalid parameter(urlParams)");
            }
            urlParamsMap = urlParams.doConvert();
        }
        // With TIMES = 3, a first 401 leaves times at 2 and a second at 1, each followed by a
        // session refresh and a retry; a 401 on the third attempt leaves times at 0 and that
        // response is returned. Any other status code returns at once.
        int times = TIMES;

        do{
            times--;
            StringBuilder receive = new StringBuilder();
            HttpMethod method = this.getHttpMethod();
            if (method == HttpMethod.GET)
            {
                // The URL is rebuilt, and for POST the body re-converted, on every attempt from
                // the same inputs.
                returnValue = OapHttpRequest.getInstance_2(ctx).doGet(joinUrl(urlParamsMap), receive);
            }
            else if (method == HttpMethod.POST)
            {
                returnValue = OapHttpRequest.getInstance_2(ctx)
                        .doPost(joinUrl(urlParamsMap), requestObjVerify(requestParams), receive);
            }
            else
            {
                throw new InvalidParameterException("Unsupported http method");
            }
            if (returnValue != RETRY_CODE){
                return new OriginalHttpResponse(returnValue, receive.toString());
            }
            else{
                if (times <= 0){
                    return new OriginalHttpResponse(returnValue, receive.toString());
                }
            }
            // Session expired: refresh the session id and retry
            ApplicationVariable.INSTANCE.setExpiredSid();
            String sid = AllCommonCallOtherModel.MainModel.getRelginSid();
            if (!TextUtils.isEmpty(sid)){
                UserInfo userInfo = ApplicationVariable.INSTANCE.getCurrentUserInfo();
                userInfo.setSessionId(sid);
                ApplicationVariable.INSTANCE.setCurrentUserInfo(userInfo);
            }
        }while (returnValue == RETRY_CODE);
        return null;
    }

    /**
     * Appends the parameters to requestUrl(): for {a=1, b=2} it gives url?a=1&b=2, in the map's
     * iteration order, with keys and values appended unencoded, and the trailing '&' after the
     * last pair deleted.
     */
    private String joinUrl(Map<String, String> urlParams){
        StringBuilder url = new StringBuilder(requestUrl());
        if (urlParams != null && !urlParams.isEmpty())
        {
            url.append("?");
            Set<Map.Entry<String, String>> set = urlParams.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            while (it.hasNext())
            {
                Map.Entry<String, String> entry = it.next();
                url.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            url.deleteCharAt(url.length() - 1);
        }
        return url.toString();
    }

    /**
     * A null body becomes an empty JSON object; a body that fails its own validity check throws
     * InvalidParameterException.
     */
    private JSONObject requestObjVerify(JsonBodyParamsConvert requestParams){
        JSONObject requestObj;
        if (requestParams == null)
        {
            requestObj = new JSONObject();
        }
        else
        {
            if (!requestParams.isObjectValid())
            {
                throw new InvalidParameterException("Invalid parameter(requestParams)");
            }
            requestObj = requestParams.doConvert();
        }
        return requestObj;
    }

    @Override
    public ResolvedBusinessResponse resolveResponse(OriginalHttpResponse originalResponse)
    {
        ResolvedBusinessResponse resolvedBusinessResponse;
        try
        {
            JSONObject json = new JSONObject(originalResponse.getResponseContent());
            resolvedBusinessResponse = resolveBusinessResponse(json);
        }
        catch (JSONException e)
        {
            // Text that is not a JSON object, including the empty string OriginalHttpResponse
            // keeps for a null body, yields an empty response whose isObjectValid is false.
            e.printStackTrace();
            resolvedBusinessResponse = new ResolvedBusinessResponse();
        }
        return resolvedBusinessResponse;
    }

    /**
     * -1 is the INVALID_VALUE marker; any other value counts as set.
     */
    protected static boolean isIntValueUsefully(int value) {
        return value != -1;
    }

    /**
     * False as soon as one entry is null or empty; an empty list counts as valid.
     */
    protected static boolean isStrValuesValid(List<String> strValues)
    {
        boolean isValid = true;
        for (String str : strValues)
        {
            if (TextUtils.isEmpty(str))
            {
                isValid = false;
                break;
            }
        }
        return isValid;
    }
}
