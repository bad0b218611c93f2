/*
 * Flower-notification list built on the base app message list. It sets up the adapter with a
 * shared Lift animation, plays the falling-flower animation for award messages, and clears this
 * app's messages on request. The Lift is created in initComponentValue over rl_message_list and is
 * then used by onResume, onReceiveMessage and every row view, so initComponentValue must come
 * first. Clearing goes through a confirmation dialog and then a background task. The task's
 * listener shows a progress dialog, broadcasts a DELETEDALL state change on success, and dismisses
 * the dialog.
 */
package com.nd.android.u.chat.ui.message_app.flower;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.base.BaseAppMessageListActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chat.ui.widge.lift.Lift;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;

import java.util.Iterator;
import java.util.List;

public class FlowerMessageListActivity extends BaseAppMessageListActivity
{
	public static final String TAG = "ToDoMessageListActivity";
	private GenericTask mDeleteChatRecordTask;
	private ProgressDialog mProgressDialog;
	// 飘花动画
	private Lift mLift;
	
	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		
		RelativeLayout rlMessageList = (RelativeLayout)findViewById(R.id.rl_message_list);
		
		mLift = new Lift(this, rlMessageList);
		
		((FlowerMessageAdapter)mMessageAdapter).setParams(appid, code, mLift);
		
		rightBtn.setText("");
		rightBtn.setBackgroundResource(R.drawable.top_button_right_selector);
		rightBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Scans the list for the first award message whose isRead is not 1. It plays the animation
	 * once, marks only that message read in the database, and stops, so each call plays at most
	 * one animation. A failed update is only logged.
	 */
	private void showFallingFlowersAnimation(List<ImsMessage> imsMsgList)
	{
		// A null or empty list returns without any animation.
		if (null == imsMsgList || imsMsgList.isEmpty()) {
			return;
		}
		
		for (ImsMessage imsMsg : imsMsgList)
		{
			if (imsMsg.getmFlowerDataType() == FlowerMessageView.FLOWER_DATA_TYPE_AWARD && imsMsg.getIsRead() != 1)
			{
				mLift.fallLift(true);
				
				boolean isSuccess = ChatDaoFactory.getInstance().getAppMessageDao().setMessageRead(imsMsg.getGenerateId());
				if (!isSuccess) {
					Log.e(TAG, "setMessageRead fail:" + imsMsg.getGenerateId());
				}
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so coming back to the screen can play the animation for an unread
		// award.
		showFallingFlowersAnimation(mImsMessageList);
	}
	
	@Override
	public void onReceiveMessage(final ImsMessage message) {
		// The base class handles the message first. For an award message, the read update and
		// animation are posted with runOnUiThread because mLift animates views, which must happen
		// on the UI thread.
		super.onReceiveMessage(message);
		
		if (message.getmFlowerDataType() == FlowerMessageView.FLOWER_DATA_TYPE_AWARD)
		{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					boolean isSuccess = ChatDaoFactory.getInstance().getAppMessageDao().setMessageRead(message.getGenerateId());
					if (!isSuccess) {
						Log.e(TAG, "setMessageRead fail:" + message.getGenerateId());
					}
					
					mLift.fallLift(true);
				}
			});
		}
	}

	@Override
	protected void initAppid()
	{
		// The flower list is selected by the TASKAPPID and FLOWERCODE pair; the same pair scopes
		// the delete task below.
		appid = Configuration.TASKAPPID;
		code = Configuration.FLOWERCODE;
		
		name = getResources().getString(R.string.flower_notify);
	}
	
	@Override
	protected void initAdapter()
	{
		mMessageAdapter = new FlowerMessageAdapter(this);
	}
	
	@Override
	protected void rightBtnHandle()
	{
		dailDel();
	}
	
	private void dailDel() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置对话框标题
		builder.setTitle(R.string.clears_message);
		// 设置
		builder.setMessage(String.format(getResources().getString(R.string.sure_not_clear_msg_record), name));

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				deleteChatRecord();
				dialog.dismiss(); // 关闭对话框
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); // 关闭对话框
				return;
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void deleteChatRecord()
	{
		// A new task starts only if none exists or the last one is no longer RUNNING, so
		// confirming again during a delete does nothing.
		if (null == mDeleteChatRecordTask || mDeleteChatRecordTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mDeleteChatRecordTask = new DeleteChatRecordTask();
			mDeleteChatRecordTask.setListener(deleteChatRecordTaskListener);
			
			TaskParams params = new TaskParams();
			
			mDeleteChatRecordTask.execute(params);
		}
	}
	
	// 删除聊天记录
	protected TaskListener deleteChatRecordTaskListener = new TaskAdapter()
	{
		@Override
		public void onPreExecute(GenericTask task)
		{
			String title = "";
			String info = getResources().getString(R.string.waiting_for_delete);
			
			onBegin(title, info); // 进入加载状态
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			if (result == TaskResult.OK)
			{
				// A fresh APP-type id is generated just to carry the DELETEDALL notification to
				// listeners.
				String generateId = CommUtil.generate(MessageConst.LocalMessageType.APP);
				/**
				 * 通知消息状态改变
				 */
				MessageDispatcher.getInstance().notifyMessageStateChanged(generateId, MessageConst.MessageState.DELETEDALL);
			}
			
			// The dialog is dismissed whatever the result, so a non-OK result does not leave the
			// progress dialog on screen.
			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
			}
		}
	};
	
	protected void onBegin(String title, String msg)
	{
		mProgressDialog = ProgressDialog.show(this, title, msg, true);
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancels the dialog and any running delete before the activity goes away. cancel(true)
		// also allows the background thread to be interrupted.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
		
		if (null != mDeleteChatRecordTask && mDeleteChatRecordTask.getStatus() == AsyncTask.Status.RUNNING) {
			mDeleteChatRecordTask.cancel(true);
		}
		
		super.onDestroy();
	}
	
	protected class DeleteChatRecordTask extends GenericTask
	{
		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			/**
			 * 清空聊天记录
			 */
			ChatDaoFactory.getInstance().getAppMessageDao().deleteReadByApp(appid,code);
			
			// Builds the recent-contact entry for this app from the shared APP item by setting
			// code and id, then removes it from the recent list. The cast assumes getSpecificItem
			// returns an AppContactItem for the APP type.
			AppContactItem contact = (AppContactItem) RecentContactItem.getSpecificItem(RecentContactItem.MessageType.APP);
			contact.setCode(code);
			contact.setId(String.valueOf(appid));

			RecentContactRecords.INSTANCE.deleteItem(contact);
			
			// OK is returned unconditionally once both calls return.
			return TaskResult.OK;
		}
	}
}
