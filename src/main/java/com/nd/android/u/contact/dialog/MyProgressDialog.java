/*
 * Wraps ProgressDialog with a static show that sets the title, message and indeterminate mode,
 * shows the dialog, and returns it so the caller can dismiss it later.
 */
package com.nd.android.u.contact.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while the contact screens load.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static ProgressDialog show(Context context, String title, String msg, boolean indeterminate) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setIndeterminate(indeterminate);
		dialog.show();
		return dialog;
	}
}
