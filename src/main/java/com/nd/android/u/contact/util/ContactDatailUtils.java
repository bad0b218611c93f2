/*
 * Static helpers that turn user input and numeric type codes into an array index or display text
 * taken from string resources.
 */
package com.nd.android.u.contact.util;

import com.common.ApplicationVariable;
import com.nd.android.u.contact.R;

public final class ContactDatailUtils {
	private ContactDatailUtils(){};
	
	public static int getPosition(String str, String[] strArr) {
		if (str == null || strArr == null) {
			return 0;
		}
		for (int i = 0; i < strArr.length; i++) {
			// Only the search string is trimmed, not the array entries; no match and null input
			// both return 0, the same as a match in the first slot.
			if (str.trim().equals(strArr[i])) {
				return i;
			}
		}
		return 0;
	}
	
	public static String getUintTypeNameFormType(int unittype) {
		// Only type 1 maps to the school label; every other value falls back to the normal unit
		// label.
		if(unittype == 1){
			return ApplicationVariable.INSTANCE.applicationContext.getString(R.string.school);
		}else{
			return ApplicationVariable.INSTANCE.applicationContext.getString(R.string.normal_unit);
		}
	}
	
	public static String getNameFormType(int postype) {
		String postion = "";
		switch (postype) {
			case 0:
			case 1:
				// Types 0 and 1 share the staff label, and each label gets four leading spaces;
				// unknown types give an empty string with no padding.
				postion = "    " + ApplicationVariable.INSTANCE.applicationContext.getString(R.string.receive_staff);
				break;
			case 2:
				postion = "    " + ApplicationVariable.INSTANCE.applicationContext.getString(R.string.student).trim();
				break;
			case 3:
				postion = "    " + ApplicationVariable.INSTANCE.applicationContext.getString(R.string.parent).trim();
				break;
			default:
				break;
		}
		return postion;
	}
}
