/*
 * Only configures the builder, so the caller still has to show it. Confirming posts an empty
 * message with what 1 to the given handler and then closes; cancelling just closes.
 */
package com.nd.android.u.chat.ui.chat_config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.nd.android.u.chat.R;

/**
 * 加入黑名单的确认框，确定后通知 ChatConfigActivity 的 Handler 去执行
 */
public class AddBlacklistDialog extends AlertDialog.Builder {
	/** 与 ChatConfigActivity.BLACKLIST_ADD 相同 */
	private static final int BLACKLIST_ADD = 1;

	public AddBlacklistDialog(Activity activity, final Handler handler) {
		super(activity);
		setTitle(R.string.addblacklist);
		setMessage(R.string.chat_confirm_add_blacklist);
		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The message is posted before the dialog closes and runs later on the handler's
				// thread.
				handler.sendEmptyMessage(BLACKLIST_ADD);
				dialog.dismiss();
			}
		});
	}
}
