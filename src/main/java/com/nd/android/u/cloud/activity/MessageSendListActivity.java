/*
 * Shows the per-recipient delivery details of one sent SMS batch, identified by the Intent's
 * smsid, under a header of total, success and fail counts. Rows cached in the local detail table
 * are shown first. If there are none but total is nonzero, a background task fetches the first
 * page from the server. The footer's "more" view asks for further pages of pos rows. The fields
 * start and pageNo give the server offset start+pageNo*pos, and groupList is overwritten by both
 * the cache read and each fetch before the result is saved and appended to the adapter.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.adapter.MessageSendListAdapter;
import com.nd.android.u.contact.dao.SmsQueryDetailDAO;
import com.nd.android.u.contact.dataStructure.SmsQueryDetailBean;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

import java.util.List;

/**
 * 显示消息发出的明细
 * 
 */
public class MessageSendListActivity extends HeaderActivity {

	private final static String TAG = "MessageSendListActivity";

	private List<SmsQueryDetailBean> groupList;

	private LinearLayout headListView;

	/**
	 * Count of rows read from the local cache; it is the base of every server offset.
	 */
	private int start = 0;

	/**
	 * Page counter relative to start; -1 means only cached rows are shown so far.
	 */
	private int pageNo = 0;

	private int selectId = 0;

	/**
	 * Page size: each request asks for this many rows, and it is also the footer threshold.
	 */
	private final int pos = 20;

	private String smsid;

	private ListView listView = null;
	
	private MessageSendListAdapter adapter;
	
	private LinearLayout getMoreView;

	private ProgressDialog m_dialog;

	private TextView message_report_totalnum;
	
	private TextView message_report_sucnum;
	
	private TextView send_fail_num;
	
	private int total;
	
	private int success;
	
