/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (com.flurry.android), the old API that the app
 * calls. An analytics service is not rebuilt: this plain stand-in sends nothing anywhere; it only writes
 * each event to the device log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Analytics sessions and events: events go to the device log, nothing is reported. */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * Starts no session, unlike the Flurry SDK, which opens one reported under the API key.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void setReportLocation(boolean report) {
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event " + eventId + " " + parameters);
	}
}
