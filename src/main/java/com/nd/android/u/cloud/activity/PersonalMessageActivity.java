/*
 * Lets the user write a personal message, pick recipients and send it through a background request
 * that returns an smsid, then saves a MessageInfo record marked 100 on success or -1 on failure.
 * Recipients come from the static TreeNodeStatusObserverListeren.selectedList, which onStart reads
 * into selectcontractlist. onStart also rebuilds two views of that list: the summary text in
 * classtxtstringbuf and the grid rows in meumList, and both stay index-aligned with it. Setup must
 * run in the order initComponent, initComponentValue, initEvent, because the adapter is only built
 * once meumList exists. Back, the left header button and a successful send all lead to
 * MessageRecordsActivity.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.MessageInfoDAO;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.listener.TreeNodeStatusObserverListeren;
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
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 个人网信发送界面
 */
public class PersonalMessageActivity extends HeaderActivity {

	private EditText messageEditText;
	private RelativeLayout class_layout;
	private TextView maxSignNumText;
	private TextView currentSignNumText;
	private LinearLayout gridView_layout;

	private MyGridView gridview;
	private ImageView selectclass_img;

	private Button sendSMSButton;
	private EditText classtxtvalue;

	private InputMethodManager imm;

	private final String TAG = "PersonalMessageActivity";
	/**
	 * Recipient summary shown in classtxtvalue while that field lacks focus: the empty-prompt
	 * string at first, later a title prefix followed by comma-joined user names.
	 */
	private StringBuffer classtxtstringbuf = new StringBuffer();
	/**
	 * Grid rows, each a map with one "ItemText" name, kept at the same indices as
	 * selectcontractlist so a tapped grid position removes the matching recipient from both.
	 */
	private ArrayList<HashMap<String, Object>> meumList;
	private SimpleAdapter saItem;

	/**
	 * 选中的联系人uid
	 */
	private ArrayList<Long> selectcontractlist;

	/* 站内信发送任务 */
	private GenericTask mySendTask;
	/* 进度条 */
	private ProgressDialog m_dialog;

	/**
	 * Passed to getSmsid with each request and stored on every saved MessageInfo record.
	 */
	private int receiver_admit = 1;
	/**
	 * Comma-terminated recipient ids such as "12,34,", rebuilt on each send and saved on the
	 * record.
	 */
	private StringBuffer receiverids = new StringBuffer();

	int msgtype = 4;// 4为个人站网信

