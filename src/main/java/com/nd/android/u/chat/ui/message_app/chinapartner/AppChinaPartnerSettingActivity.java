/*
 * Settings screen for the fixed partner app. _onCreate fills an OapApp through
 * ChinaPartnerApplication.createChinaPartnerApp and builds a preference key from the user id, app
 * id and code. It then calls initComponent, initComponentValue and initEvent in that order,
 * because the later steps use the views the first one finds. The screen shows whether the app's
 * package is installed, a reminder toggle stored under the key, and a clear button. After
 * confirmation, that button deletes the app's read messages on a background task, removes the
 * app's recent-contact entry and broadcasts a deleted-all state.
 */
package com.nd.android.u.chat.ui.message_app.chinapartner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.PackUtils;
import com.nd.android.u.utils.ToastUtils;

public class AppChinaPartnerSettingActivity extends HeaderActivity implements View.OnClickListener {	
	private int mAppid;
	private String mCode;
    /**
     * Preference key shaped uid-appid-code, for example user 42 with id 7 and code x gives
     * "42-7-x".
     */
    private String mAppname;
	
	private Button mbtn;
	private ToggleButton mremindcb;// 基本设置-消息提示
	private RelativeLayout mremindlv;// 基本设置-消息提示
	private RelativeLayout minstallapplv;// 快捷安装应用
	private ImageView minstalllogoiv;// 快捷安装应用的图标 
	private TextView minstallcontenttv;// 快捷安装应用的文本信息
	/**
	 * Set once in initComponentValue; it stays false when the app has no packet_name.
	 */
	private boolean minstalled;// 快捷安装应用是否已安装
	
	/**
	 * Progress dialog shown while the deletion task runs; it is dismissed in onPostExecute and
	 * cancelled in onDestroy.
	 */
	private ProgressDialog m_dialog;
	
	private OapApp mapp;
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// When the base class declines creation, the method returns false and skips all setup.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.common_app_configuration);
			
			mAppid = Configuration.CHINAPARTNERID;
			mCode = Configuration.CHINAPARTNERCODE;
			
			mapp = new OapApp();
			ChinaPartnerApplication.createChinaPartnerApp(mapp);
			mAppname = String.valueOf(ApplicationVariable.INSTANCE.getOapUid()) + "-" + mAppid + "-" + mCode;
			
