/*
 * Shows a static no-network screen: the netunreach layout with the shared header's components and
 * events, titled with the no-network warning.
 */
package com.nd.android.u.chat.ui.base;

import android.os.Bundle;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.ui.HeaderActivity;

public class NetUnReachActivity extends HeaderActivity {

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (!super._onCreate(savedInstanceState)) {
			return false;
		}

		setContentView(R.layout.netunreach);
		super.initComponent();
		setActivityTitle(getString(R.string.net_warn_no_network));
		super.initEvent();
		return true;
	}
}
