/*
 * Lets a subclass add its view and buttons just before the dialog is built, then keeps the built
 * dialog for show.
 */
package com.nd.android.u.contact.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.nd.android.u.utils.TextHelper;

/**
 * Alert dialog whose subclass fills in the content (getView) and the buttons (setListener);
 * create() builds it once and show() shows that same dialog.
 */
public abstract class MyDialog extends AlertDialog.Builder {

	private AlertDialog mDialog;

	public MyDialog(Context context, String title, String msg) {
		super(context);
		setTitle(title);
		// An empty message is left unset, so the dialog shows the title and whatever getView adds.
		if (!TextHelper.isEmpty(msg)) {
			setMessage(msg);
		}
	}

	public abstract void setListener();

	public abstract void getView();

	@Override
	public AlertDialog create() {
		getView();
		setListener();
		mDialog = super.create();
		return mDialog;
	}

	@Override
	public AlertDialog show() {
		// Reuses the dialog from an earlier create() instead of building another. Calling create()
		// directly again builds a new dialog and runs getView and setListener once more.
		if (mDialog == null) {
			create();
		}
		mDialog.show();
		return mDialog;
	}
}
