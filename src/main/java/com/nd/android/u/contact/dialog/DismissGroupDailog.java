/*
 * Builds the confirm dialog for dissolving or leaving a group. optType picks the title and
 * message, and the OK handler calls the matching ChatEntry command with the group's gid. Cancel
 * only closes the dialog.
 */
package com.nd.android.u.contact.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.utils.ToastUtils;

/**
 * Asks to dissolve (optType 0, the creator) or leave (optType 1) a group and, when confirmed,
 * sends the command through the chat module; the group screen closes when the removal comes back.
 */
public class DismissGroupDailog extends AlertDialog.Builder {

	public DismissGroupDailog(final Context context, final OapGroup group, final int optType) {
		super(context);
		setTitle(optType == 0 ? R.string.contact_dismiss_group : R.string.contact_quit_group);
		setMessage(optType == 0 ? R.string.contact_sure_dismiss_group : R.string.contact_sure_quit_group);
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String key;
				if (optType == 0) {
					// Dissolving needs only the gid, while leaving also passes the group type.
					key = ContactCallOtherModel.ChatEntry.ImsSendGroupCommandDimssGroup(group.getGid());
				} else {
					key = ContactCallOtherModel.ChatEntry.ImsSendGroupCommandQuitGroup(group.getGroupType(), group.getGid());
				}
				// A null key means the command wasn't sent, so the user is told the operation
				// failed. The dialog closes in both cases.
				if (key == null) {
					ToastUtils.display(context, R.string.option_fail);
				}
				dialog.dismiss();
			}
		});
		setNegativeButton(android.R.string.cancel, null);
	}
}
