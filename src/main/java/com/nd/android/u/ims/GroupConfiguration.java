/*
 * Holds group type codes; the public-account type maps to integer value 40.
 */
package com.nd.android.u.ims;

public class GroupConfiguration {

	public enum Grouptype {
		GROUP_TYPE_PSP(40);//企业公共号

		private final int mValue;

		Grouptype(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	};

}
