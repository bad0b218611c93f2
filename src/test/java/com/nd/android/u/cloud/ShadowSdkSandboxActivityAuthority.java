/*
 * Makes Robolectric's shadow of the platform's SdkSandboxActivityAuthority report every intent as
 * a non-sandbox intent, so launching the main frame's tab activities never reaches the unanswered
 * package-manager query; StartJoinsTest installs it through its Config shadows.
 */
package com.nd.android.u.cloud;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shadow for the ActivityGroup of the main frame: LocalActivityManager launches the tab
 * activities through ActivityThread.performLaunchActivity, which asks the system package manager
 * for the SDK-sandbox package, a call Robolectric's package manager does not answer. No activity of
 * this app is an SDK-sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
