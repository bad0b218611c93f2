/*
 * Stores one sign-in date string under the key signdate in a private preferences file of the same
 * name and reads it back; getDate returns null until saveDate has been called once.
 */
package com.nd.android.u.tast.experience.calendar;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveDate {
	public String getDate(Context context) {
		SharedPreferences localSP = context.getSharedPreferences("signdate",
				Context.MODE_PRIVATE);
		return localSP.getString("signdate", null);
	}

	public void saveDate(Context context, String signDay) {
		
		SharedPreferences spl = context.getSharedPreferences(
				"signdate", Context.MODE_PRIVATE);
		SharedPreferences.Editor shareDate = spl.edit();
		shareDate.putString("signdate", signDay);
		// commit writes synchronously, so the value is persisted before this method returns.
		shareDate.commit();
		
	}
}
