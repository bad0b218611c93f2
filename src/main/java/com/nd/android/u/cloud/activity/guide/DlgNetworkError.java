/*
 * Single-button reminder: passing 0 as the cancel id leaves out the negative button.
 */
package com.nd.android.u.cloud.activity.guide;

import android.content.Context;

import com.nd.android.u.oap.xy.R;

/**
 * 网络不可用的提示
 */
public class DlgNetworkError extends DlgGuideBase {

	public DlgNetworkError(Context context) {
		super(context, R.string.remind, context.getString(R.string.dlg_network_error_msg), R.string.dlg_network_error_ok, 0);
	}
}
