package com.nd.android.backpacksystem.serverinterface;

import com.nd.rj.common.interfaces.VerifyObject;

/**********************************************************
 * No1.
 *
 * RequestResult描述与HTTP请求返回结果.
 * 数据成员retCode为HTTP返回值,小于0时对象无效(成功为200).
 * 数据成员retResponse为服务器响应消息.
 **********************************************************/

/**
 * The Class RequestResult.
 */
public class RequestResult implements VerifyObject {
    
    /** The m ret code. */
    private final int mRetCode;
    
    /** The m ret response. */
    private final String mRetResponse;
    
    /**
     * Instantiates a new request result.
     * 
     * @param retCode
     *            the ret code
     * @param retResponse
     *            the ret response
     */
    public RequestResult(int retCode, String retResponse) {
        // A negative code marks the result as invalid, and a successful request carries 200.
        mRetCode = retCode;
        mRetResponse = retResponse;
    }
    
    /**
     * Gets the ret code.
     * 
     * @return the ret code
     */
    public int getRetCode() {
        return mRetCode;
    }
    
    /**
     * Gets the ret response.
     * 
     * @return the ret response
     */
    public String getRetResponse() {
        return mRetResponse;
    }
    
    /*
     * @see
     * com.nd.android.backpacksystem.data.VerifyObject#isObjectValid()
     */
    public boolean isObjectValid() {
        // Zero counts as valid here; only negative codes mark an object as unusable.
        return mRetCode >= 0;
    }
}
