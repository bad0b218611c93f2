/*
 * Fills DlgGuideBase with the reminder title, message and two button labels; the listener decides
 * what each button does.
 */
package com.nd.android.u.cloud.activity.guide;

import android.content.Context;

import com.nd.android.u.oap.xy.R;

/**
 * 身份信息核对不通过：确定后进入人工审核
 */
public class DlgCheckInfo extends DlgGuideBase {

	public DlgCheckInfo(Context context) {
		super(context, R.string.remind, context.getString(R.string.dlg_check_info_msg), R.string.dlg_check_info_ok,
				R.string.cancel);
	}
}
