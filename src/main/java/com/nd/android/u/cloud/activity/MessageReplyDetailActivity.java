/*
 * Shows the details of an SMS reply passed in the intent extra "smsreplybean", then fetches the
 * reply again in the background. _onCreate reads the bean, fills the text views from it and starts
 * SendMessageTask. The task swaps smsreplybean for the bean returned by getQueryreplysms, and on
 * success the listener re-displays the message body from that bean.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.SmsReplyBean;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.Log;

public class MessageReplyDetailActivity extends HeaderActivity
{
	private final String TAG = "MessageReplyDetailActivity";
	private TextView reply_person;
	private TextView reply_number;
	private TextView msg_content;
	private TextView service_number;
	private TextView reply_time;
	private LinearLayout msg_layout;
	private SmsReplyBean smsreplybean;
	private ProgressDialog m_dialog;// 提示框
	// 请求发送短信的Task
	private GenericTask mySendTask;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState)
	{
		if (super._onCreate(savedInstanceState))
		{
			this.setContentView(R.layout.reply_detail);
			smsreplybean = (SmsReplyBean) getIntent().getSerializableExtra("smsreplybean");
			initComponent();
			initComponentValue();
			sendMessage2C();
		}
		return true;
	}

	@Override
	public void initComponent()
	{
		super.initComponent();
		reply_person = (TextView) this.findViewById(R.id.reply_person);
		reply_number = (TextView) this.findViewById(R.id.reply_number);
		msg_content = (TextView) this.findViewById(R.id.msg_content);
		service_number = (TextView) this.findViewById(R.id.service_number);
		reply_time = (TextView) this.findViewById(R.id.reply_time);
		msg_layout = (LinearLayout) this.findViewById(R.id.msg_layout);
	}

	@Override
	public void initComponentValue()
	{
		super.initComponentValue();
		// Base event wiring is done here, since this activity does not call initEvent from
		// _onCreate.
		super.initEvent();
		titleText.setText(getString(R.string.replydetail_title));
		rightBtn.setVisibility(View.GONE);
		if (smsreplybean != null)
		{
			// The person and number rows both show phone1, and the service number shows phone2.
			reply_person.setText(smsreplybean.getPhone1());
			reply_number.setText(smsreplybean.getPhone1());
			service_number.setText(smsreplybean.getPhone2());
			reply_time.setText(smsreplybean.getTime1());
			msg_content.setText(smsreplybean.getSmsbody());
		}
	}

	public void sendMessage2C()
	{

		// Starts a fetch only when none is running; a call made during a running fetch is ignored.
		if (mySendTask == null || mySendTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mySendTask = new SendMessageTask();
			mySendTask.setListener(mySendMessageTaskListener);
			TaskParams params = new TaskParams();
			mySendTask.execute(params);
		}
	}

	private class SendMessageTask extends GenericTask
	{

		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			try
			{
				// Passes the current bean and its reply id and replaces the field with the result;
				// any exception yields FAILED and keeps the bean from the intent.
				smsreplybean = OapRequestProcessImpl.getInstance().getQueryreplysms(smsreplybean,
						smsreplybean.getReplyid());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

	private TaskListener mySendMessageTaskListener = new TaskAdapter()
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			// Only a successful fetch updates the body; on failure the text set from the intent
			// remains.
			if (result == TaskResult.OK)
			{
				Log.v(TAG, "发送成功");
				msg_content.setText(smsreplybean.getSmsbody());
			}
			if (m_dialog != null)
			{
				m_dialog.dismiss();
			}

		}
	};

	@Override
	protected void onDestroy()
	{
		// Cancels a fetch still running so it does not finish after the activity is destroyed.
		if (mySendTask != null && mySendTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mySendTask.cancel(true);
		}

		if (m_dialog != null)
		{
			m_dialog.cancel();
		}
		super.onDestroy();
	}

}
