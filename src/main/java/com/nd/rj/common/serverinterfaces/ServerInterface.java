package com.nd.rj.common.serverinterfaces;

import android.content.Context;

import org.json.JSONObject;

/**
 * Contract for one server endpoint: its URL, its method, sending, and parsing of the reply.
 */
public interface ServerInterface
{
    enum HttpMethod
    {
        GET, POST
    }

    /**
     * 返回接口的请求URL.
     */
    String requestUrl();

    /**
     * 返回访问此接口的HTTP 方法.
     */
    HttpMethod getHttpMethod();

    /**
     * 通信接口，由子类统一实现.
     * 
     * @param ctx 上下文
     * @param urlParams 请求URL中的参数
     * @param requestParams 表单参数
     * @return 原始HTTP响应
     */
    OriginalHttpResponse communicate(Context ctx, UrlParamsConvert urlParams,
            JsonBodyParamsConvert requestParams);

    /**
     * 对请求结果进行解析.
     * 
     * @param originalResponse http响应
     * @return 解析结果
     */
    ResolvedBusinessResponse resolveResponse(OriginalHttpResponse originalResponse);

    /**
     * 由子类实现的响应解析接口.
     * 
     * @param obj responseJson
     * @return 解析结果
     */
    ResolvedBusinessResponse resolveBusinessResponse(JSONObject obj);
}
