/*
 * Builds an alert dialog from a title id, message text and button label ids, routing the positive
 * button to onOK and the negative one to onCancel of one listener. The listener may be set after
 * construction or stay null, in which case a button only closes the dialog.
 */
package com.nd.android.u.cloud.activity.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 引导流程中的提示对话框：一段提示，确定与取消按钮分别回调OnDlgBtnListener
 */
public class DlgGuideBase extends AlertDialog {

	public interface OnDlgBtnListener {
		void onOK();

		void onCancel();
	}

	private OnDlgBtnListener mListener;

	protected DlgGuideBase(Context context, int titleId, String message, int okId, int cancelId) {
		super(context);
		setTitle(titleId);
		setMessage(message);
		setButton(BUTTON_POSITIVE, context.getString(okId), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					mListener.onOK();
				}
			}
		});
		// A cancel id of 0 means the dialog has no negative button at all.
		if (cancelId != 0) {
			setButton(BUTTON_NEGATIVE, context.getString(cancelId), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mListener != null) {
						mListener.onCancel();
					}
				}
			});
		}
	}

	public void setOnAfterDismissListener(OnDlgBtnListener listener) {
		mListener = listener;
	}
}
