/*
 * Shows a full-screen WebView loading the url in the extra "WEB". The WebViewClient keeps link
 * clicks inside this view rather than handing them to another app. With no url the page stays
 * blank.
 */
package com.nd.rj.common.login.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page whose url the extra "WEB" holds.
 */
public class NdOpenUrl extends Activity {
	public static final String EXTRA_URL = "WEB";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
