/*
 * Lets the user write a department notification SMS, pick receiving departments and send it. Each
 * onStart reads the departments chosen in SelectUnitActivity from the current intent and rebuilds
 * receiver_ids, the joined names and ids, and the grid's backing list. The send button calls
 * sendMessage, which prefixes the sender name, then sendMessage2C starts SendMessageTask to
 * request an sms id from the server off the UI thread. The task listener then writes a MessageInfo
 * record marked as success or failure, using the shared fields sendmsg, receiver_ids, smsid and
 * the two buffers. On success it opens MessageRecordsActivity and finishes.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.contact.dao.MessageInfoDAO;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

public class DepartmentMessageActivity extends HeaderActivity
{
	private final String TAG = "DepartmentMessageActivity";
	/**
	 * Passed unchanged to getSmsid and stored in both the success and the failure record.
	 */
	private int receiver_admit = 1;
	private int msgtype = 5; // 5:部门通知短信
	private String sendmsg = "";
	private EditText depart_edittxt; // 接收单位Edittext

	private TextView signname_txt;// 发信人姓名
	private TextView currentSignNumText; // 当前已输短信字数
	private TextView maxSignNumText;// 最大可输短信字数
	private EditText messageEditText; // 输入短信内容文本域
	private ImageView selectdepart_img; // 从单位选择按钮
	private RelativeLayout receive_unit_layout;
	private Button sendSMSButton; // 发送短信按钮
	private LinearLayout message_bt_layout;

	private ProgressDialog m_dialog;
	/**
	 * Names are joined with a comma only between entries, ids with a comma after each: departments
	 * 12 "A" and 34 "B" give "A,B" here and "12,34," in departreceiverids.
	 */
	private StringBuffer departtxtstringbuf = new StringBuffer();// 已选部门名称
	private StringBuffer departreceiverids = new StringBuffer();// 接收人ids

	private InputMethodManager imm;

	private MyGridView gridview;

	private SimpleAdapter saItem; // 显示已选部门的gridView适配器

	private ArrayList<OapDepart> selectdepartlist;
	private ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();

	private LinearLayout gridView_layout;

	/**
	 * Stays null until onStart receives a non-empty department list, and is sent to the server as
	 * it stands.
	 */
	private long[] receiver_ids;// 接收部门id

	private GenericTask mySendTask;
	/**
	 * Written by the background task and read by the listener; when getSmsid throws it keeps its
	 * previous value, null if no call has succeeded yet.
	 */
	private String smsid;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState)
	{
		// The layout and views are set up only when the header activity's own setup succeeds, yet
		// true is returned either way.
		if (super._onCreate(savedInstanceState))
		{
			setContentView(R.layout.departmentmessage);
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Intent intent = getIntent();

		// Runs on every onStart, so it sees the latest intent because onNewIntent calls setIntent.
		String sendmsg = intent.getStringExtra("sendmsg");
		if (!TextHelper.isEmpty(sendmsg))
		{
			messageEditText.setText(sendmsg);
			// Removing the extra stops a later onStart from overwriting text the user has typed
			// since.
			intent.removeExtra("sendmsg");
		}

		@SuppressWarnings("unchecked")
		ArrayList<OapDepart> selectdepartlisttemp = (ArrayList<OapDepart>) intent
				.getSerializableExtra("selectdepartlist");
		// An absent or empty list leaves the previous selection, buffers and ids untouched.
		if (null != selectdepartlisttemp && selectdepartlisttemp.size() > 0)
		{
			selectdepartlist = selectdepartlisttemp;
			// 显示选择的部门到文本显示域中
			departtxtstringbuf.setLength(0);
			departreceiverids.setLength(0);
			int size = selectdepartlist.size();
			receiver_ids = new long[size];
			// meumList is the adapter's backing list, so it is cleared and refilled in place, then
			// notifyDataSetChanged redraws the grid.
			meumList.clear();
			for (int i = 0; i < size; i++)
			{
				receiver_ids[i] = selectdepartlist.get(i).getDeptid();
				departtxtstringbuf.append(selectdepartlist.get(i).getDeptname());
				departreceiverids.append(receiver_ids[i] + ",");
				if (i != size - 1)
				{
					departtxtstringbuf.append(",");
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemText", selectdepartlist.get(i).getDeptname());
				meumList.add(map);
			}
			depart_edittxt.append(getString(R.string.edittxtnonull_departtitle));
			depart_edittxt.append(departtxtstringbuf.toString());
			saItem.notifyDataSetChanged();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Without this, onStart would keep reading the extras of the intent that first created the
		// activity.
		setIntent(intent);
	}

	@Override
	public void initComponent()
	{
		super.initComponent();
		depart_edittxt = (EditText) findViewById(R.id.receive_depart_edit);
		signname_txt = (TextView) findViewById(R.id.signname_txt);
		currentSignNumText = (TextView) findViewById(R.id.currentSignNumText);
		maxSignNumText = (TextView) findViewById(R.id.maxSignNumText);
		messageEditText = (EditText) findViewById(R.id.messageEditText);
		selectdepart_img = (ImageView) findViewById(R.id.selectdepart_img);
		receive_unit_layout = (RelativeLayout) findViewById(R.id.receive_unit_layout);
		sendSMSButton = (Button) findViewById(R.id.sendSMSButton);
		message_bt_layout = (LinearLayout) findViewById(com.nd.album.R.id.message_bt_layout);
		gridview = (MyGridView) findViewById(R.id.gridView);
		gridView_layout = (LinearLayout) findViewById(R.id.gridView_layout);
	}

	@Override
	public void initComponentValue()
	{
		super.initComponentValue();
		leftBtn.setText(com.nd.rj.common.R.string.cancel);
		titleText.setText(getString(R.string.send_department_notification));
		signname_txt.setText(GlobalVariable.getInstance()
				.getCurrentUserName());
		// The limit leaves room for the name and the ':' that sendMessage prepends: with a
		// 3-character name, typing stops at MESSAGELENG minus 4, so the sent text is at most
		// MESSAGELENG.
		if (!TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName()))
		{
			// 预留发信人姓名和冒号的长度
			int len = Configuration.MESSAGELENG - 1
					- GlobalVariable.getInstance()
							.getCurrentUserName().length();
			maxSignNumText.setText("/" + len);
			messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len) });
		} else
		{
			messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					Configuration.MESSAGELENG) });
		}
	}

	@Override
	public void initEvent()
	{
		super.initEvent();
		receive_unit_layout.setOnClickListener(imgOnClick);
		selectdepart_img.setOnClickListener(imgOnClick);
		sendSMSButton.setOnClickListener(imgOnClick);
		message_bt_layout.setOnClickListener(imgOnClick);
		messageEditText.addTextChangedListener(textWatcher);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Both fields share one focus listener that switches the receiver field between its
		// placeholder and the selected-departments summary.
		depart_edittxt.setOnFocusChangeListener(onfocuschangelistener);
		messageEditText.setOnFocusChangeListener(onfocuschangelistener);

		// 为已选部门列表创建适配器
		if (meumList != null)
		{
			saItem = new SimpleAdapter(this, meumList,
					R.layout.friend_phone_item, new String[] { "ItemText" },
					new int[] { R.id.ItemText });
			gridview.setAdapter(saItem);
		}

	}

	private View.OnFocusChangeListener onfocuschangelistener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus)
			{
				switch (v.getId())
				{
					case R.id.receive_depart_edit:
					{
						// The receiver field acts as a selector, not an input: it shows the gray
						// placeholder, reveals the grid of chosen departments if any, and hides
						// the keyboard.
						depart_edittxt.setText(getString(R.string.edittxtnull_departtitle));
						depart_edittxt.setTextColor(Color.GRAY);
						if (selectdepartlist != null
								&& selectdepartlist.size() > 0)
						{
							gridView_layout.setVisibility(View.VISIBLE);
						}
						imm.hideSoftInputFromWindow(
								depart_edittxt.getWindowToken(), 0);
						break;
					}
					case R.id.messageEditText:
					{
						gridView_layout.setVisibility(View.GONE);
						// Rebuilds the summary from departtxtstringbuf and hides the grid while
						// the message is being edited.
						depart_edittxt.setText(getString(R.string.edittxtnonull_departtitle)
								+ departtxtstringbuf.toString());
						depart_edittxt.setTextColor(Color.BLACK);
						// 短信内容获取焦点时弹出键盘
						imm.showSoftInput(messageEditText,
								InputMethodManager.SHOW_IMPLICIT);
						break;
					}
				}
			}
		}
	};

	private View.OnClickListener imgOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Clicks on receive_unit_layout and message_bt_layout reach default and do nothing.
			switch (v.getId())
			{
				case R.id.selectdepart_img:// 选择接收单位
				{
					Intent intent = new Intent();
					intent.putExtra("jumpback", true);
					// The draft goes along as the same "sendmsg" extra that onStart reads, so it
					// can be restored on return.
					intent.putExtra("sendmsg", messageEditText.getText()
							.toString());
					intent.setClass(DepartmentMessageActivity.this,
							SelectUnitActivity.class);
					startActivity(intent);
					break;
				}
				case R.id.sendSMSButton:// 发送短信到指定部门
				{
					sendMessage();
					break;
				}
				default:
					break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Shows the current length; the InputFilter set in initComponentValue caps it at the
			// limit shown in maxSignNumText.
			currentSignNumText.setText(s.length() + "");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	private void sendMessage()
	{
		if (TextHelper.isEmpty(messageEditText.getText().toString()))
		{
			ToastUtils.display(this, R.string.send_content_not_null);
		} else
		{
			if (!TextHelper.isEmpty(GlobalVariable.getInstance()
					.getCurrentUserName()))
			{
				// For user "Li" and text "hello" the sent text is "Li:hello"; the stored records
				// keep only "hello".
				sendmsg = GlobalVariable.getInstance()
						.getCurrentUserName()
						+ ":"
						+ messageEditText.getText().toString();

			} else
			{
				sendmsg = messageEditText.getText().toString();
			}
			sendMessage2C();
		}
	}

	public void sendMessage2C()
	{
		// A new task object is created for each send because an AsyncTask runs only once; a send
		// that is still running blocks a second one.
		if (mySendTask == null || mySendTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mySendTask = new SendMessageTask();
			mySendTask.setListener(mySendMessageTaskListener);
			TaskParams params = new TaskParams();
			mySendTask.execute(params);
		}
	}

	private TaskListener mySendMessageTaskListener = new TaskAdapter()
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			if (result == TaskResult.OK)
			{
				// 将发送的消息记录到数据库和发消息记录表中
				MessageInfo messageinfo = new MessageInfo();
				messageinfo.setTime(Calendar.getInstance().getTime());
				messageinfo.setMsgtype(msgtype);
				messageinfo
						.setIssuccess(100);
				messageinfo.setReceiveradmit(receiver_admit);
				messageinfo.setReceiver_ids(departreceiverids.toString());
				messageinfo.setSendtoname(departtxtstringbuf.toString());
				messageinfo.setMsg(messageEditText.getText().toString());
				messageinfo.setSelfuid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				messageinfo.setSmsid(smsid);
				ContactDaoFactory.getImpl(MessageInfoDAO.class).insertMessageInfo(messageinfo);
				ToastUtils.display(DepartmentMessageActivity.this, R.string.send_msg_request_success);
				Intent intent = new Intent();
				intent.setClass(DepartmentMessageActivity.this,
						MessageRecordsActivity.class);
				startActivity(intent);
				finish();
			}
			else
			{
				// 异常情况处理
				// 403:无权限 406:短信接收人超过最大可接收短信个数 411:单位超过可发送短信最大量
				String statuscode = task.getMessage();
				if (null != statuscode && statuscode.equals("403"))
				{
					ToastUtils.display(DepartmentMessageActivity.this,
							R.string.no_authority_to_send);
				} else if (null != statuscode && statuscode.equals("406"))
				{
					ToastUtils.display(DepartmentMessageActivity.this,
							R.string.send_2_too_many_friends);
				} else if (null != statuscode && statuscode.equals("411"))
				{
					ToastUtils.display(DepartmentMessageActivity.this,
							R.string.unit_has_not_enough_msg_to_send);
				} else
				{
					ToastUtils.display(DepartmentMessageActivity.this,
							R.string.send_msg_request_fail);
				}

				// 插入数据库到消息记录表中，将状态更新为失败
				MessageInfo messageinfo = new MessageInfo();
				messageinfo.setTime(Calendar.getInstance().getTime());
				messageinfo.setReceiveradmit(receiver_admit);
				messageinfo.setMsgtype(msgtype);
				messageinfo.setIssuccess(-1);
				messageinfo.setReceiver_ids(departreceiverids.toString());
				messageinfo.setSendtoname(departtxtstringbuf.toString());
				messageinfo.setMsg(messageEditText.getText().toString());
				messageinfo.setSelfuid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				messageinfo.setSmsid(smsid);
				ContactDaoFactory.getImpl(MessageInfoDAO.class).insertMessageInfo(messageinfo);

			}
			// Runs after both branches, so the progress dialog closes on success and on failure.
			if (null != m_dialog)
			{
				m_dialog.dismiss();
			}
		}

		@Override
		public void onPreExecute(GenericTask task)
		{
			// onBegin is called before the background work starts, so the dialog is showing while
			// the request runs.
			onBegin(getResources().getString(R.string.send_addfriend));
		}
	};

	private class SendMessageTask extends GenericTask
	{
		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			TaskParams param = params[0];

			try
			{
				// Runs off the UI thread and reads receiver_ids and sendmsg, both set on the UI
				// thread before execute.
				smsid = OapRequestProcessImpl.getInstance().getSmsid(1,receiver_ids, receiver_admit, sendmsg);
				Log.v(TAG, "dapartsmsid: " + smsid);
			}
			catch (HttpAuthException e)
			{
				e.printStackTrace();
				// Each HTTP-side exception's status code is turned into text, and the listener
				// compares it with 403, 406 and 411.
				int statuscode = e.getStatusCode();
				message = statuscode + "";
				return TaskResult.FAILED;
			}
			catch (ResponseException e)
			{
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode + "";
				return TaskResult.FAILED;
			}
			catch (HttpServerException e)
			{
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode + "";
				return TaskResult.FAILED;
			}
			catch (HttpException e)
			{
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode + "";
				return TaskResult.FAILED;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// A JSON parse failure records "0", which matches none of the listener's codes, so
				// the generic failure toast is shown.
				int statuscode = 0; // 异常
				message = statuscode + "";
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

	private void onBegin(String msg)
	{
		// Empty title and indeterminate progress; it is cancelable, so Back closes the dialog, but
		// nothing here stops the task.
		m_dialog = ProgressDialog.show(this, "", msg, true);
		m_dialog.setCancelable(true);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels a send that is still running and closes the dialog so neither outlives the
		// activity.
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

	@Override
	protected void leftBtnHandle()
	{
		// The left header button, labelled cancel in initComponentValue, opens the message records
		// screen before finishing.
		Intent intent = new Intent();
		intent.setClass(this, MessageRecordsActivity.class);
		startActivity(intent);
		this.finish();
	}
}