	private int fail;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// The Intent extras are read before initComponent because its fetch decision and footer
		// visibility depend on smsid and total.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.message_sendlist_layout);
			Intent i = getIntent();
			smsid = i.getStringExtra("smsid");
			total = i.getIntExtra("total", 0);
			success = i.getIntExtra("success", 0);
			fail = i.getIntExtra("fail", 0);
			initComponent();
			initComponentValue();
			super.initEvent();
		}
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		LayoutInflater inflater = LayoutInflater.from(MessageSendListActivity.this);
		headListView = (LinearLayout) inflater.inflate(R.layout.message_list_head, null);
		listView = (ListView) findViewById(R.id.send_list);
		listView.addHeaderView(headListView);

		// getMessageRecords also sets start and pageNo as a side effect, so it must run before the
		// fetch check and the footer check below.
		groupList = this.getMessageRecords();
		adapter = new MessageSendListAdapter(this, groupList);
		listView.setAdapter(adapter);
		// Fetches from the server only when the local cache is empty but the report says rows
		// exist, once the adapter holds the cached list. A total of 0 shows an empty list with no request.
		if ((groupList == null || groupList.size() == 0) && total!=0) {
			this.sendMessage2C(false);
		} 
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		getMoreView = (LinearLayout) inflater.inflate(R.layout.search_unit_list_foot, null);
		listView.addFooterView(getMoreView);
		getMoreView.setOnClickListener(moreOnClick);
		// The footer shows only when more than one page exists and the cache does not already hold
		// all rows, e.g. total 45 with 0 cached shows it, while total 45 with 45 cached hides it.
		if (total > pos && total!=start) {
			getMoreView.setVisibility(View.VISIBLE);
		} else {
			getMoreView.setVisibility(View.GONE);
		}
		
		message_report_totalnum = (TextView) findViewById(R.id.message_report_totalnum);
		send_fail_num = (TextView) findViewById(R.id.send_fail_num);
		message_report_sucnum = (TextView) findViewById(R.id.message_report_sucnum);
	}

	
	@Override
	public void initComponentValue() {
		super.initComponentValue();
		titleText.setText(getString(R.string.sendlist_title));
		rightBtn.setVisibility(View.GONE);
		message_report_totalnum.setText(total + "");
		message_report_sucnum.setText(success + "");
		send_fail_num.setText(fail + "");
		
	}
	
	/**
	 * 点击列表底部“更多”的实现
	 */
	View.OnClickListener moreOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			moresearchFriend();
		}
	};
	
	/**
	 * 
	 * 加载下一页发送明细，已全部加载时移除底部“更多”。<br/>
	 * 
	 */
	public void moresearchFriend() {
		// The footer is removed once the next page would reach total. With no cache and total 45,
		// clicks move pageNo to 1 (offset 20) and then 2 (offset 40), and the third click gives
		// 0+40+20=60≥45, which ends loading.
		if (start + pageNo * pos + pos >= total) {
			ToastUtils.display(this, R.string.get_all_msg);
			listView.removeFooterView(getMoreView);
			adapter.notifyDataSetChanged();
			return;
		} else {
			pageNo++;
			// selectId is only used for setSelection when a fresh adapter is built after a fetch.
			selectId = (int) listView.getSelectedItemId();
			this.sendMessage2C(true);
			return ;
		} 
	}

	protected List<SmsQueryDetailBean> getMessageRecords(){
		if (ApplicationVariable.INSTANCE.getCurrentUser() != null && smsid != null) {
			SmsQueryDetailDAO dao = ContactDaoFactory.getImpl(SmsQueryDetailDAO.class);
			groupList = dao.findSmsQueryDetail(ApplicationVariable.INSTANCE.getCurrentUser().getUid(), smsid);
			
			if(groupList != null){
				start = groupList.size();
				if (start > 0) {
					// With cached rows, pageNo starts at -1 so the first "more" click raises it to
					// 0, making the offset equal to start, e.g. 30 cached rows lead to a request
					// at offset 30.
					pageNo = -1;				
				}
			}
		}
		return groupList;
	}

	public void sendMessage2C(boolean moreFlag) {		
		flag = moreFlag;
		// A second request while one is running is dropped silently. pageNo has already been
		// incremented by the caller, so it is stepped back here.
		if (mySendTask == null || mySendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mySendTask = new SendMessageTask();
			mySendTask.setListener(mySendMessageTaskListener);
			TaskParams params = new TaskParams();
			mySendTask.execute(params);
		} else if (moreFlag) {
			pageNo--;
		}
	}

	private boolean	   flag;

	private TaskListener mySendMessageTaskListener = new TaskAdapter(){
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {//查询列表 成功
				Log.v(TAG, "发送成功");
				if(groupList != null){
					SmsQueryDetailDAO dao = ContactDaoFactory.getImpl(SmsQueryDetailDAO.class);
					// Saves each fetched page to the local detail table under smsid and the current
					// user's uid. The next time the screen opens, it reads that cache first.
					for (SmsQueryDetailBean bean : groupList) {
						bean.setSelfuid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
					}
					dao.insertSmsQueryDetailList(groupList, smsid);
				}
				
				
				if (adapter == null) {//adapter为null则新建一个
					Log.v(TAG, "identityadapter == null");
					adapter = new MessageSendListAdapter(MessageSendListActivity.this, groupList);
					listView.setAdapter(adapter);
					listView.setSelection(selectId);
				} else {// 如果非第一次加载，则将结果添加到adapter的集合里
					// A null server result is treated as having no more rows.
					if (groupList == null) {
						ToastUtils.display(MessageSendListActivity.this, R.string.get_all_msg);
					} else {
						adapter.getGroupList().addAll(groupList);
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				ToastUtils.display(MessageSendListActivity.this, R.string.get_msg_fail);
				// On failure the page increment is undone so the next click requests the same
				// offset. After a failed first fetch, pageNo goes from 0 to -1, and the next click
				// gives 0-20+20=0<total, so offset 0 is retried.
				if (pageNo != -1) {
					pageNo--;
				}
			}
			// The progress dialog from onPreExecute is closed on both success and failure.
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
		}
		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(R.string.waiting_for_search));
		}
	};
	private GenericTask	mySendTask;
	
	/**
	 * @功能：加载短信发送明细
	 * 
	 * 
	 */
	private class SendMessageTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Runs off the UI thread and writes the shared groupList field, which
				// onPostExecute then reads. Any exception is turned into FAILED, and the list
				// keeps its earlier rows.
				groupList = OapRequestProcessImpl.getInstance().getQuerysmsdetail(smsid, start+pageNo*pos, pos);
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}
	}
	
	private void onBegin(String message) {
		// The dialog is indeterminate and can be dismissed with back; that dismissal does not
		// cancel the running task.
		m_dialog = ProgressDialog.show(this, "", message, true);
		m_dialog.setCancelable(true);
	}
	
	@Override
	protected void onDestroy() {
		// A fetch still running when the screen closes is cancelled before the dialog is closed.
		if (mySendTask != null && mySendTask.getStatus() == AsyncTask.Status.RUNNING) {
			mySendTask.cancel(true);
		}
		if (m_dialog != null) {
			m_dialog.cancel();
		}
		super.onDestroy();
	}
}
