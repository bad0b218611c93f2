/*
 * A login builds a JSON body, posts it with HttpURLConnection and ends in one of two outcomes.
 * Either it returns 0, with the cookie stored in mCookie and in the process-wide sLastCookie, or
 * it returns ERROR_NO_PASSPORT with a message in mErrmsg. doInit only sets mInitSuccessful, and
 * the check-code call always fails with its own message.
 */
package com.nd.rj.common.login;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the 91 passport sign-in (a sign-in service, not rebuilt), like cloud's
 * NdLogin91Platform: a login posts the account and the MD5 of its password to the passport's
 * service (ndsoap/login at uap.service.example, the stand-in server here) and keeps the login
 * cookie that it answers, which passport/cookielogin and account/bind take; a refused login keeps
 * the passport's message. It never asks for a check code.
 */
public class NdLogin91Assistant {
	/** The error of a 91 login; codes above 1000 are the passport's own. */
	public static final int ERROR_NO_PASSPORT = 10001;
	private static final String MSG_NO_PASSPORT = "91通行证登录暂不可用";
	private static final String MSG_NO_CHECKCODE = "91通行证登录不需要验证码";
	private static final String LOGIN_URL = "http://uap.service.example/ndsoap/login";

	/** The cookie of the last 91 login in this process. */
	private static String sLastCookie = "";

	private boolean mInitSuccessful;
	private String mErrmsg = "";
	private String mCookie = "";

	public NdLogin91Assistant(Context context) {
	}

	public int doInit() {
		mInitSuccessful = true;
		return 0;
	}

	public int doLogin(String account, String md5Password, String checkcode) {
		// Cleared first so that a failed login leaves getCookie empty rather than returning the
		// previous cookie.
		mCookie = "";
		try {
			JSONObject req = new JSONObject();
			req.put("account", account);
			req.put("password", md5Password);
			HttpURLConnection conn = (HttpURLConnection) new URL(LOGIN_URL).openConnection();
			// Allows 15 seconds each to connect and to read; a timeout ends as an IOException
			// below.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(req.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Error statuses (400 and up) carry their body on the error stream, so the reply's msg
			// can still be shown.
			JSONObject reply = new JSONObject(read(status < 400 ? conn.getInputStream() : conn.getErrorStream()));
			conn.disconnect();
			// Success needs both HTTP 200 and a non-empty cookie; a 200 reply without one counts
			// as a refusal.
			if (status == HttpURLConnection.HTTP_OK && reply.optString("cookie").length() > 0) {
				mCookie = reply.getString("cookie");
				// sLastCookie changes only here, so a failed login keeps the earlier cookie.
				sLastCookie = mCookie;
				mErrmsg = "";
				return 0;
			}
			// A refusal without a msg field gets the fixed message.
			mErrmsg = reply.optString("msg", MSG_NO_PASSPORT);
		} catch (IOException e) {
			mErrmsg = MSG_NO_PASSPORT;
		} catch (JSONException e) {
			mErrmsg = MSG_NO_PASSPORT;
		}
		return ERROR_NO_PASSPORT;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A null error stream reads as an empty string, which then fails JSON parsing and ends as
		// the fixed message.
		if (in == null) {
			return "";
		}
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	public int doGetCheckcode() {
		mErrmsg = MSG_NO_CHECKCODE;
		return ERROR_NO_PASSPORT;
	}

	public String getCookie() {
		return mCookie;
	}

	/** The cookie of the last 91 login in this process, "" when none succeeded. */
	public static String getLastCookie() {
		return sLastCookie;
	}

	public Drawable getDrawable() {
		return null;
	}

	public String getErrmsg() {
		return mErrmsg;
	}

	public boolean isInitSuccessful() {
		return mInitSuccessful;
	}

	public boolean isNeedInit() {
		return !mInitSuccessful;
	}
}
