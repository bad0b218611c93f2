/*
 * Holds a shared HTTP client for subclasses and passes a session ID to it when the client exists.
 */
package com.nd.android.u.contact.com.base;

import com.common.http.HttpComHandlerJsonCode;

public class NewOapSupportCom {
	
	protected HttpComHandlerJsonCode oapApi = new HttpComHandlerJsonCode(true);
	
	public final void setSid(String sid) {
		if (oapApi != null) {
			oapApi.setSid(sid);
		}
	}
	
}
