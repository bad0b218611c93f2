package com.nd.android.backpacksystem.serverinterface;

import com.nd.rj.common.interfaces.VerifyObject;

/**********************************************************
 * No5.
 * 
 * ResolvedResponse表达已解析的响应消息.
 **********************************************************/

/**
 * The Class ResolvedResponse.
 */
public class ResolvedResponse implements VerifyObject {
    
    /** The m success. */
    private final boolean mSuccess;
    
    /** The m resolved obj. */
    private final Object mResolvedObj;
    
    /**
     * Instantiates a new resolved response.
     */
    public ResolvedResponse() {
        // This holds the parse-failure result: not successful and without a resolved object.
        mSuccess = false;
        mResolvedObj = null;
    }
    
    /**
     * Instantiates a new resolved response.
     * 
     * @param success
     *            the success
     * @param resolvedObj
     *            the resolved obj
     */
    public ResolvedResponse(boolean success, Object resolvedObj) {
        mSuccess = success;
        mResolvedObj = resolvedObj;
    }
    
    /**
     * Checks if is success.
     * 
     * @return true, if is success
     */
    public boolean isSuccess() {
        return mSuccess;
    }
    
    /**
     * Gets the resolved obj.
     * 
     * @return the resolved obj
     */
    public Object getResolvedObj() {
        return mResolvedObj;
    }
    
    /*
     * @see
     * com.nd.android.backpacksystem.data.VerifyObject#isObjectValid()
     */
    @Override
    public boolean isObjectValid() {
        // A failed response that carries a "msg" string still counts as valid, so validity alone
        // does not mean success.
        return null == mResolvedObj ? false : true;
    }
}
