package com.nd.android.backpacksystem.serverinterface;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * No2.
 * 
 * ServerInterface构成与服务器交互所需要的所有要素.
 **********************************************************/

/**
 * The Interface ServerInterface.
 */
public interface ServerInterface {
    
    /**
     * 以下部分封装为与服务器端截交互，主要包括请求与响应处理.
     *
     * The Enum HttpMethod.
     */
    public enum HttpMethod {
        
        /** The GET. */
        GET,
        
        /** The POST. */
        POST
    }

    /**********************************************************
     * 发送到服务器部分.
     **********************************************************/
    
    /**
     * Gets the http method.
     * 
     * @return the http method
     */
    HttpMethod getHttpMethod();
    
    /**
     * Request str.
     * 
     * @return the string
     */
    String requestStr();
    
    /**
     * Request url params.
     * 
     * @param objParams
     *            the obj params
     * @return the map
     */
    Map<String, String> requestUrlParams(Object objParams);

    /**
     * Request obj.
     * 
     * @param requestParams
     *            the request o
     * @return the jSON object
     */
    JSONObject requestObj(Object requestParams);
    
    /**
     * Communicate.
     * 
     * @param ctx
     *            the ctx
     * @param requestUrlParams
     *            the request url params
     * @param requestParams
     *            the request params
     * @return the request result
     */
    RequestResult communicate(Context ctx, Object requestUrlParams, Object requestParams);
    
    /**********************************************************
     * 服务器响应处理部分.
     **********************************************************/

    /**
     * Resolve response.
     * 
     * @param serverResponse
     *            the server response
     * @return the resolved response
     */
    ResolvedResponse resolveResponse(RequestResult serverResponse);
    
    /**
     * Resolve success response.
     * 
     * @param jsonResponse
     *            the json response
     * @return the object
     * @throws JSONException
     *             the jSON exception
     */
    Object resolveSuccessResponse(JSONObject jsonResponse) throws JSONException;
}