			// Order matters: initComponentValue and initEvent use the views that initComponent
			// looks up.
			initComponent();
			initComponentValue();			
			initEvent();
		} else {
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		mbtn = (Button)findViewById(R.id.clear_message_btn);
		mremindcb = (ToggleButton)findViewById(R.id.switch_remind_cb);
		mremindlv = (RelativeLayout)findViewById(R.id.switch_remind_ly);
		minstalllogoiv = (ImageView)findViewById(R.id.install_logo);
		minstallcontenttv = (TextView)findViewById(R.id.install_content);
		minstallapplv = (RelativeLayout)findViewById(R.id.install_app_ly);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		this.setActivityTitle(getString(R.string.tab_set));
		
		// 是否已经安装
		String packageName = mapp.getPacket_name();
		// packet_name is read as key=value pairs joined by "&", and the value of the "pkg" key is
		// the package to look for. For example, "pkg=com.nd.crowdfunding" gives pkg
		// "com.nd.crowdfunding". If several pkg entries appear, the last one wins, and pkg stays
		// empty when none is found.
		String pkg = "";
		if(!TextUtils.isEmpty(packageName)){
			String [] packageNameList = packageName.split("&");
			for(int i = 0; i < packageNameList.length; i++){
				String param = packageNameList[i];
				if(!TextUtils.isEmpty(param)){
					String [] pair = param.split("=");
					if(pair[0].equals("pkg")){
						pkg = pair[1];
					}
				}
			}
			minstalled = PackUtils.hasPackageName(this, pkg);
			if(minstalled){
				minstalllogoiv.setImageResource(R.drawable.installed);
				minstallcontenttv.setText(this.getString(R.string.app_installed));
			}else{
				minstalllogoiv.setImageResource(R.drawable.un_install);
				minstallcontenttv.setText(this.getString(R.string.app_onclick_installed));
			}
		}
		
		// The reminder defaults to on when no value has been stored under the key.
		if (SharedPreferenceHelper.getInstance(this).loadBooleanKey(mAppname, true)) {
			mremindcb.setChecked(true);	
		} else {
			mremindcb.setChecked(false);
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();	
		// The toggle flips itself and stores its new state; its row calls switchRemindOption.
		mremindcb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {								
				SharedPreferenceHelper.getInstance(AppChinaPartnerSettingActivity.this).saveBooleanKey(mAppname, mremindcb.isChecked());
			}
		});
		mbtn.setOnClickListener(this);
		minstallapplv.setOnClickListener(this);
		mremindlv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.clear_message_btn) {
			confirmDelRecord();
		} else if (id == R.id.install_app_ly) {
			// Uses the installed state found in initComponentValue; it is not updated after
			// that, so installing during the visit is not reflected.
			if(minstalled){
				ChatCallOtherModel.AppEntry.jumpActivity(mAppid, mCode,null, this,false);
			}else{
				ChatCallOtherModel.OrganizationEntry.showAppDialog(mapp,this);
			}
		} else if (id == R.id.switch_remind_ly) {
			switchRemindOption();
		}
	}
	
	/**
	 * Flips the toggle and stores the new value. The click already runs on the UI thread, so
	 * runOnUiThread executes the save right away.
	 */
	private void switchRemindOption() {
		if (mremindcb.isChecked()) {
			mremindcb.setChecked(false);
			runOnUiThread( new Runnable() {
				public void run() {
					SharedPreferenceHelper.getInstance(AppChinaPartnerSettingActivity.this).saveBooleanKey(mAppname, false);
				}
			});
		} else {
			mremindcb.setChecked(true);
			runOnUiThread( new Runnable() {
				public void run() {
					SharedPreferenceHelper.getInstance(AppChinaPartnerSettingActivity.this).saveBooleanKey(mAppname, true);
				}
			});
		}
	}
	
	private void confirmDelRecord() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.clears_message);
		// The confirmation text is the clear-record template filled with the partner app's title
		// string.
		builder.setMessage(String.format(getResources().getString(R.string.sure_not_clear_msg_record), getString(R.string.app_chinapartner_title)));
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteChatRecord();
						dialog.dismiss();
					}
		});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private GenericTask mdeleteChatRecordTask;
	/**
	 * A new task starts only when none exists or the previous one is no longer running, so
	 * confirming again during a deletion does nothing.
	 */
	private void deleteChatRecord() {
		if (mdeleteChatRecordTask == null ||
				mdeleteChatRecordTask.getStatus() != AsyncTask.Status.RUNNING) {
			this.mdeleteChatRecordTask = new DeleteChatRecordTask();
			this.mdeleteChatRecordTask.setListener(deleteChatRecordTaskListener);
			TaskParams params = new TaskParams();
			this.mdeleteChatRecordTask.execute(params);
		}
	}
	
	/**
	 * Shows an indeterminate progress dialog and keeps it in m_dialog so the listener and
	 * onDestroy can close it.
	 */
	protected void onBegin(String title, String msg) {
        m_dialog = ProgressDialog.show(AppChinaPartnerSettingActivity.this, title, msg, true);
    }
	
	protected TaskListener deleteChatRecordTaskListener = new TaskAdapter() {	
		@Override
		public void onPreExecute(GenericTask task) {					
			onBegin("", getResources().getString(R.string.waiting_for_delete));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Only FAILED shows the error toast. Any other result broadcasts DELETEDALL under an
			// id generated for the APP local message type, so that other screens can drop their
			// messages.
			if (result == TaskResult.FAILED) {
				ToastUtils.display(AppChinaPartnerSettingActivity.this, getString(R.string.delete_db_fail));
			} else {
                String generateId = CommUtil.generate(MessageConst.LocalMessageType.APP);
                MessageDispatcher.getInstance().notifyMessageStateChanged(generateId, MessageConst.MessageState.DELETEDALL);
			} 
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		if (m_dialog != null) {
			m_dialog.cancel();
		}
		// A running deletion is cancelled so that it does not continue after the activity is gone.
		if (mdeleteChatRecordTask != null &&
			mdeleteChatRecordTask.getStatus() == AsyncTask.Status.RUNNING) {
			mdeleteChatRecordTask.cancel(true);
		}
		super.onDestroy();
	}	
	
	private class DeleteChatRecordTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// The recent-contact entry is removed only when the database delete reports success.
			// The entry is the shared APP-type item, with this app's code and id set on it before
			// deleting.
			if (ChatDaoFactory.getInstance().getAppMessageDao().deleteReadByApp(mAppid, mCode)) {
				// 清空聊天记录后，同时要清空最近联系人中该项的信息记录
				AppContactItem recentItem = (AppContactItem)RecentContactItem.getSpecificItem(RecentContactItem.MessageType.APP);
				recentItem.setCode(mCode);
				recentItem.setId(String.valueOf(mAppid));
				RecentContactRecords.INSTANCE.deleteItem(recentItem);
				return TaskResult.OK;
			} else {
				return TaskResult.FAILED;
			}			
		}
	}
	
}
