/*
 * Supplies one process-wide auto-login HTTP request object that adds weibo headers on top of those
 * set by AutoLoginHttpRequest. getInstance creates the instance lazily on the first call.
 * setHttpHeader then appends the API key, API secret, session id and, when configured, a cloud id
 * to each outgoing request.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.nd.android.u.Configuration;
import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.util.http.IHttpRequest;
import com.nd.weibo.GlobalSetting;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

public class AutoWeiboLoginHttpRequest extends AutoLoginHttpRequest{

    private static IHttpRequest _autoWeiboInstance = null;

    private AutoWeiboLoginHttpRequest(Context context , int appid, int type) {
        super(context, appid, type);
    }
    public static IHttpRequest getInstance(Context context , int appid, int type){
        // Only the first call's context, appid and type are used; later calls return the cached
        // instance and ignore their arguments.
        if(_autoWeiboInstance == null){
            _autoWeiboInstance = new AutoWeiboLoginHttpRequest(context ,appid, type);
        }
        return _autoWeiboInstance;
    }

    @Override
    public void setHttpHeader(HttpRequestBase mHttpRequest) {
        // The base headers are added first, so the weibo headers come after them on the request.
        super.setHttpHeader(mHttpRequest);
        mHttpRequest.addHeader(new BasicHeader("WEIBO-API-KEY", Configuration.WEIBO_APP_KEY));
        mHttpRequest.addHeader(new BasicHeader("WEIBO-API-SECRET", Configuration.WEIBO_APP_SECRET));
        mHttpRequest.addHeader(new BasicHeader("UAP-SID", GlobalSetting.getSid(mContext))); // that's sid
        // The CLOUD-ID header is left out entirely when the configured value is null or empty.
        if(!TextUtils.isEmpty(Configuration.CLOUNDID))
            mHttpRequest.addHeader(new BasicHeader("CLOUD-ID", Configuration.CLOUNDID));
    }

}
