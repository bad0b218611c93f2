/*
 * Shows the settings screen for one app, opened with APPID, APPCODE and name extras. It lists the
 * related apps returned for that id. An entry with app id -1 is a remind switch stored in shared
 * preferences under a key built from uid, app id and code, and the other entries open the app or
 * its dialog. The single button asks for confirmation, then clears the app's read messages and
 * recent-contact entry on a background task while a progress dialog shows.
 */
package com.nd.android.u.chat.ui.message_app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TextHelper;

import java.util.ArrayList;

public class AppSettingActivity extends HeaderActivity implements
		View.OnClickListener {

	private static final String TAG = "AppSettingActivity";

	private String mCode;
	private String mTitle;
	private String mAppname;
	private int mAppid;

	private ListView lvApplist = null;
	private AppSettingAdapter mAppSettingAdapter = null;
	private ArrayList<OapApp> mResulList = null;
	private Button btn;

	private GenericTask deleteChatRecordTask; // 删除聊天记录
	private ProgressDialog m_dialog;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.todoapp_configuration);
			Intent intent = getIntent();
			mAppid = intent.getIntExtra("APPID", 0);
			mCode = intent.getStringExtra("APPCODE");
			mTitle = intent.getStringExtra("name");
			// A missing code becomes an empty string, so the preference key and the delete calls
			// below never see null.
			if (TextHelper.isEmpty(mCode)) {
				mCode = "";
			}

			Log.v(TAG, "appid:" + mAppid);
			// Setup order matters: initComponent finds the views, initComponentValue builds
			// mAppname, and initEvent then hands both to the adapter.
			mResulList = ChatCallOtherModel.OrganizationEntry.getApplistById(mAppid);
			initComponent();
			initComponentValue();
			initEvent();
			setActivityTitle(mTitle);
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		// refresh runs on every resume, including the first, so the adapter must already exist
		// from initEvent.
		mAppSettingAdapter.refresh();
		super.onResume();
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// The preference key joins uid, app id and code; for example, uid 10, app 5 and code ""
		// give "10-5-".
		mAppname = ApplicationVariable.INSTANCE.getOapUid() + "-" + mAppid
				+ "-" + mCode;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		lvApplist = (ListView) findViewById(R.id.applist);
		lvApplist.setCacheColorHint(0);
		lvApplist.setDivider(null);
		btn = (Button) findViewById(R.id.appplug_btn);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// On the first call the adapter is made and attached, and later calls only swap its list
		// and redraw.
		if (mAppSettingAdapter == null) {
			mAppSettingAdapter = new AppSettingAdapter(this);
			mAppSettingAdapter.setAppList(mResulList);
			lvApplist.setAdapter(mAppSettingAdapter);
		} else {
			mAppSettingAdapter.setAppList(mResulList);
			mAppSettingAdapter.notifyDataSetChanged();
		}
		mAppSettingAdapter.setMappname(mAppname);
		btn.setOnClickListener(this);
		lvApplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view,
					int position,long id1 ) {
				OapApp oapapp = (OapApp) mAppSettingAdapter
						.getItem(position);
				// The visibility of unann in the tapped row decides between showing the app dialog
				// and opening the app.
				TextView unann = (TextView) view
						.findViewById(R.id.appplug_app_unann);
				if (oapapp.getAppid() == -1) {
					// For the remind entry the toggle is flipped by hand and the new state is
					// saved, so a tap anywhere on the row acts like a tap on the switch.
					ToggleButton mswitchremindcb = (ToggleButton) view.findViewById(R.id.switch_remind_cb);
					if (mswitchremindcb.isChecked()) {
						mswitchremindcb.setChecked(false);
						switchRemindOption(false);
					} else {
						mswitchremindcb.setChecked(true);
						switchRemindOption(true);
					}
				}else if( unann.isShown() ) {
					ChatCallOtherModel.OrganizationEntry.showAppDialog(oapapp, AppSettingActivity.this);
				}
				else {
					ChatCallOtherModel.AppEntry.jumpActivity( oapapp.getAppid(), oapapp.getCode(), null, AppSettingActivity.this, false );
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		confirmDelRecord();
	}

	private void switchRemindOption(final boolean isCheck) {
		// The preference write is posted to the UI thread, and the flag is final so the Runnable
		// can capture it.
		runOnUiThread(new Runnable() {

			public void run() {
				SharedPreferenceHelper.getInstance(AppSettingActivity.this)
						.saveBooleanKey(mAppname, isCheck);
			}
		});
	}

	private void confirmDelRecord() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.clears_message);
		String string = getResources().getString(
				R.string.sure_not_clear_msg_record);
		// The confirmation names the app with the title taken from the intent.
		String perNamefmt = String.format(string, mTitle);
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

	protected TaskListener deleteChatRecordTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			String title = "";
			String message = getResources().getString(
					R.string.waiting_for_delete);
			onBegin(title, message);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// An OK result changes nothing on screen here, and the dialog is dismissed in every
			// case.
			if (result == TaskResult.OK) {
			}

			if (AppSettingActivity.this.m_dialog != null) {
				AppSettingActivity.this.m_dialog.dismiss();
			}

		}
	};

	private void deleteChatRecord() {
		// Only one delete runs at a time, so a confirm while one is running is ignored.
		if (deleteChatRecordTask == null
				|| deleteChatRecordTask.getStatus() != android.os.AsyncTask.Status.RUNNING) {
			deleteChatRecordTask = new DeleteChatRecordTask();
			deleteChatRecordTask.setListener(deleteChatRecordTaskListener);
			TaskParams params = new TaskParams();
			deleteChatRecordTask.execute(params);
		}
	}

	protected void onBegin(String title, String message) {
		AppSettingActivity.this.m_dialog = ProgressDialog.show(
				AppSettingActivity.this, title, message, true);
	}

	@Override
	protected void onDestroy() {
		if (m_dialog != null) {
			m_dialog.cancel();
		}

		// Cancelling the dialog and any running delete keeps them from outliving the activity.
		if (deleteChatRecordTask != null
				&& deleteChatRecordTask.getStatus() == android.os.AsyncTask.Status.RUNNING) {
			deleteChatRecordTask.cancel(true);
		}

		super.onDestroy();
	}

	protected class DeleteChatRecordTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Follows the same steps as AppMessageListActivity's delete: it removes the read
			// messages, then the recent-contact entry matched by code and by the app id as text.
			ChatDaoFactory.getInstance().getAppMessageDao()
					.deleteReadByApp(mAppid, mCode);

			// --------修改应用最近联系人记录
			AppContactItem contactItem = (AppContactItem) RecentContactItem
					.getSpecificItem(RecentContactItem.MessageType.APP);
			contactItem.setCode(mCode);
			contactItem.setId(String.valueOf(mAppid));
			RecentContactRecords.INSTANCE.deleteItem(contactItem);

			return TaskResult.OK;
		}
	}

}
