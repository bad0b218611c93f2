/*
 * Shows only a text view with the registration-unavailable message, built in code without a
 * layout; there is no form and nothing is returned to the caller.
 */
package com.nd.android.u.cloud.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.nd.android.u.oap.xy.R;

/**
 * Stand-in for the 91 passport platform's registration screen (a sign-in service, not rebuilt):
 * it only says that registering a 91 account is not available.
 */
public class NdCommonRegist extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(R.string.nd_regist_unavailable);
		setContentView(tv);
	}
}
