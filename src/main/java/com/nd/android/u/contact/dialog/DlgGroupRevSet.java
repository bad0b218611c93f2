/*
 * Builds a radio group with one button per OPTION_TYPES entry and preselects the button whose type
 * equals permission. The dialog closes as soon as a button is checked. The dismiss listener then
 * reports the picked index, so the caller's listener runs only after the dialog has gone.
 */
package com.nd.android.u.contact.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.common.commonInterface.IGroupReceiveSettingListener;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.util.GroupPermissionManager;

/**
 * Picks how a group's messages are received. Option 0 is type 1 (receive and notify), option 1
 * type 2 (receive and show the count), option 2 type 0 (masked); the picked option index goes to
 * the listener once the dialog has closed.
 */
public class DlgGroupRevSet extends Dialog {

	private static final int[] OPTION_TYPES = { 1, 2, 0 };

	private IGroupReceiveSettingListener mListener;
	private int mPicked = -1;

	public DlgGroupRevSet(Context context, int permission, int theme) {
		super(context, theme);
		setTitle(R.string.contact_group_receive_set);
		RadioGroup group = new RadioGroup(context);
		for (int i = 0; i < OPTION_TYPES.length; i++) {
			RadioButton button = new RadioButton(context);
			// Ids start at 1, and checkedId - 1 turns them back into the option index. For
			// example, the third button has id 3 and reports index 2, which stands for type 0.
			button.setId(i + 1);
			button.setText(GroupPermissionManager.getGroupSetFormType(OPTION_TYPES[i]));
			group.addView(button);
			if (OPTION_TYPES[i] == permission) {
				button.setChecked(true);
			}
		}
		// Set after the loop, so the preselected button doesn't fire it and close the dialog
		// straight away.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				mPicked = checkedId - 1;
				dismiss();
			}
		});
		setContentView(group);
		setCanceledOnTouchOutside(true);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// mPicked stays -1 when the dialog is closed by a touch outside, so nothing is
				// reported.
				if (mPicked >= 0 && mListener != null) {
					mListener.getPermission(mPicked);
				}
			}
		});
	}

	/**
	 * Must be set before the dialog is dismissed, since the index is delivered only in onDismiss.
	 */
	public void setOnAfterDismissListener(IGroupReceiveSettingListener listener) {
		mListener = listener;
	}
}
