/*
 * Builds the long-press menu from two GroupFruction rows, with index 0 for sending a group message
 * and 1 for receiving. The rows are shown through GroupFunctionAdapter, which is given the group
 * and the handler.
 */
package com.nd.android.u.contact.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.GroupFunctionAdapter;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dataStructure.GroupFruction;
import com.nd.android.u.utils.TextHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press menu on a group: open the group chat, or switch the group's messages into the fixed
 * (received) groups with the row's checkbox; the checkbox tells the handler, which closes the menu.
 */
public class GroupFunctionAlertDialog extends AlertDialog.Builder {

	public GroupFunctionAlertDialog(final Context context, final OapGroup group, Handler handler) {
		super(context);
		setTitle(TextHelper.getFliteStr(group.getGroupName()));
		List<GroupFruction> functions = new ArrayList<GroupFruction>();
		functions.add(new GroupFruction(context.getString(R.string.contact_fun_send_group_msg), 0));
		functions.add(new GroupFruction(context.getString(R.string.contact_fun_receive_group_msg), 1));
		setAdapter(new GroupFunctionAdapter(context, functions, group, handler), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the first row acts on a click here, opening the chat for the group's type
				// and gid. The second row's action is carried out by its checkbox in the adapter.
				if (which == 0) {
					ContactCallOtherModel.ChatEntry.toChatActivity(context, group.getGroupType(), group.getGid());
				}
			}
		});
	}
}