	/**
	 * Written on the UI thread by sendMessage before the task starts, and read on the background
	 * thread by getSmsid.
	 */
	private String sendmsg = "";// 发送站内信的内容
	/**
	 * Assigned only when getSmsid returns normally; after a failed send it still holds whatever an
	 * earlier send left, or null if there was none.
	 */
	private String smsid;
	private ImageView identity_bt_refresh;
	private LinearLayout message_bt_layout;
	private TextView signname_txt;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {

		// Views and listeners are set up only when the header base accepts the create, but true is
		// returned in both cases.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.personalmessage);
			initComponent();
			initComponentValue();
			initEvent();

		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restores a draft body passed under "sendmsg", as the member-selection click handler does
		// when leaving this screen.
		String sendmsg = getIntent().getStringExtra("sendmsg");
		if (!TextHelper.isEmpty(sendmsg)) {
			messageEditText.setText(sendmsg);// 恢复未发送的内容
			// Removing the extra means a later onStart, for example after returning from the
			// background, does not overwrite text typed since then.
			getIntent().removeExtra("sendmsg");
		}
		/**
		 * 当选择了发送的对象不为空
		 */
		selectcontractlist = TreeNodeStatusObserverListeren.selectedList;
		// selectcontractlist is the same list object as the static selectedList, so removals made
		// in the delete dialog also change that shared list.
		if (selectcontractlist != null && this.selectcontractlist.size() > 0) {
			// Summary and grid rows are rebuilt from scratch on every start, so earlier entries
			// never pile up.
			classtxtstringbuf.setLength(0);
			classtxtstringbuf.append(getString(R.string.edittxtnonull_persontitle));
			if (meumList == null) {
				meumList = new ArrayList<HashMap<String, Object>>();
			} else {
				meumList.clear();
			}
			int classlistsize = selectcontractlist.size();
			String username = "";
			UserCacheManager usercache = UserCacheManager.getInstance();
			for (int i = 0; i < classlistsize; i++) {
				OapUser oapuser = usercache.getUser(selectcontractlist.get(i));
				if (oapuser != null) {
					username = oapuser.getUserName();
				}
				classtxtstringbuf.append(username);
				if (i != classlistsize - 1) {
					classtxtstringbuf.append(",");
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemText", username);
				meumList.add(map);
			}
			// With the recipient field focused, the gray prompt and the grid are shown; otherwise
			// the black name summary is shown and the grid is collapsed.
			if (classtxtvalue.hasFocus()) {
				classtxtvalue.setText(getString(R.string.edittxtnull_persontitle));
				classtxtvalue.setTextColor(Color.GRAY);
				gridView_layout.setVisibility(View.VISIBLE);
			} else {
				classtxtvalue.setText(classtxtstringbuf.toString());
				classtxtvalue.setTextColor(Color.BLACK);
				gridView_layout.setVisibility(View.GONE);
			}
			// saItem already exists here because initEvent runs during create, before onStart.
			saItem.notifyDataSetChanged(); // 数据更新
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent); // 像这样调用才能返回一个新的Intent数据过来。
	}

	@Override
	public void initComponent() {
		super.initComponent();
		classtxtvalue = (EditText) findViewById(R.id.class_edittxt);
		signname_txt = (TextView) findViewById(R.id.signname_txt);
		currentSignNumText = (TextView) findViewById(R.id.currentSignNumText);
		maxSignNumText = (TextView) findViewById(R.id.maxSignNumText);
		messageEditText = (EditText) findViewById(R.id.messageEditText);
		gridview = (MyGridView) findViewById(R.id.gridView);
		selectclass_img = (ImageView) findViewById(R.id.selectclass_img);
		sendSMSButton = (Button) findViewById(R.id.sendSMSButton);
		class_layout = (RelativeLayout) findViewById(R.id.class_layout);
		gridView_layout = (LinearLayout) findViewById(R.id.gridView_layout);
		// These two views, the refresh icon and the records button, are looked up through another
		// package's R class.
		identity_bt_refresh = (ImageView) findViewById(com.nd.album.R.id.identity_bt_refresh2);
		message_bt_layout = (LinearLayout) findViewById(com.nd.album.R.id.message_bt_layout);
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		// The buffer starts as the gray prompt until onStart finds selected recipients.
		classtxtstringbuf.append(getString(R.string.edittxtnull_persontitle));
		meumList = new ArrayList<HashMap<String, Object>>();
		classtxtvalue.setText(classtxtstringbuf.toString());
		classtxtvalue.setTextColor(Color.GRAY);
		titleText.setText(getString(R.string.messagepersonal_title));

		signname_txt.setText(GlobalVariable.getInstance().getCurrentUserName());

		message_bt_layout.setVisibility(View.GONE);

		if (!TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName())) {
			// Space is kept for the "name:" prefix that sendMessage adds. For a limit of 70 and
			// the name "Li", len is 70 - 1 - 2 = 67, and "Li:" plus 67 characters makes 70.
			int len = Configuration.MESSAGELENG - 1 - GlobalVariable.getInstance().getCurrentUserName().length();
			maxSignNumText.setText("/" + len);
			messageEditText.setFilters(new InputFilter[] { new LengthFilter(len) });
		} else {
			// With no user name there is no prefix, so the whole limit is available for the body.
			messageEditText.setFilters(new InputFilter[] { new LengthFilter(Configuration.MESSAGELENG) });
		}
	}

