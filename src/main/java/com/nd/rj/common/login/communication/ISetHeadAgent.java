/*
 * Callback contract for adding extra headers to an outgoing Apache HTTP request.
 */
package com.nd.rj.common.login.communication;

import org.apache.http.client.methods.HttpRequestBase;

public interface ISetHeadAgent  {

	public abstract void setHttpHeader(HttpRequestBase request);
}
