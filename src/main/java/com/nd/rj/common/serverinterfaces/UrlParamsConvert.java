/*
 * Turns caller data into the name-value pairs appended to a request URL.
 */
package com.nd.rj.common.serverinterfaces;

import com.nd.rj.common.interfaces.VerifyObject;

import java.util.Map;

public interface UrlParamsConvert
        extends VerifyObject
{
  public Map<String, String> doConvert();
}
