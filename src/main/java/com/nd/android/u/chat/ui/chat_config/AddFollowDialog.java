/*
 * Builds a confirmation dialog that asks whether to follow a user and, on confirm, runs a
 * background task that adds the user as a friend through two entries of ChatCallOtherModel. The
 * task listener shows a progress dialog before the task starts. When the task ends, it dismisses
 * that dialog, shows a success or error toast and, on success, sends an empty message to the
 * caller's Handler. The message, buttons and title are all set in the constructor, so a caller
 * only needs to call show().
 */
package com.nd.android.u.chat.ui.chat_config;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.nd.android.u.chat.R;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ToastUtils;

public class AddFollowDialog extends AlertDialog.Builder {

	private Context context;
	private long fid;
	private String username;
	private Handler mHandler;
	protected GenericTask mAddFriendTask;
	protected TaskListener mAddFriendTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			// Goes through onBegin, which creates m_dialog with the following and wait strings as
			// title and message.
			onBegin(context.getResources().getString(R.string.following_ta),
					context.getResources().getString(R.string.wait));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// m_dialog is only created in onPreExecute, so it is checked before dismissing.
			if (m_dialog != null) {
				m_dialog.dismiss();

			}
			if (result == TaskResult.OK) {
				if (mHandler != null) {
					// The Handler may be null; when given, it gets what-code 100 only on success.
					mHandler.sendEmptyMessage(100);

				}
				ToastUtils.display(context, R.string.follow_success);

			} else {
				ToastUtils.display(context, R.string.follow_error);
			}
		}
	};

	public AddFollowDialog(Context context, long fid, String username, Handler handler) {
		super(context);
		this.context = context;
		this.fid = fid;
		this.username = username;
		this.mHandler = handler;
		setDisplay();
		setListener();
		setTitle(R.string.following_ta);
	}

	public void setDisplay() {
		// The username fills the confirm string's placeholder through String.format.
		String message = String.format(context.getResources().getString(R.string.following_comfirm), username);
		this.setMessage(message);
	}

	public void setListener() {
		this.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		this.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The task starts before this dialog closes; its progress dialog is a separate
				// window.
				addFriend();
				dialog.dismiss();
			}
		});
	}

	private ProgressDialog m_dialog;

	protected void onBegin(String strUserName, String strWaitMsg) {
		m_dialog = ProgressDialog.show(context, strUserName, strWaitMsg, true);
	}

	protected void addFriend() {
		// A new task is made only when none is running, so a second confirm during a request does
		// nothing.
		if (mAddFriendTask == null || mAddFriendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mAddFriendTask = new addFriendTask();
			mAddFriendTask.setListener(mAddFriendTaskListener);

			TaskParams paramsRequest = new TaskParams();
			mAddFriendTask.execute(paramsRequest);
		}
	}

	protected class addFriendTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult weiboResult = ChatCallOtherModel.WeiboEntry.addFriend(fid);
			if (weiboResult != TaskResult.OK) {
				Log.e("AddFollowDialog", "addFriendTask WeiboEntry.addFriend fail:" + fid);
			}
			// The organization call runs whatever the first result was; its failure is only
			// logged.
			TaskResult organizationResult = ChatCallOtherModel.OrganizationEntry.addFriend(fid);
			if (organizationResult != TaskResult.OK) {
				Log.e("AddFollowDialog", "addFriendTask OrganizationEntry.addFriend fail:" + fid);
			}
			// The task's result, and so the toast and Handler message, come from the weibo call
			// alone.
			return weiboResult;
		}

	}

}
