/*
 * Header agent that tags a request with a PHPUID header carrying the user id given at
 * construction, skipped when the id is not positive or the request is null.
 */
package com.nd.rj.common.login.communication;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

public class ISetHeadAgentImp implements ISetHeadAgent {
	private long uid = 0;

	public ISetHeadAgentImp(long uid_long) {
		uid = uid_long;
	}

	@Override
	public void setHttpHeader(HttpRequestBase request) {
		if (uid > 0 && request != null) {
			request.addHeader(new BasicHeader("PHPUID", String.valueOf(uid)));
		}
	}
}
