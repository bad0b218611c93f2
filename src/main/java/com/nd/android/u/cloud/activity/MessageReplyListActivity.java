/*
 * Shows the replies to one sent SMS: the launching Intent supplies the message id and the total,
 * success and fail counts, which fill three header numbers, while the reply list is fetched in the
 * background. _onCreate reads the extras, then initComponent builds the list and starts the fetch,
 * then initComponentValue writes the counts. SendMessageTask stores the fetched list in the shared
 * groupList field, and the listener hands it to the adapter on success. A progress dialog spans
 * the fetch, and onDestroy cancels both the task and the dialog.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.SmsReplyBean;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.adapter.MessageReplyListAdapter;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.Log;

import java.util.List;

/**
 * 短信回复列表页面
 */
public class MessageReplyListActivity extends HeaderActivity {
	private static final String TAG = "MessageSendListActivity";
	private TextView	message_report_totalnum;
	private TextView 	send_fail_num;
	private TextView	message_report_sucnum;

	/**
	 * Starts as null and is filled only by the background fetch; the adapter receives it through
	 * setGroupList after a successful task.
	 */
	private List<SmsReplyBean> groupList=null;
	private MessageReplyListAdapter adapter;
	private GenericTask mySendTask;
	private ProgressDialog m_dialog;
	private LinearLayout getMoreView;
	private ListView listView = null;
	private String smsid;
	private int	total;
	private int success;
	private int fail;
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.message_replylist_layout);	
			Intent intent = getIntent();
			// Missing count extras default to 0, so the header then shows 0.
			smsid=intent.getStringExtra("smsid");
			total=intent.getIntExtra("total", 0);
			success=intent.getIntExtra("success", 0);
			fail=intent.getIntExtra("fail", 0);
			
			// initComponent must run first because initComponentValue writes into the TextViews it
			// looks up.
			initComponent();
			initComponentValue();
			super.initEvent();
		}
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		getMoreView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.message_list_head, null);
		listView = (ListView) findViewById(R.id.send_list);
		// The header view is added before setAdapter, which ListView requires on older platform
		// versions.
		listView.addHeaderView(getMoreView);
		// On first creation groupList is still null, so getMessageRecords returns null and the
		// reply fetch is started; the adapter is built with that list and refreshed when the task
		// finishes.
		groupList = getMessageRecords();
		if(groupList==null){
			sendMessage2C();
		}
		adapter = new MessageReplyListAdapter(this, groupList);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		
		message_report_totalnum	=(TextView)findViewById(R.id.message_report_totalnum);
		send_fail_num		=(TextView)findViewById(R.id.send_fail_num);
		message_report_sucnum=(TextView)findViewById(R.id.message_report_sucnum);
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		titleText.setText(getString(R.string.replylist_title));
		message_report_totalnum.setText(new StringBuilder(String.valueOf(total)).toString());
		message_report_sucnum.setText(new StringBuilder(String.valueOf(success)).toString());
		send_fail_num.setText(new StringBuilder(String.valueOf(fail)).toString());
	}
	/**
	 * 获取消息列表
	 * @return
	 */
	protected List<SmsReplyBean> getMessageRecords() {
		ApplicationVariable.INSTANCE.getCurrentUser();
		return groupList;
	}
	
	/**
	 * 请求后台发送
	 */
	public void sendMessage2C() {
		// A new task instance is made for each run because an AsyncTask can be executed only once;
		// while one is running, further calls do nothing.
		if (mySendTask == null
				|| mySendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mySendTask = new SendMessageTask();
			mySendTask.setListener(mySendMessageTaskListener);
			TaskParams params = new TaskParams();
			mySendTask.execute(params);
		}
	}

	/**
	 * 发送短信监听类
	 */
	private TaskListener mySendMessageTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On FAILED the adapter keeps whatever list it had; the dialog is dismissed either
			// way.
			if (result == TaskResult.OK) {
				Log.v(TAG, "发送成功");
				if (adapter == null) {
					Log.v(TAG, "identityadapter == null");
					adapter = new MessageReplyListAdapter(MessageReplyListActivity.this,groupList);
					listView.setAdapter(adapter);
				} else {
					adapter.setGroupList(groupList);
					adapter.notifyDataSetChanged();
				}
			}
			if(m_dialog!=null){
				m_dialog.dismiss();
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(
					R.string.wait_for_refresh_app_list));
		}
	};

	private class SendMessageTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
				// Runs off the UI thread; any exception from the request becomes FAILED, so the
				// listener skips the list update.
				try {
					groupList = OapRequestProcessImpl.getInstance()
							.getQuerysmsreplys(smsid);

				} catch (Exception e) {
					e.printStackTrace();
					return TaskResult.FAILED;
				}
			return TaskResult.OK;
		}
	}
	
	/**
	 * 发送开始中加载提示语
	 */
	private void onBegin(String message) {
		m_dialog = ProgressDialog.show(MessageReplyListActivity.this, "",
				message, true);
		m_dialog.setCancelable(true);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the running task and the dialog keeps them from touching this activity's
		// views after it is destroyed.
		if (mySendTask != null
				&& mySendTask.getStatus() == AsyncTask.Status.RUNNING) {
			mySendTask.cancel(true);
		}
		if(m_dialog!=null){
			m_dialog.cancel();
		}
		super.onDestroy();
	}
}
