/*
 * Shows the message list of one app, identified by the appid and code fields the base class holds,
 * which initAppid reads from the intent. Tapping a row opens the app at that message's bussid. The
 * right header button asks to clear read records for the PMS app and opens AppSettingActivity for
 * the others. Clearing runs DeleteChatRecordTask in the background to delete the records and the
 * app's recent-contact entry, while the listener shows a progress dialog and then empties the
 * displayed list.
 */
package com.nd.android.u.chat.ui.message_app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.base.BaseAppMessageListActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

/**
 * message from app
 * 
 */
public class AppMessageListActivity extends BaseAppMessageListActivity{
	private GenericTask mDeleteChatRecordTask;
	private ProgressDialog mProgressDialog;

	@Override
	protected void initComponentValue() {
		// The PMS app gets a plain right button that clears records, and every other app gets a
		// settings button, matching the branch in rightBtnHandle.
		if( appid == Configuration.PMSAPPID && code.equals( Configuration.PMSAPPCODE ) ) {
			rightBtn.setText("");
			rightBtn.setBackgroundResource(R.drawable.top_button_right_selector);		
		}else{
			rightBtn.setText("");
			rightBtn.setBackgroundResource(R.drawable.top_button_setting_selector);
		}
		
		rightBtn.setVisibility( View.VISIBLE );
		
		super.initComponentValue();
		
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int arg2, long id) {
				// Header rows count in the click position, so they are subtracted to index the
				// adapter; for example, one header and a tap at 3 gives message 2.
				int position = arg2 - listView.getHeaderViewsCount();
				ImsMessage msg = (ImsMessage) mMessageAdapter
						.getItem(position);
				if(msg!=null){
					ChatCallOtherModel.AppEntry.jumpActivity(appid, code, msg.getBussid(), AppMessageListActivity.this, false );
				}
			}
		});
	}
	
	@Override
	protected void rightBtnHandle(){
		super.rightBtnHandle();
		if( this.appid == Configuration.PMSAPPID && this.code.equals( Configuration.PMSAPPCODE ) ) {
			dailConfirmDel();
		}else{
			Intent intent = new Intent();
			intent.setClass( AppMessageListActivity.this, AppSettingActivity.class );
			intent.putExtra("APPID", appid);
			intent.putExtra("APPCODE", code);
			intent.putExtra("name", name);
			startActivity( intent );
		}
	}

	@Override
	protected void initAppid() {
		// The extra may have been put as an int or a long. A missing int gives 0, so the long form
		// is tried, and if that is also 0, code and name stay unset.
		appid = getIntent().getIntExtra( "APPID", 0 );
		if(appid == 0){
			appid = (int)getIntent().getLongExtra("APPID", 0);
			if(appid==0){
				return;
			}
		}
		code = getIntent().getStringExtra( "APPCODE" );
		name = ChatCallOtherModel.OrganizationEntry.getAppName( appid, code );
	}
	
	@Override
	protected void initAdapter(){
		mMessageAdapter	=	new AppMessageAdapter( this );
		((AppMessageAdapter)mMessageAdapter).setParams( appid, code );
	}

	@Override
	protected void onRestart() { 					
			// When the user comes back and no messages remain for this app, for example after
			// clearing them in AppSettingActivity, the screen closes instead of showing an empty
			// list.
			if (ChatDaoFactory.getInstance().getAppMessageDao().getCountAppMsg(appid,code)<1) {
				this.finish();
			}
		super.onRestart();
	}
	
	/**
	 * 弹出框确认是否清空聊天记录
	 */
	private void dailConfirmDel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.clears_message);
		String string = getResources().getString(
				R.string.sure_not_clear_msg_record);
		// The confirmation text is a format string that takes the app name.
		String perNamefmt = String.format(string, name);
		builder.setMessage(perNamefmt);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteChatRecord();
						dialog.dismiss();
					}

				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				});
		builder.create().show();
	}
	
	private void deleteChatRecord() {
		// A new task starts only when none is running, so repeated confirms do not run the
		// deletion twice.
		if ( mDeleteChatRecordTask == null
				|| mDeleteChatRecordTask
						.getStatus() != android.os.AsyncTask.Status.RUNNING ) {
			mDeleteChatRecordTask = new DeleteChatRecordTask();
			mDeleteChatRecordTask.setListener( deleteChatRecordTaskListener );
			TaskParams params = new TaskParams();
			mDeleteChatRecordTask.execute( params );
		}
	}
	
	protected class DeleteChatRecordTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground( TaskParams... params ) {
			// Deletes the stored read messages, then removes the app's entry from the recent
			// contacts, matched by code and by the app id as text.
			ChatDaoFactory.getInstance().getAppMessageDao().deleteReadByApp( appid, code );
			
			// --------修改应用最近联系人记录
			AppContactItem contactItem = (AppContactItem)RecentContactItem.getSpecificItem( RecentContactItem.MessageType.APP );
			contactItem.setCode( code );
			contactItem.setId( String.valueOf( appid ) );
			RecentContactRecords.INSTANCE.deleteItem( contactItem );
					
			return TaskResult.OK;
		}
	}

	protected TaskListener deleteChatRecordTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute( GenericTask task ) {
			String title = "";
			String message = getResources().getString(
					R.string.waiting_for_delete );
			onBegin( title, message );
		}

		@Override
		public void onPostExecute( GenericTask task, TaskResult result ) {
			if ( result == TaskResult.OK ) {
				// Only on OK are the in-memory list and count cleared, so the screen matches the
				// emptied store without a reload; the progress dialog is dismissed whatever the
				// result.
				mImsMessageList.clear() ;
				mTotalMessageCount =  0 ;
				mMessageAdapter.notifyDataSetChanged() ;
				
			}

			if ( AppMessageListActivity.this.mProgressDialog != null ) {
				AppMessageListActivity.this.mProgressDialog.dismiss();
			}

		}
	};

	protected void onBegin( String title, String message ) {
		AppMessageListActivity.this.mProgressDialog = ProgressDialog.show( AppMessageListActivity.this,
				title, message, true );
	}
	
	@Override
	protected void onDestroy() {
		if ( mProgressDialog != null ) {
			mProgressDialog.cancel();
		}
		
		// A running delete is cancelled with interruption so it does not report back to a
		// destroyed activity.
		if( mDeleteChatRecordTask != null && mDeleteChatRecordTask.getStatus() == android.os.AsyncTask.Status.RUNNING ) {
			mDeleteChatRecordTask.cancel( true );
		}
		
		super.onDestroy();
	}
}
