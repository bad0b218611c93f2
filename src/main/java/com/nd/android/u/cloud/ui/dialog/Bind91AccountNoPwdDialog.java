/*
 * Preset dialog builder telling the user the bound account has no password yet; the OK button has
 * no listener and only dismisses. Callers still call show().
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.nd.android.u.oap.xy.R;

/**
 * 绑定的91帐号还没有设置密码时的提示
 */
public class Bind91AccountNoPwdDialog extends AlertDialog.Builder {

	public Bind91AccountNoPwdDialog(Context context) {
		super(context);
		setTitle(R.string.remind);
		setMessage(R.string.bind_91account_no_pwd);
		setPositiveButton(R.string.ok, null);
	}
}
