/*
 * Stores and reads a per-user flag for new suggestion messages in the default shared preferences,
 * keyed by the current user's uid plus "-suggest".
 */
package com.nd.android.u.cloud.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.OapApplication;

public class SuggestManager {
	public static boolean hasNewSugguestMsg() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(OapApplication.getInstance());

		// Reads false until the flag has been set for this user.
		return settings.getBoolean(ApplicationVariable.INSTANCE
				.getCurrentUser().getUid() + "-" + "suggest", false);

	}
	public static void setSugguestPer(boolean bool) {
		SharedPreferences settings;
		settings = PreferenceManager
				.getDefaultSharedPreferences(OapApplication
						.getInstance().getApplicationContext());
		SharedPreferences.Editor edit = settings.edit();
		edit
				.putBoolean(ApplicationVariable.INSTANCE
						.getCurrentUser().getUid()
						+ "-" + "suggest", bool);
		edit.commit();
	}

}
