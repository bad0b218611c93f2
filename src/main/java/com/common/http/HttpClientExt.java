/*
 * Tightens each request before it runs: 20 s to connect, 60 s per read, gzip and deflate accepted,
 * and the inherited sid sent as both OAPSID and PHPSESSID cookie headers.
 */
package com.common.http;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientExt extends HttpClient {

	@Override
	protected void setupHTTPConnectionParams(HttpUriRequest method) {

		HttpConnectionParams.setConnectionTimeout(method.getParams(), 20000);

		HttpConnectionParams.setSoTimeout(method.getParams(), 60000);

		method.addHeader("Accept-Encoding", "gzip, deflate");
		method.addHeader(new BasicHeader("COOKIE", "OAPSID="+sid));
		method.addHeader(new BasicHeader("COOKIE", "PHPSESSID="+sid));
	}
}
