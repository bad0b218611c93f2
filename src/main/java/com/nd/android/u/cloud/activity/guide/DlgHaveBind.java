/*
 * Reminder dialog whose message is formatted with the given account; its two buttons reach the
 * caller through the DlgGuideBase listener.
 */
package com.nd.android.u.cloud.activity.guide;

import android.content.Context;

import com.nd.android.u.oap.xy.R;

/**
 * 身份已绑定帐号：确定用该帐号登录，取消则申诉
 */
public class DlgHaveBind extends DlgGuideBase {

	public DlgHaveBind(Context context, String account) {
		super(context, R.string.remind, context.getString(R.string.dlg_have_bind_msg, account), R.string.dlg_have_bind_login,
				R.string.dlg_have_bind_appeal);
	}
}
