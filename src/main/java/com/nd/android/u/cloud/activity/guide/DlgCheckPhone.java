/*
 * Reminder dialog whose positive button is labelled skip and negative modify; both reach the
 * caller through the DlgGuideBase listener.
 */
package com.nd.android.u.cloud.activity.guide;

import android.content.Context;

import com.nd.android.u.oap.xy.R;

/**
 * 手机号码格式不对：确定则跳过绑定，取消则返回修改
 */
public class DlgCheckPhone extends DlgGuideBase {

	public DlgCheckPhone(Context context) {
		super(context, R.string.remind, context.getString(R.string.dlg_check_phone_msg), R.string.dlg_check_phone_skip,
				R.string.dlg_check_phone_modify);
	}
}
