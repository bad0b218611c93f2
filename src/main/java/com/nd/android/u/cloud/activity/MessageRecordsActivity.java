/*
 * Lists the current user's stored SMS records, lets the user select and delete them, and resends
 * one record in the background. getMessageRecords loads the list from MessageInfoDAO into
 * groupList; romovelist holds the selected records, and both are given to MessageRecordsAdapter
 * together with myHandler, which handles check, clear, single-delete and resend messages. showface
 * records the mode (1 normal, 2 multi-select): rightBtnHandle enters mode 2, and leftBtnHandle,
 * the back key or deleting the last record return to 1. A resend stores its record in
 * resendMsgInfo, runs ReSendMessageTask, and the listener writes the outcome back to the database
 * and reloads the list.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.common.ApplicationVariable;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.adapter.MessageRecordsAdapter;
import com.nd.android.u.contact.dao.MessageInfoDAO;
import com.nd.android.u.contact.dao.SmsQueryDetailDAO;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * 短信记录页面
 */
public class MessageRecordsActivity extends HeaderActivity
{

	private static final String TAG = "MessageRecordsActivity";
	// 请求发送短信的Task
	private GenericTask reSendTask;
	// 需要重发的消息
	private MessageInfo resendMsgInfo;
	/**
	 * Header row inflated from create_message_list_head; it is attached in normal mode and removed
	 * while multi-select is on.
	 */
	private LinearLayout getMoreView;
	/**
	 * Records currently ticked; bulk delete removes exactly these from groupList, and the adapter
	 * is given this same reference.
	 */
	private ArrayList<MessageInfo> romovelist = new ArrayList<MessageInfo>(); // 保存选定的内容

	private Button deletebtn;
	private Button createmessage_bn;
	/**
	 * Screen mode: 1 is the normal list, 2 is multi-select with the delete button and select-all
	 * row shown; onStart branches on it.
	 */
	private int showface = 1;
	private List<MessageInfo> groupList;
	private MessageRecordsAdapter adapter;
	private LinearLayout select_layout;// 全选Linearlayout
	private CheckBox selectall_bt;// 全选按钮
	private boolean isCheck = false;// 全选按钮是否选
	private ListView listView = null;
	private ProgressDialog my_dialog;// 提示框
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:// 子项复选框选中触发

					// Select-all turns on only when every record is ticked, e.g. 3 records with 3
					// in romovelist; with 2 of 3 it is left as it was.
					if (groupList.size() == romovelist.size())
					{
						setCheckBoxState(true);
					}
					break;

				case 2:// 子项复选框清空触发

