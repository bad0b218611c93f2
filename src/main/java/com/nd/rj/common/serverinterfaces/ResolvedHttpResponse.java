/*
 * Combines HTTP-level success with the parsed business reply; the no-argument form means failure
 * with no reply.
 */
package com.nd.rj.common.serverinterfaces;

import com.nd.rj.common.interfaces.VerifyObject;

public class ResolvedHttpResponse
{
    private final boolean mHttpSuccess;

    private final ResolvedBusinessResponse mBusinessResponse;

    public ResolvedHttpResponse()
    {
        mHttpSuccess = false;
        mBusinessResponse = null;
    }

    public ResolvedHttpResponse(boolean success, ResolvedBusinessResponse businessResponse)
    {
        mHttpSuccess = success;
        mBusinessResponse = businessResponse;
    }

    public boolean isHttpSuccess()
    {
        return mHttpSuccess;
    }

    /**
     * True only when HTTP succeeded, a business reply exists and its result is S_BUSINESS_SUCCESS;
     * a null result also fails.
     */
    public boolean isBusinessSuccess()
    {
        return isHttpSuccess()
                && (mBusinessResponse != null)
                && (mBusinessResponse.getResolvedResult() == ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS);
    }

    /**
     * Null when there is no business reply, as well as when the reply holds no object.
     */
    public VerifyObject getBusinessResponseObj()
    {
        return (mBusinessResponse == null) ? null : mBusinessResponse.getBusinessResponseObj();
    }
}
