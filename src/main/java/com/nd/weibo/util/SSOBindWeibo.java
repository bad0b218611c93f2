/*
 * Runs Sina Weibo single sign-on and collects the resulting token, uid, expiry, nickname and
 * avatar URL into fields exposed by getters. beginSSOBind starts the SDK's SsoHandler on the given
 * context, which must be an Activity. The hosting Activity must pass its activity results through
 * myOnActivityResult so the handler can deliver them to AuthDialogListener. Progress reaches the
 * caller only as empty Handler messages: 0 once a token is obtained, 1 once the profile is loaded,
 * -1 on any failure and -2 on cancel.
 */
package com.nd.weibo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.nd.android.u.Configuration;
import com.nd.android.u.utils.Log;
import com.nd.weibo.buss.sina.manager.LocalSinaSDK;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博SSO登陆绑定
 */
public class SSOBindWeibo {
	private static final String TAG = "FirstLoginOptionData";
	private Context m_context;
	private Handler m_handler;
	/**
	 * Static, so the last token obtained is reachable without an instance; each successful
	 * onComplete replaces it.
	 */
	public static Oauth2AccessToken m_accessToken;
	private String m_strWeiboToken;  //获取到的授权token
	private String m_strRefreshToken;  //获取到的授权刷新token
	private String m_strWeiboUID;  //微博用户身份的uid
	/**
	 * Raw expires_in string as received; Oauth2AccessToken turns it into the absolute
	 * m_lExpireTime.
	 */
	private String m_strExpireIn;
	private long m_lExpireTime;
	private String m_strNickName;
	private String m_strAvatarUrl;
	private com.weibo.sdk.android.sso.SsoHandler mSsoHandler;
	private final String AUTH_RIDRECT_URL = "http://www.sina.com";
	/**
	 * Permissions requested at authorization, as a comma-separated list.
	 */
	private static final String SCOPE = "friendships_groups_read,friendships_groups_write";
	
	public SSOBindWeibo(Context context, Handler handler)
	{
		m_context = context;
		m_handler = handler;
	}
	
	public String getWeiboToken()
	{
		return m_strWeiboToken;
	}
	
	public String getRefreshToken()
	{
		return m_strRefreshToken;
	}
	
	public String getWeiboUID()
	{
		return m_strWeiboUID;
	}
	
	public long getExpireTime()
	{
		return m_lExpireTime;
	}
	
	public String getAvatarUrl()
	{
		return m_strAvatarUrl;
	}
	
	public String getNickName()
	{
		return m_strNickName;
	}
	
	public void beginSSOBind()
	{
		try {
			Weibo weibo = Weibo.getInstance(Configuration.WEIBO_SINA_API_KEY, AUTH_RIDRECT_URL,SCOPE);
			// A non-Activity context makes this cast throw; the catch below only prints it, so the
			// handler receives no message in that case.
			mSsoHandler = new com.weibo.sdk.android.sso.SsoHandler((Activity)m_context, weibo);
			mSsoHandler.authorize(new AuthDialogListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void myOnActivityResult(int requestCode, int resultCode, Intent data)
	{
		// If beginSSOBind never created the handler, the result is ignored.
		if (mSsoHandler != null)
		{
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	// 授权回调接口，集成微博SDK放回授权结果。
	class AuthDialogListener implements WeiboAuthListener {
		
		/**
		 * 从返回的Bundle中获取各个参数
		 */
		private void getValuesByBundle(Bundle values)
		{
			// Keys are read straight from the SDK bundle; a missing key leaves null, which the
			// emptiness check in onComplete turns into -1.
			m_strWeiboToken = values.getString("access_token");
			m_strExpireIn = values.getString("expires_in");
			m_strWeiboUID = values.getString("uid");
			m_strRefreshToken = values.getString("refresh_token");
		}
		
		@Override
		public void onComplete(Bundle values) {
			String code = values.getString("code");
			StringBuilder sb = new StringBuilder();
			// LocalSinaSDK exchanges the code and writes its JSON reply into sb, so an empty sb
			// means the exchange failed; this path does not set the refresh token.
			if (!TextUtils.isEmpty(code))//先通过code获取token相关信息
			{
				LocalSinaSDK.getTokenByCode(m_context, code, sb);
				if (sb.length() == 0)
				{
					m_handler.sendEmptyMessage(-1);
					return;
				}
				try {
					JSONObject jo = new JSONObject(sb.toString());
					if (!jo.has("access_token") || !jo.has("expires_in") || !jo.has("uid"))
					{
						m_handler.sendEmptyMessage(-1);
						return;
					}
					
					m_strWeiboToken = jo.getString("access_token");
					m_strWeiboUID = jo.getString("uid");
					m_strExpireIn = jo.getString("expires_in");
				} catch (JSONException e) {
					e.printStackTrace();
					m_handler.sendEmptyMessage(-1);
					return;
				}
			}
			else//由SDK直接获取所需信息
			{
				getValuesByBundle(values);
			}
			
			// Both paths meet here, and token, expiry and uid are all required before going on.
			if (TextUtils.isEmpty(m_strWeiboToken) || TextUtils.isEmpty(m_strExpireIn) || TextUtils.isEmpty(m_strWeiboUID))
			{
				m_handler.sendEmptyMessage(-1);
				return;
			}
			// 0 is sent before the profile lookup, so the handler sees 0 and then 1 or -1; if the
			// session is not valid, nothing further is sent.
			m_handler.sendEmptyMessage(0);
			m_accessToken = new Oauth2AccessToken(m_strWeiboToken, m_strExpireIn);
			if (m_accessToken.isSessionValid())
			{
				m_lExpireTime = m_accessToken.getExpiresTime();
				//获取用户基本信息
				UsersAPI userApi = new UsersAPI(m_accessToken);
				// The profile lookup is asynchronous; its listener fills nickname and avatar URL
				// and reports through the same handler.
				userApi.show(Long.parseLong(m_strWeiboUID), new RequestListener()
				{
					@Override
					public void onIOException(IOException e) 
					{
						m_handler.sendEmptyMessage(-1);
					}
					
					@Override
					public void onError(WeiboException e) 
					{
						m_handler.sendEmptyMessage(-1);
					}
					
					@Override
					public void onComplete(String response)
					{
						try 
						{
							JSONObject json = new JSONObject(response);
							// Both keys must be present; a missing one throws JSONException and
							// yields -1 even though the token fields are already set.
							m_strNickName = json.getString("screen_name");
							m_strAvatarUrl = json.getString("profile_image_url");
							m_handler.sendEmptyMessage(1);
						}
						catch (JSONException e)
						{
							Log.i(TAG,"解析JSON出错");
							m_handler.sendEmptyMessage(-1);
						}
					}

					@Override
					public void onComplete4binary(
							ByteArrayOutputStream responseOS) {
					}
				});
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			m_handler.sendEmptyMessage(-1);
		}

		@Override
		public void onCancel() {
			// -2 lets the caller tell a user cancel apart from a failure.
			m_handler.sendEmptyMessage(-2);

		}

		@Override
		public void onWeiboException(WeiboException e) {
			m_handler.sendEmptyMessage(-1);
		}
	}
	
}
