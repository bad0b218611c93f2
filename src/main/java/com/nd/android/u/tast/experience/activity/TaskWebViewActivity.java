/*
 * Adds nothing to WebViewActivity except a public extra key, so task pages open under their own
 * activity type.
 */
package com.nd.android.u.tast.experience.activity;

import com.nd.android.u.cloud.activity.WebViewActivity;

/**
 * The web page of a task, opened from the more-experience list: the app's web view, with the
 * same extras; EXTARS_WEBVIEW_CHECK_OVERRIDEURL is the task list's own key.
 */
public class TaskWebViewActivity extends WebViewActivity {
	public static String EXTARS_WEBVIEW_CHECK_OVERRIDEURL = "extars_webview_check_overrideurl";
}