					// Only the checkbox and isCheck change here; the adapter's own select-all flag
					// is not touched, so other ticks remain.
					setCheckBoxState(false);
					break;
				case 3:// 删除单条消息
					MessageInfo msginfo = (MessageInfo) msg.obj;
					if (msginfo != null)
					{
						// A single delete removes the MessageInfo row by id and the matching
						// SmsQueryDetail row by smsid, then drops the record from both lists so
						// the adapter stops showing or counting it.
						ContactDaoFactory.getImpl(MessageInfoDAO.class).deleteMessageInfoById(msginfo.getId());
						ContactDaoFactory.getImpl(SmsQueryDetailDAO.class)
								.deleteSmsQueryDetailById(msginfo.getSmsid());
						groupList.remove(msginfo);
						romovelist.remove(msginfo);
						adapter.notifyDataSetChanged();
					}
					break;
				case 4:// 重发消息
					MessageInfo resendInfo = (MessageInfo) msg.obj;
					if (resendInfo != null)
					{
						resendMessage2C(resendInfo);
					}
					break;
				default:
					break;
			}
		};
	};
	/**
	 * 右边按钮和确认删除 监听
	 */
	private View.OnClickListener imgOnClick = new View.OnClickListener()
	{
		// Reused across clicks, so each is emptied with setLength(0) before a new list is built.
		private StringBuffer ids = new StringBuffer();
		private StringBuffer smsids = new StringBuffer();

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case com.nd.album.R.id.header_btn_right2:
					if (romovelist != null && romovelist.size() > 0)
					{
						int size = romovelist.size();
						ids.setLength(0);
						smsids.setLength(0);
						// Joins ids and smsids in the same order with commas and no trailing
						// comma, e.g. ids 4, 7 and 9 give "4,7,9".
						for (int i = 0; i < size; i++)
						{
							ids.append(romovelist.get(i).getId());
							smsids.append(romovelist.get(i).getSmsid());
							if (i != size - 1)
							{
								ids.append(",");
								smsids.append(",");
							}

						}
						// Nothing is deleted yet; the joined ids travel to the confirmation
						// dialog, whose OK button does the deletion.
						DeleteMessageInfoDialog dialog = new DeleteMessageInfoDialog(MessageRecordsActivity.this, ids
								.toString(), smsids.toString());
						AlertDialog alertDialog = dialog.create();
						alertDialog.show();
					}

					break;

				case R.id.selectall_bt:
				case R.id.select_layout:
					// 点击按钮，实现状态的切换
					if (isCheck)
					{
						isCheck = false;
					}
					else
					{
						isCheck = true;
					}
					setCheckbox();
					break;
				case R.id.createmessage_bn:
					// 创建短信
					Intent intent = new Intent();
					intent.setClass(MessageRecordsActivity.this, SelectMemberActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Confirmation dialog for a bulk delete; it keeps the comma-joined ids and smsids built by
	 * imgOnClick and passes each whole string to its DAO.
	 */
	class DeleteMessageInfoDialog extends AlertDialog.Builder
	{
		private String ids;
		private String smsids;

		public DeleteMessageInfoDialog(Context context, String ids, String smsids)
		{
			super(context);
			this.ids = ids;
			this.smsids = smsids;
			this.setTitle(R.string.delete_record);
			this.setMessage(R.string.sure_delete_selected_msg);
			initEvent();
		}

		public void initEvent()
		{
			this.setPositiveButton(com.nd.teamfile.R.string.ok, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ContactDaoFactory.getImpl(MessageInfoDAO.class).deleteMessageInfoById(ids);
					ContactDaoFactory.getImpl(SmsQueryDetailDAO.class).deleteSmsQueryDetailById(smsids);
					// Removes the selected records from the in-memory list to match the rows just
					// deleted.
					groupList.removeAll(romovelist);
					if (groupList.size() == 0)
					{
						// With no records left, multi-select is ended. The adapter is detached
						// before the header is re-added and attached again afterwards, because
						// older ListView versions accept header views only while no adapter is
						// set.
						listView.setAdapter(null);
						listView.addHeaderView(getMoreView);
						listView.setAdapter(adapter);
						rightBtn.setVisibility(View.VISIBLE);
						deletebtn.setVisibility(View.GONE);
						select_layout.setVisibility(View.GONE);
						adapter.setShowFlag(false);
						showface = 1;
						selectall_bt.setChecked(false);
					}
					// Clears the adapter's select-all flag and the selection for both outcomes,
					// emptied list or not.
					adapter.setSelect(false);
					romovelist.clear();
					adapter.notifyDataSetChanged();
				}
			});
			this.setNegativeButton(com.nd.rj.common.R.string.cancel, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();

				}
			});
		}

	}

	@Override
	protected boolean _onCreate(Bundle savedInstanceState)
	{
		// The layout and listeners are set up only when the base setup succeeds; true is returned
		// either way.
		if (super._onCreate(savedInstanceState))
		{
			this.setContentView(R.layout.message_records_layout);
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
		// Returning in multi-select mode keeps the current list and ticks and only re-shows the
		// delete controls; otherwise the list is reloaded from the database and all selection
		// state is reset.
		if (showface == 2)
		{
			rightBtn.setVisibility(View.GONE);
			deletebtn.setVisibility(View.VISIBLE);
			select_layout.setVisibility(View.VISIBLE);
			adapter.setShowFlag(true);
			adapter.notifyDataSetChanged();
		}
		else
		{
			groupList = getMessageRecords();
			romovelist.clear();
			adapter.setGroupList(groupList);
			rightBtn.setVisibility(View.VISIBLE);
			deletebtn.setVisibility(View.GONE);
			select_layout.setVisibility(View.GONE);
			adapter.setShowFlag(false);
			adapter.notifyDataSetChanged();
			selectall_bt.setChecked(false);
			isCheck = false;
		}
		FlurryAgent.onEvent("event_sendJXLsms");
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		getMoreView = (LinearLayout) LayoutInflater.from(MessageRecordsActivity.this).inflate(
				R.layout.create_message_list_head, null);
		listView = (ListView) this.findViewById(R.id.message_records_list);
		// The header is added before setAdapter, as older ListView versions require.
		listView.addHeaderView(getMoreView);
		groupList = getMessageRecords();
		adapter = new MessageRecordsAdapter(MessageRecordsActivity.this, groupList, romovelist, myHandler);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		// The header's second right button acts as the confirm-delete button and is shown only in
		// multi-select mode.
		deletebtn = (Button) this.findViewById(com.nd.album.R.id.header_btn_right2);
		createmessage_bn = (Button) this.findViewById(R.id.createmessage_bn);
		select_layout = (LinearLayout) this.findViewById(R.id.select_layout);
		selectall_bt = (CheckBox) this.findViewById(R.id.selectall_bt);
	}

	@Override
	public void initComponentValue()
	{
		super.initComponentValue();
		titleText.setText(getString(R.string.messagerecords_title));
		rightBtn.setVisibility(View.GONE);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(com.nd.album.R.string.del);
		rightBtn.setBackgroundResource(com.nd.album.R.drawable.bt_header_right_bg);
		deletebtn.setVisibility(View.GONE);
		deletebtn.setText(com.nd.album.R.string.del);
		deletebtn.setBackgroundResource(com.nd.album.R.drawable.bt_header_right_bg);
		// Every click target shares imgOnClick, which dispatches on the view id.
		rightBtn.setOnClickListener(imgOnClick);
		deletebtn.setOnClickListener(imgOnClick);
		createmessage_bn.setOnClickListener(imgOnClick);
		selectall_bt.setOnClickListener(imgOnClick);
		select_layout.setOnClickListener(imgOnClick);
	}

	/** 获取短信记录列表 */
	protected List<MessageInfo> getMessageRecords()
	{

		// With no current user the field is returned unchanged: the previous list, or null if none
		// was ever loaded. Besides returning it, the method also assigns groupList.
		if (ApplicationVariable.INSTANCE.getCurrentUser() != null)
		{
			groupList = ContactDaoFactory.getImpl(MessageInfoDAO.class).findMessageInfo(
					ApplicationVariable.INSTANCE.getCurrentUser().getUid());
		}
		return groupList;
	}

	/**
	 * 控制全选按钮的变换
	 */
	private void setCheckbox()
	{
		// Pushes isCheck to both the checkbox and the adapter, so every row follows the select-all
		// state.
		selectall_bt.setChecked(isCheck);
		adapter.setSelect(isCheck);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 控制全选按钮根据时间的状态变换
	 */
	private void setCheckBoxState(boolean isSelect)
	{
		// Syncs only the checkbox and isCheck with item-level changes, without telling the adapter
		// to select or clear every row.
		selectall_bt.setChecked(isSelect);
		isCheck = isSelect;
	}

	/** 多选状态监听 */
	@Override
	protected void rightBtnHandle()
	{
		// Multi-select is not entered for an empty or missing list.
		if (groupList == null || groupList.size() == 0)
			return;
		select_layout.setVisibility(View.VISIBLE);
		showface = 2;
		rightBtn.setVisibility(View.GONE);
		deletebtn.setVisibility(View.VISIBLE);
		adapter.setShowFlag(true);
		// The header row is detached while selecting and re-added when multi-select ends.
		listView.removeHeaderView(getMoreView);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void leftBtnHandle()
	{
		// A visible delete button means multi-select mode; back then returns to normal mode
		// (re-adding the header as in the dialog), and otherwise the screen closes.
		if (deletebtn.isShown())
		{
			showface = 1;// 面板状态
			listView.setAdapter(null);
			listView.addHeaderView(getMoreView);
			listView.setAdapter(adapter);
			rightBtn.setVisibility(View.VISIBLE);
			deletebtn.setVisibility(View.GONE);
			select_layout.setVisibility(View.GONE);
			adapter.setShowFlag(false);
			adapter.notifyDataSetChanged();
		} else
		{
			finish();
		}
	}
	/**
	 * 捕获按键事件 后退时未恢复部分按钮状态，进入销毁过程，不再触发后退按键监听leftBtnHandler方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// Repeated back events from a held key go to the default handling.
				if (event.getRepeatCount() != 0)
				{
					return super.onKeyDown(keyCode, event);
				}
				
				// Same exit from multi-select as leftBtnHandle; the key is consumed by returning
				// true, while in normal mode the default handling closes the screen.
				if (deletebtn.isShown())
				{
					showface = 1;// 面板状态
					listView.setAdapter(null);
					listView.addHeaderView(getMoreView);
					listView.setAdapter(adapter);
					rightBtn.setVisibility(View.VISIBLE);
					deletebtn.setVisibility(View.GONE);
					select_layout.setVisibility(View.GONE);
					adapter.setShowFlag(false);
					adapter.notifyDataSetChanged();
				} else
				{
					return super.onKeyDown(keyCode, event);
				}
				
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Keeps getIntent returning the newest intent when the activity is reused.
		setIntent(intent);
	}

	public void resendMessage2C(MessageInfo msginfo)
	{
		// Only one resend runs at a time. A call made while a resend is running is ignored, so the
		// running task keeps its own record.
		if (reSendTask == null || reSendTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			// Set before execute because both the background task and the listener read this
			// shared record.
			resendMsgInfo = msginfo;
			reSendTask = new ReSendMessageTask();
			reSendTask.setListener(reSendMessageTaskListener);
			TaskParams params = new TaskParams();
			reSendTask.execute(params);
		}
	}

	private TaskListener reSendMessageTaskListener = new TaskAdapter()
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			// On success the record is stamped with the current time and issuccess 100 and written
			// with insertMessageInfo.
			if (result == TaskResult.OK)
			{
				// 成功后更新db
				resendMsgInfo.setTime(Calendar.getInstance().getTime());
				resendMsgInfo.setIssuccess(100);
				ContactDaoFactory.getImpl(MessageInfoDAO.class).insertMessageInfo(resendMsgInfo);
				ToastUtils.display(MessageRecordsActivity.this, R.string.send_msg_request_success);
			}
			else
			{
				// 失败后更新db
				String statuscode = task.getMessage();
				// task.getMessage holds the status code string set in _doInBackground; 403, 406
				// and 411 get specific toasts, and any other code, including "0" from a JSON
				// error, gets the generic failure toast.
				if (statuscode != null && statuscode.equals("403"))
				{
					ToastUtils.display(MessageRecordsActivity.this, R.string.no_authority_to_send);
				}
				else if (statuscode != null && statuscode.equals("406"))
				{
					ToastUtils.display(MessageRecordsActivity.this, R.string.send_2_too_many_friends);
				}
				else if (statuscode != null && statuscode.equals("411"))
				{
					ToastUtils.display(MessageRecordsActivity.this, R.string.unit_has_not_enough_msg_to_send);
				}
				else
				{
					ToastUtils.display(MessageRecordsActivity.this, R.string.send_msg_request_fail);
				}
				resendMsgInfo.setTime(Calendar.getInstance().getTime());
				// Failures are stored with issuccess -1 and the current time.
				resendMsgInfo.setIssuccess(-1);
				ContactDaoFactory.getImpl(MessageInfoDAO.class).insertMessageInfo(resendMsgInfo);
			}
			if (my_dialog != null)
			{
				my_dialog.dismiss();
			}
			//刷新当前list
			groupList = getMessageRecords();
			adapter.setGroupList(groupList);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onPreExecute(GenericTask task)
		{
			// Shows the progress dialog on the UI thread before the background work starts.
			onBegin(getResources().getString(R.string.send_addfriend));
		}
	};

	private void onBegin(String msg)
	{
		// Indeterminate and cancelable; the listener and onDestroy close it.
		my_dialog = ProgressDialog.show(this, "", msg, true);
		my_dialog.setCancelable(true);
	}

	private class ReSendMessageTask extends GenericTask
	{

		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			String smsid;
			// receiver_ids is stored as a comma-separated list and split into individual
			// recipients; a unit notice has none and is resent, as sent, to the whole unit.
			String[] ids = resendMsgInfo.getReceiver_ids() == null ? null : resendMsgInfo.getReceiver_ids().split(",");
			try
			{
				int msgtype = resendMsgInfo.getMsgtype();
				// Message type 5 is sent as type 1; any other type is sent unchanged.
				if (msgtype == 5)
				{
					msgtype = 1;
				}
				// The body is prefixed with the current user name and a colon, e.g. user name u
				// and text hi are sent as "u:hi".
				smsid = OapRequestProcessImpl.getInstance().sendsms(msgtype, ids, resendMsgInfo.getReceiveradmit(),
						GlobalVariable.getInstance().getCurrentUserName() + ":" + resendMsgInfo.getMsg());
				// The smsid returned by the server is kept on the record so the insert in
				// onPostExecute stores it.
				resendMsgInfo.setSmsid(smsid);
				Log.v(TAG, "smsid: " + smsid);
			}
			catch (HttpAuthException e)
			{
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				// The status code goes into the inherited message field as text, where the
				// listener reads it through getMessage.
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
				// A JSON error has no HTTP status, so "0" is reported and the listener shows the
				// generic failure toast.
				int statuscode = 0;
				message = statuscode + "";
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

	@Override
	protected void onDestroy()
	{
		// Stops a running resend and closes the progress dialog before the activity is torn down.
		if (reSendTask != null && reSendTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			reSendTask.cancel(true);
		}

		if (my_dialog != null)
		{
			my_dialog.cancel();
		}
		super.onDestroy();
	}

}
