/*
 * Builds a two-item menu for one OapUser, titled with the user's name as returned by
 * TextHelper.getFliteStr, and routes the tap through ContactCallOtherModel.
 */
package com.nd.android.u.contact.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.utils.TextHelper;

/**
 * Long-press menu on a user: send a message or open the user's profile.
 */
public class UserFunctionAlertDialog extends AlertDialog.Builder {

	public UserFunctionAlertDialog(final Context context, final OapUser user) {
		super(context);
		setTitle(TextHelper.getFliteStr(user.getUserName()));
		setItems(new String[] { context.getString(R.string.contact_fun_send_msg),
				context.getString(R.string.contact_fun_profile) }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which follows the order of the items array: 0 is the send-message entry and any
				// other index is the profile entry; both use the user's fid.
				if (which == 0) {
					ContactCallOtherModel.ChatEntry.toChatActivity(context, -99, user.getFid());
				} else {
					ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(context, user.getFid());
				}
			}
		});
	}
}
