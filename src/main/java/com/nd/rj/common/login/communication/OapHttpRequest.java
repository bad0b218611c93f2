/*
 * Lazily created shared HTTP client for OAP calls that extends the base HttpRequest header setup.
 * After the base headers it adds a UID header from setOapId and a CLOUDID header when
 * Configuration.CLOUNDID is non-empty. An optional ISetHeadAgent then adds its headers last.
 */
package com.nd.rj.common.login.communication;

import android.content.Context;
import android.text.TextUtils;

import com.nd.android.u.Configuration;
import com.nd.rj.common.util.http.HttpRequest;
import com.nd.rj.common.util.http.IHttpRequest;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

/**
 * 用于登陆oap时的http通讯
 */
public class OapHttpRequest extends HttpRequest {

	private ISetHeadAgent agent;
	private String oap_id;
	private static OapHttpRequest mHttp;

	protected OapHttpRequest(Context context) {
		super(context);
		TAG = "OapHttpRequest";
	}

	public static IHttpRequest getInstance(Context ctx){
		return getInstance_2(ctx);
	}
	
	/**
	 * The same instance is returned every time, so the context from the first call is the one kept
	 * and later contexts are ignored.
	 */
	public static OapHttpRequest getInstance_2(Context ctx) {
		if (mHttp == null) {
			mHttp = new OapHttpRequest(ctx);
		}
		return mHttp;
	}

	public void setOapId(String oap_id) {
		this.oap_id = oap_id;
	}

	@Override
	public void setAgent(ISetHeadAgent agent_ob) {
		agent = agent_ob;
	}

	@Override
	public void setHttpHeader(HttpRequestBase request) {
		super.setHttpHeader(request);
		if (!TextUtils.isEmpty(oap_id)) {
			request.addHeader(new BasicHeader("UID", String.valueOf(oap_id)));
		}
		if (!TextUtils.isEmpty(Configuration.CLOUNDID)) {
			request.addHeader(new BasicHeader("CLOUDID", Configuration.CLOUNDID));
		}
		if (agent != null) {
			agent.setHttpHeader(request);
		}
	}

}
