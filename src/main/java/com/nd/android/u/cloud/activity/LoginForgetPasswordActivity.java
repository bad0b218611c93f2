/*
 * Opens the web view on the page named by the caller's "url" extra, copied into the key the web
 * view screen reads before its creation runs.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;

/**
 * 找回密码的网页：打开extra "url"给出的页面
 */
public class LoginForgetPasswordActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(EXTARS_WEBVIEW_URL, getIntent().getStringExtra("url"));
		super.onCreate(savedInstanceState);
	}
}
