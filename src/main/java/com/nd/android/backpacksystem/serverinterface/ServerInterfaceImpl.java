/*
 * Supplies the shared send and parse steps for the backpack commands, while subclasses pick the
 * HTTP method, path, query map and body. communicate sends the request through OapHttpRequest and
 * retries after a 401. Along the way joinUrl adds sid and cuid, and requestObjVerify makes sure a
 * POST has a body. The resulting RequestResult is then passed to resolveResponse, which hands a
 * 200 body to resolveSuccessResponse.
 */
package com.nd.android.backpacksystem.serverinterface;

import android.content.Context;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.android.u.allCommonInterfaceImpl.AllCommonCallOtherModel;
import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * No3.
 *
 * ServerInterfaceImpl实现与服务器交互的方法与错误处理.
 * 
 * 主要代表网络连接错误(http).
 **********************************************************/

/**
 * The Class ServerInterfaceImpl.
 */
public abstract class ServerInterfaceImpl implements ServerInterface {
    
    /** The Constant INVALID_VALUE. */
    public static final int INVALID_VALUE = -1;
    
    /*
     * @see com.nd.android.backpacksystem.serverinterface.ServerInterface#
     * communicate(android.content.Context, java.lang.Object, java.lang.Object)
     */
    public RequestResult communicate(Context ctx, Object requestUrlParams, Object requestParams) {
        StringBuilder receive = new StringBuilder();
        // Up to three attempts in all. Only a 401 reply causes another one, so any other code ends
        // the loop after the first try.
        int retryTimes = 3;
        int retCode = 404;
        do {
            int retCode2 = 404;
            // The query map and URL are rebuilt on every attempt, so sid and cuid are read again
            // from ApplicationVariable after a refresh.
            Map<String, String> urlParams = requestUrlParams(requestUrlParams);
            HttpMethod method = getHttpMethod();
            if (method.equals(HttpMethod.GET)) {
                retCode2 = OapHttpRequest.getInstance_2(ctx).doGet(joinUrl(urlParams), receive);
            } else if (method.equals(HttpMethod.POST)) {
                retCode2 = OapHttpRequest.getInstance_2(ctx).doPost(joinUrl(urlParams), requestObjVerify(requestParams), receive);
            }
            retCode = retCode2;
            retryTimes--;
            // 如果为401并且剩余重试次数>0,将尝试拉取新的sid
            if (retCode == HttpStatus.SC_UNAUTHORIZED && retryTimes > 0) {
                // On a 401 with attempts left, a new session id is fetched and stored on the
                // current user. An empty one leaves the user unchanged, and the next attempt is
                // still sent.
                String newSid = AllCommonCallOtherModel.MainModel.getRelginSid();
                if (!TextUtils.isEmpty(newSid)) {
                    UserInfo userInfo = ApplicationVariable.INSTANCE.getCurrentUserInfo();
                    userInfo.setSessionId(newSid);
                    ApplicationVariable.INSTANCE.setCurrentUserInfo(userInfo);
                }
            }
        } while (retCode == HttpStatus.SC_UNAUTHORIZED && retryTimes > 0);
        
        // Carries the last attempt's status code; e.g. three 401 replies in a row end with retCode
        // 401.
        return new RequestResult(retCode, receive.toString());
    }
    
    /**
     * Join url.
     * 
     * @param urlParams
     *            the url params
     * @return the string
     */
    private String joinUrl(Map<String, String> urlParams) {
        // A null query map yields an empty URL rather than the server address.
        if (null == urlParams) {
            return "";
        }
        urlParams.put("sid", ApplicationVariable.INSTANCE.getSid());
        urlParams.put("cuid", String.valueOf(ApplicationVariable.INSTANCE.getOapUid()));
        StringBuilder builder = new StringBuilder(Configuration.getFlowerServerUrl());
        builder.append(requestStr());
        if (null != urlParams && !urlParams.isEmpty()) {
            builder.append("?");
            Set<Map.Entry<String, String>> sets = urlParams.entrySet();
            for (Iterator<Map.Entry<String, String>> iterator = sets.iterator(); iterator.hasNext();) {
                Map.Entry<String, String> item = iterator.next();
                builder.append(item.getKey()).append("=").append(item.getValue())
                        .append("&");
            }
            // Drops the trailing '&'. Because sid and cuid were just added, the map always has
            // entries, so the URL always has a query, e.g. base +
            // itemc/recvlist?start=0&count=20&sid=…&cuid=… in HashMap order.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
    
    /**
     * Request obj verify.
     * 
     * @param requestParams
     *            the request o
     * @return the jSON object
     */
    private JSONObject requestObjVerify(Object requestParams) {
        JSONObject jsonObj = null;
        // Falls back to an empty JSON object when no params are given or requestObj returns null,
        // so doPost always receives a body.
        if (null != requestParams && null != (jsonObj = requestObj(requestParams))) {
        } else {
            jsonObj = new JSONObject();
        }
        return jsonObj;
    }
    
    /*
     * @see com.nd.android.backpacksystem.serverinterface.ServerInterface#
     * requestObj(java.lang.Object)
     */
    public JSONObject requestObj(Object requestParams) {
        // Commands that send no body inherit this null, which requestObjVerify turns into {}.
        return null;
    }

    /*
     * @see com.nd.android.backpacksystem.serverinterface.ServerInterface#
     * resolveResponse
     * (com.nd.android.backpacksystem.serverinterface.RequestResult)
     */
    public ResolvedResponse resolveResponse(RequestResult serverResponse) {
        try {
            // The body is parsed before the status is checked, so a non-JSON body fails even on
            // 200.
            JSONObject response = new JSONObject(serverResponse.getRetResponse());
            if (serverResponse.getRetCode() == HttpStatus.SC_OK) {   // 成功的请求
                return new ResolvedResponse(true, resolveSuccessResponse(response));
            }
            // Non-200 replies become a failure holding the server's msg text. A missing msg throws
            // and falls through to the empty result.
            return new ResolvedResponse(false, response.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }   // 解析失败
        // Reached when parsing or resolveSuccessResponse throws JSONException; success is false
        // and the object is null, so isObjectValid is false.
        return new ResolvedResponse();
    }
}
