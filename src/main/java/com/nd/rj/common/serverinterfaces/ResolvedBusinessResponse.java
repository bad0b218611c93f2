/*
 * Pairs the outcome of parsing a business reply with the parsed object. The no-argument form
 * leaves both null and is what AbstractServerInterfaceImpl returns for unparsable text.
 */
package com.nd.rj.common.serverinterfaces;

import com.nd.rj.common.interfaces.VerifyObject;

public class ResolvedBusinessResponse
        implements VerifyObject
{
    private final ResponseResolvedResult mResolvedResult;

    private final VerifyObject mResolvedBusinessObj;

    public ResolvedBusinessResponse()
    {
        mResolvedResult = null;
        mResolvedBusinessObj = null;
    }

    public ResolvedBusinessResponse(ResponseResolvedResult resolvedResult,
            VerifyObject resolvedBusinessObj)
    {
        mResolvedResult = resolvedResult;
        mResolvedBusinessObj = resolvedBusinessObj;
    }

    public ResponseResolvedResult getResolvedResult()
    {
        return mResolvedResult;
    }

    public VerifyObject getBusinessResponseObj()
    {
        return mResolvedBusinessObj;
    }

    /**
     * Valid only when both parts are present and the business object passes its own check.
     */
    @Override
    public boolean isObjectValid()
    {
        boolean isValid = false;

        if ((mResolvedResult != null) && (mResolvedBusinessObj != null))
        {
            isValid = mResolvedBusinessObj.isObjectValid();
        }
        return isValid;
    }

    /**
     * ResolvedHttpResponse counts only S_BUSINESS_SUCCESS as success; the other three values all
     * fail.
     */
    public enum ResponseResolvedResult
    {
        S_BUSINESS_SUCCESS, F_BUSINESS_FAIL, F_BUSINESS_SUCCESS_CONTENT_FAIL, F_BUSINESS_FAIL_CONTENT_FAIL
    }
}