	@Override
	public void initEvent() {
		super.initEvent();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// One click listener serves all five views and dispatches on the view id.
		sendSMSButton.setOnClickListener(imgOnClick);
		class_layout.setOnClickListener(imgOnClick);
		selectclass_img.setOnClickListener(imgOnClick);
		identity_bt_refresh.setOnClickListener(imgOnClick);
		message_bt_layout.setOnClickListener(imgOnClick);
		classtxtvalue.setOnFocusChangeListener(onfocuschangelistener);
		messageEditText.setOnFocusChangeListener(onfocuschangelistener);
		messageEditText.addTextChangedListener(textWatcher);

		/**
		 * 用已选联系人列表生成适配器
		 */
		if (meumList != null) {
			// Built over meumList itself, so later clear, add and remove calls on that list appear
			// once notifyDataSetChanged is called.
			saItem = new SimpleAdapter(this, meumList, // 数据源
					R.layout.friend_phone_item, // 子项布局
					// 数据源中对应的键
					new String[] { "ItemText" },
					// 子项布局中显示名字的TextView ID
					new int[] { R.id.ItemText });
			// 添加并且显示
			gridview.setAdapter(saItem);
			// 点击某人时弹出删除确认对话框
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// The tapped position becomes the index the dialog removes from both meumList
					// and selectcontractlist.
					AlertDialog dialog = new DeleteClassInfoDialog(PersonalMessageActivity.this, position).create();

					dialog.show();
				}
			});
		}
	}

	/*
	 * 监听grid框是否有焦点
	 */
	private OnFocusChangeListener onfocuschangelistener = new OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus matters; losing focus changes nothing here.
			if (hasFocus) {
				switch (v.getId()) {
				case R.id.messageEditText:
					// Moving to the body collapses the grid and shows the name summary in black.
					gridView_layout.setVisibility(View.GONE);
					classtxtvalue.setText(classtxtstringbuf.toString());
					classtxtvalue.setTextColor(Color.BLACK);
					imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
					break;
				case R.id.class_edittxt:
					// Focusing the recipient field swaps its text for the gray prompt and opens
					// the grid only when there are recipients. The keyboard is hidden because
					// names are chosen, not typed.
					classtxtvalue.setText(getString(R.string.edittxtnull_persontitle));
					classtxtvalue.setTextColor(Color.GRAY);
					if (selectcontractlist != null && selectcontractlist.size() > 0) {
						gridView_layout.setVisibility(View.VISIBLE);
					}
					imm.hideSoftInputFromWindow(classtxtvalue.getWindowToken(), 0);
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * 监听所有组件的事件
	 */
	private OnClickListener imgOnClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.class_layout:
			case R.id.selectclass_img:
				// The draft body and "jumpback" true are carried to member selection, and this
				// activity finishes, so onStart later restores the draft from the "sendmsg" extra.
				Intent intent = new Intent();
				intent.setClass(PersonalMessageActivity.this, SelectMemberActivity.class);
				intent.putExtra("sendmsg", messageEditText.getText().toString());
				intent.putExtra("jumpback", true);
				startActivity(intent);
				finish();
				break;
			case R.id.sendSMSButton:
				sendMessage();
				break;
			// The records button and the refresh icon both open the message records screen.
			case com.nd.album.R.id.message_bt_layout:
			case com.nd.album.R.id.identity_bt_refresh2:
				Intent recordsIntent = new Intent();
				recordsIntent.setClass(PersonalMessageActivity.this, MessageRecordsActivity.class);
				startActivity(recordsIntent);
				finish();
				break;
			}
		}
	};// onclicklistener定义完成

	private TextWatcher textWatcher = new TextWatcher() {

		// The counter shows the body's own length, without the name prefix counted in the limit.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 真正改变的在这里
			currentSignNumText.setText(s.length() + "");

		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	/**
	 * 获取发送的内容及人
	 * 
	 */
	private void sendMessage() {
		// 获取编辑框的内容
		if (TextHelper.isEmpty(messageEditText.getText().toString())) {
			ToastUtils.display(this, R.string.send_content_not_null);
		} else {
			// The sent text is "name:body", for example "Li:hi" for the user Li and the body "hi";
			// the saved record keeps only the body.
			if (!TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName())) {
				sendmsg = GlobalVariable.getInstance().getCurrentUserName() + ":"
						+ messageEditText.getText().toString();
			} else {
				sendmsg = messageEditText.getText().toString();
			}
			if (selectcontractlist != null) {
				int size = selectcontractlist.size();
				if (size != 0) {
					// The same ids fill a long array for the request and a string for the saved
					// record.
					long[] receiver_ids = new long[size];
					receiverids.setLength(0);
					for (int i = 0; i < size; i++) {
						receiverids.append(String.valueOf(selectcontractlist.get(i)) + ",");
						receiver_ids[i] = selectcontractlist.get(i);
					}
					// The keyboard is hidden only when there is something to send.
					PubFunction.hideKeyboard(this, messageEditText);
					sendMessage2C(receiver_ids);
				} else {
					ToastUtils.display(this, R.string.receive_object_not_null);
				}
			} else {
				ToastUtils.display(this, R.string.receive_object_not_null);
			}
		}
	}

	/**
	 * 发送个人网信
	 */
	public void sendMessage2C(long[] recerver_ids) {
		// A new task starts only when no earlier send is still running, so repeated taps during a
		// send are ignored.
		if (mySendTask == null || mySendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mySendTask = new SendMessageTask();
			mySendTask.setListener(mySendMessageTaskListener);

			TaskParams params = new TaskParams();
			params.put("recerver_ids", recerver_ids);
			mySendTask.execute(params);
		}
	}

	private class SendMessageTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			String ErrorResult;
			long[] recerver_ids = null;
			try {
				// Reads back the id array that sendMessage2C put under "recerver_ids".
				recerver_ids = (long[]) param.get("recerver_ids");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				// recerver_ids may be null here if reading the parameter threw. smsid is a field of
				// the activity, read later in onPostExecute through the task and this
				// listener.
				smsid = OapRequestProcessImpl.getInstance().getSmsid(msgtype, recerver_ids, receiver_admit, sendmsg);
				Log.v(TAG, "smsid: " + smsid);
			} catch (HttpAuthException e) {
				e.printStackTrace();
				// The task's message carries the HTTP status code as text, and onPostExecute turns
				// that code into a toast.
				ErrorResult = "" + e.getStatusCode();
				message = ErrorResult;
				return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				ErrorResult = "" + e.getStatusCode();
				message = ErrorResult;
				return TaskResult.FAILED;
			} catch (HttpServerException e) {
				e.printStackTrace();

				ErrorResult = "" + e.getStatusCode();
				message = ErrorResult;
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				ErrorResult = "" + e.getStatusCode();
				message = ErrorResult;
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON failure reports "0", which matches no special code and so gets the
				// generic failure toast.
				ErrorResult = "" + 0;
				message = ErrorResult;
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

	/**
	 * Runs its callbacks on the UI thread around SendMessageTask: a progress dialog before, and a
	 * record, a toast and navigation after.
	 */
	private TaskListener mySendMessageTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			String sendnamestring = classtxtstringbuf.toString();
			// The first four characters of the summary are dropped before it is saved as the
			// recipient names; a string of four characters or fewer is kept whole.
			if (sendnamestring != null && sendnamestring.length() > 4)
				sendnamestring = sendnamestring.substring(4);
			// Success saves a record with issuccess 100 and moves to the records screen. Failure
			// saves one with -1 and stays here, so the draft can be sent again.
			if (result == TaskResult.OK) {
				MessageInfo messageinfo = new MessageInfo();
				Date d = Calendar.getInstance().getTime();
				messageinfo.setTime(d);
				messageinfo.setMsgtype(msgtype);
				messageinfo.setIssuccess(100);
				messageinfo.setReceiveradmit(receiver_admit);
				messageinfo.setReceiver_ids(receiverids.toString());
				messageinfo.setSendtoname(sendnamestring);
				messageinfo.setMsg(messageEditText.getText().toString());
				messageinfo.setSelfuid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				messageinfo.setSmsid(smsid);
				MessageInfoDAO msginfodao = ContactDaoFactory.getImpl(MessageInfoDAO.class);
				msginfodao.insertMessageInfo(messageinfo);

				ToastUtils.display(PersonalMessageActivity.this, R.string.send_msg_request_success);
				Intent intent = new Intent();
				intent.setClass(PersonalMessageActivity.this, MessageRecordsActivity.class);
				startActivity(intent);
				finish();
			} else {
				String statuscode = task.getMessage();
				// 403, 406 and 411 have their own messages; any other code, or none, gets the
				// generic failure text.
				if (statuscode != null && statuscode.equals("403")) {
					ToastUtils.display(PersonalMessageActivity.this, R.string.no_authority_to_send);
				} else if (statuscode != null && statuscode.equals("406")) {
					ToastUtils.display(PersonalMessageActivity.this, R.string.send_2_too_many_friends);
				} else if (statuscode != null && statuscode.equals("411")) {
					ToastUtils.display(PersonalMessageActivity.this, R.string.unit_has_not_enough_msg_to_send);

				} else {
					ToastUtils.display(PersonalMessageActivity.this, R.string.send_msg_request_fail);
				}
				MessageInfo messageinfo = new MessageInfo();
				Date d = Calendar.getInstance().getTime();
				messageinfo.setTime(d);
				messageinfo.setReceiveradmit(receiver_admit);
				messageinfo.setMsgtype(msgtype);
				messageinfo.setIssuccess(-1);
				messageinfo.setSendtoname(sendnamestring);
				messageinfo.setReceiver_ids(receiverids.toString());
				messageinfo.setMsg(messageEditText.getText().toString());
				messageinfo.setSelfuid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				messageinfo.setSmsid(smsid);
				MessageInfoDAO msginfodao = ContactDaoFactory.getImpl(MessageInfoDAO.class);
				msginfodao.insertMessageInfo(messageinfo);
			}
			// The dialog is dismissed last, after the record is saved and any navigation has
			// started.
			if (m_dialog != null) {
				m_dialog.dismiss();
			}

		}

		@Override
		public void onPreExecute(GenericTask task) {
			// 启动进度指示
			onBegin(getResources().getString(R.string.get_org_info_fail));
		}
	};

	private void onBegin(String msg) {
		// 创建并显示进度指示条
		m_dialog = ProgressDialog.show(this, "", msg, true);
		// Being cancelable, back closes the dialog but does not stop the running task.
		m_dialog.setCancelable(true);
	}

	/**
	 * activity的回收
	 */
	@Override
	protected void onDestroy() {
		// A send still running when the activity is destroyed is cancelled, and its dialog is
		// closed.
		if (mySendTask != null && mySendTask.getStatus() == AsyncTask.Status.RUNNING) {
			mySendTask.cancel(true);
		}
		if (m_dialog != null) {
			m_dialog.cancel();
		}
		super.onDestroy();
	};

	/**
	 * 设置按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first back event opens the records screen, so holding the key does not
			// start it repeatedly; the event still goes on to super.
			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent();
				intent.setClass(PersonalMessageActivity.this, MessageRecordsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void leftBtnHandle() {
		// The left header button leads to the same records screen as back.
		Intent intent = new Intent();
		intent.setClass(PersonalMessageActivity.this, MessageRecordsActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Confirmation dialog that removes the recipient at a fixed grid index when its positive
	 * button is pressed.
	 */
	class DeleteClassInfoDialog extends AlertDialog.Builder {
		private int index;

		public DeleteClassInfoDialog(Context context, int index) {
			super(context);
			this.index = index;

			setTitle(R.string.delete_someone);
			setMessage(R.string.sure_delete_someone_from_list);
			initEvent();
		}

		public void initEvent() {
			// 为按钮设置点击侦听器
			setPositiveButton(com.nd.teamfile.R.string.ok, new DialogInterface.OnClickListener() {// 按钮的事件是在这儿添加的
						public void onClick(DialogInterface dialog, int which) {
							// 从已选列表中删除一条联系人信息
							meumList.remove(index);
							selectcontractlist.remove(index);
							// 给适配器一个更新数据的通知
							saItem.notifyDataSetChanged();

							int size = selectcontractlist.size();
							// With no recipients left, the grid closes and the field returns to
							// the gray prompt.
							if (size == 0) {
								gridView_layout.setVisibility(View.GONE);
								classtxtstringbuf.setLength(0);
								classtxtvalue.setText(getString(R.string.edittxtnull_persontitle));
								classtxtvalue.setTextColor(Color.GRAY);
							} else {
								// Only the buffer is rebuilt here; the field shows the new summary
								// once messageEditText gains focus or onStart runs.
								classtxtstringbuf.setLength(0);
								classtxtstringbuf
										.append(getString(R.string.edittxtnonull_persontitle));
								String username = "";
								UserCacheManager usercache = UserCacheManager.getInstance();
								for (int i = 0; i < size; i++) {
									OapUser oapuser = usercache.getUser(selectcontractlist.get(i));
									if (oapuser != null) {
										username = oapuser.getUserName();
									}
									classtxtstringbuf.append(username);
									if (i != size - 1) {
										classtxtstringbuf.append(",");
									}
								}
							}
						}
					});
			// 为按钮设置点击侦听器
			setNegativeButton(com.nd.rj.common.R.string.cancel, new DialogInterface.OnClickListener() {// 按钮的事件是在这儿添加的
						public void onClick(DialogInterface dialog, int which) {
							// Cancel leaves both lists unchanged.
							dialog.dismiss();
						}
					});
		}

	}
}
