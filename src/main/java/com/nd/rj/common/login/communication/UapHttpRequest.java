/*
 * Process-wide HTTP client, created lazily through a holder class, that adds a PHPUID header with
 * the id from setUid on top of the base HttpRequest headers.
 */
package com.nd.rj.common.login.communication;

import android.content.Context;

import com.nd.rj.common.util.http.HttpRequest;
import com.nd.rj.common.util.http.IHttpRequest;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

/**
 * 带PHPUID请求头的http通讯
 */
public class UapHttpRequest extends HttpRequest {

	private long uid;

	private UapHttpRequest() {
		super(null);
	}

	public static IHttpRequest getInstance(Context ctx){
		return getInstance_2(ctx);
	}
	
	public final static UapHttpRequest getInstance_2(Context ctx) {
		// Each call replaces the inherited static mContext, because the single instance itself is
		// built with a null context.
		mContext = ctx;
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private final static UapHttpRequest INSTANCE = new UapHttpRequest();
	}

	public void setUid(long id) {
		uid = id;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setHttpHeader(HttpRequestBase request) {
		super.setHttpHeader(request);
		// An unset or non-positive uid adds no header.
		if (uid > 0) {
			request.addHeader(new BasicHeader("PHPUID", String.valueOf(uid)));
		}
	}
}
