/*
 * Turns caller data into the JSON body sent with a POST.
 */
package com.nd.rj.common.serverinterfaces;

import com.nd.rj.common.interfaces.VerifyObject;

import org.json.JSONObject;

public interface JsonBodyParamsConvert
        extends VerifyObject
{
    public JSONObject doConvert();
}
