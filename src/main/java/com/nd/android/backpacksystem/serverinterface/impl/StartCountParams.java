package com.nd.android.backpacksystem.serverinterface.impl;

import static com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl.INVALID_VALUE;

import com.nd.rj.common.interfaces.VerifyObject;

import java.util.HashMap;
import java.util.Map;

/**********************************************************
 * No16.
 *
 * StartCountParams描述起始个数URL参数.
 **********************************************************/

/**
 * The Class StartCountParams.
 */
public class StartCountParams implements VerifyObject, UrlParamsConvert {
    
    /** The m start. */
    public int mStart = INVALID_VALUE;
    
    /** The m count. */
    public int mCount = INVALID_VALUE;

    /* 
     * @see com.nd.android.backpacksystem.data.VerifyObject#isObjectValid()
     */
    @Override
    public boolean isObjectValid() {
        return isStartFieldValid() && isCountFieldValid();
    }

    /**
     * Checks if is start field valid.
     * 
     * @return true, if is start field valid
     */
    private boolean isStartFieldValid() {
        // -1 means "omit start"; any value of 0 or more is sent.
        if (mStart > INVALID_VALUE || mStart == INVALID_VALUE) {
            return true;
        }
        return false;
    }

    /**
     * Checks if is count field valid.
     * 
     * @return true, if is count field valid
     */
    private boolean isCountFieldValid() {
        // Zero or negative counts other than -1 are rejected; -1 means "omit count".
        if (mCount > 0 || mCount == INVALID_VALUE) {
            return true;
        }
        return false;
    }

    /* 
     * @see com.nd.android.backpacksystem.serverinterface.impl.UrlParamsConvert#doConvert()
     */
    @Override
    public Map<String, String> doConvert() {
        // For example, start=0 and count=-1 give only {"start":"0"}.
        Map<String, String> urlArams = new HashMap<String, String>();
        if (mStart != INVALID_VALUE) {
            urlArams.put("start", String.valueOf(mStart));
        }
        if (mCount != INVALID_VALUE) {
            urlArams.put("count", String.valueOf(mCount));
        }
        return urlArams;
    }
}
