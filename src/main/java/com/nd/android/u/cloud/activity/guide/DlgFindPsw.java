/*
 * Dialog titled with the forgot-password string, whose buttons call the listener's onOK or
 * onCancel through DlgGuideBase.
 */
package com.nd.android.u.cloud.activity.guide;

import android.content.Context;

import com.nd.android.u.oap.xy.R;

/**
 * 忘记密码：确定后打开找回密码的页面
 */
public class DlgFindPsw extends DlgGuideBase {

	public DlgFindPsw(Context context) {
		super(context, R.string.forget_pass_title, context.getString(R.string.dlg_find_psw_msg), R.string.dlg_find_psw_ok,
				R.string.cancel);
	}
}
