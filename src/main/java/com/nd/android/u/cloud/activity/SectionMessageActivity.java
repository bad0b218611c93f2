/*
 * Screen for composing a text notice to the people of selected sections and sending it through
 * OapRequestProcessImpl. The section list comes from GlobalVariable at creation and later from a
 * "selectclasslist" intent extra read in onStart, and is mirrored into a grid of removable names
 * and a comma-joined summary in the class field. Three checkboxes add up to a recipient code, and
 * the send button checks the inputs and then runs a background task. That task's result is saved
 * as a MessageInfo record whether it succeeded or failed. Fields such as sendmsg, receiver_admit
 * and smsid are shared between the UI thread and the task.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.contact.dao.MessageInfoDAO;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.contact.dataStructure.OapGrade;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

public class SectionMessageActivity extends HeaderActivity {

	private final String TAG = SectionMessageActivity.class.getSimpleName();

	/**
	 * Sum of parentType, studentType and teacherType, computed in sendMessage; the task sends it
	 * and the result record stores it.
	 */
	private int receiver_admit = 0;

	/**
	 * The values 4, 2 and 8 are distinct powers of two, so each sum names one set of boxes; for
	 * example, parent plus teacher gives 4 + 8 = 12.
	 */
	private static final int PARENTTYPE = 4;
	private static final int STUDENTTYPE = 2;
	private static final int TEACHERTYPE = 8;

	/**
	 * parentType starts as PARENTTYPE, and the other two start at 0. This assumes the parent checkbox
	 * is initially checked in the layout, because these fields change only when a checkbox fires a
	 * change event.
	 */
	private int parentType = PARENTTYPE;
	private int studentType = 0;
	private int teacherType = 0;

	/**
	 * Holds one map per section under the key "ItemText" and backs saItem. Its indexes stay
	 * parallel to sectionList because both are filled by the same loops and trimmed together on
	 * delete.
	 */
	private ArrayList<HashMap<String, Object>> meumList;
	private SimpleAdapter saItem;

	private MyGridView gridview;
	private CheckBox parent;
	private CheckBox student;
	private CheckBox teacher;
	private EditText classtxtvalue;
	private TextView signname_txt;// 用户签名值
	private TextView currentSignNumText;// 当前输入签名长度
	private TextView maxSignNumText;// 最大签名长度
	private EditText messageEditText;
	private Button sendSMSButton;
	private ImageView selectclass_img;
	private RelativeLayout class_layout;
	private LinearLayout gridView_layout;

	/**
	 * Holds the edittxtnonull_sectiontitle prefix followed by the section names joined by commas,
	 * or the empty placeholder when no section is chosen.
	 */
	private StringBuffer classtxtstringbuf = new StringBuffer();
	private InputMethodManager imm;
	private GenericTask mySendTask;
	private ArrayList<OapGrade> sectionList;
	private ProgressDialog m_dialog;

	/**
	 * Comma-joined grade ids with a trailing comma, stored with the local record.
	 */
	private StringBuffer receiverids = new StringBuffer();
	/**
	 * Fixed type passed to getSmsid and saved in each MessageInfo.
	 */
	int msgtype = 2;
	private String sendmsg = "";
	/**
	 * Written by the background task and read in onPostExecute when the record is saved.
	 */
	private String smsid;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {

		// The layout and listeners are set up only when the header base class accepts creation;
		// true is returned either way.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.sectionmessage);
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onStart() {
		super.onStart();
		// onNewIntent calls setIntent, so this reads the latest intent rather than the one that
		// first created the activity.
		Intent intent = getIntent();
		ArrayList<OapGrade> selectclasslisttemp = (ArrayList<OapGrade>) intent.getSerializableExtra("selectclasslist");
		// With no list, or an empty one, in the extra, the sections already shown are left as they
		// are.
		if (selectclasslisttemp == null || selectclasslisttemp.size() <= 0) {
			return;
		}

		classtxtstringbuf.setLength(0);
		classtxtstringbuf.append(getString(R.string.edittxtnonull_sectiontitle));

		sectionList = selectclasslisttemp;
		// The existing list is cleared and refilled instead of replaced, because saItem holds a
		// reference to this list instance.
		if (meumList == null) {
			meumList = new ArrayList<HashMap<String, Object>>();
		} else {
			meumList.clear();
		}
		HashMap<String, Object> map = null;
		int classlistsize = sectionList.size();
		for (int i = 0; i < classlistsize; i++) {
			classtxtstringbuf.append(sectionList.get(i).getGradename());
			if (i != classlistsize - 1) {
				classtxtstringbuf.append(",");
			}
			map = new HashMap<String, Object>();
			map.put("ItemText", sectionList.get(i).getGradename());
			meumList.add(map);

		}
		// This matches the focus listener: while the class field has focus it shows the grey
		// placeholder and the grid, and otherwise the black summary.
		if ( classtxtvalue.hasFocus() ) {
			classtxtvalue.setText(getString(R.string.edittxtnull_sectiontitle));
			classtxtvalue.setTextColor(Color.GRAY);
			gridView_layout.setVisibility(View.VISIBLE);
		} else {
			classtxtvalue.setText(classtxtstringbuf.toString());
			classtxtvalue.setTextColor(Color.BLACK);
			gridView_layout.setVisibility(View.GONE);
		}
		
		saItem.notifyDataSetChanged();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent in onStart would keep returning the old intent and miss a newly
		// passed section list.
		setIntent(intent);
	}

	@Override
	public void initComponent() {
		super.initComponent();
		parent = (CheckBox) this.findViewById(R.id.parent);
		student = (CheckBox) this.findViewById(R.id.student);
		teacher = (CheckBox) this.findViewById(R.id.teacher);
		classtxtvalue = (EditText) this.findViewById(R.id.class_edittxt);
		signname_txt = (TextView) this.findViewById(R.id.signname_txt);
		currentSignNumText = (TextView) this.findViewById(R.id.currentSignNumText);
		maxSignNumText = (TextView) this.findViewById(R.id.maxSignNumText);
		messageEditText = (EditText) this.findViewById(R.id.messageEditText);
		gridview = (MyGridView) this.findViewById(R.id.gridView);
		selectclass_img = (ImageView) this.findViewById(R.id.selectclass_img);
		sendSMSButton = (Button) this.findViewById(R.id.sendSMSButton);
		class_layout = (RelativeLayout) findViewById(R.id.class_layout);
		gridView_layout = (LinearLayout) findViewById(R.id.gridView_layout);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initComponentValue() {
		super.initComponentValue();
			
		// The initial sections come from the shared GlobalVariable singleton, not from the intent.
		sectionList = (ArrayList<OapGrade>) GlobalVariable.getInstance().getSectionList();
		if (sectionList != null && sectionList.size() > 0) {
			classtxtstringbuf.setLength(0);
			classtxtstringbuf.append(getString(R.string.edittxtnonull_sectiontitle));
			
			meumList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = null;

			int initclasslistsize = sectionList.size();
			for (int i = 0; i < initclasslistsize; i++) {
				classtxtstringbuf.append(sectionList.get(i).getGradename());
				if (i != initclasslistsize - 1) {
					classtxtstringbuf.append(",");
				}
				map = new HashMap<String, Object>();
				map.put("ItemText", sectionList.get(i).getGradename());
				meumList.add(map);
			}
		} else {
			// The buffer is still empty here, so it ends up holding only the placeholder text.
			classtxtstringbuf.append(getString(R.string.edittxtnull_sectiontitle));
			meumList = new ArrayList<HashMap<String, Object>>();
		}
		classtxtvalue.setText(classtxtstringbuf.toString());
		classtxtvalue.setTextColor(Color.BLACK);
		leftBtn.setText(com.nd.rj.common.R.string.cancel);
		titleText.setText(getString(R.string.send_section_notification));
		signname_txt.setText(GlobalVariable.getInstance().getCurrentUserName());
		
		// The limit leaves room for the sender name and the ":" that sendMessage puts in front of
		// the text. For example, with a limit of 70 and a four-character name, the user may type
		// 70 - 1 - 4 = 65 characters.
		if (!TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName())) {
			int len = Configuration.MESSAGELENG - 1 - GlobalVariable.getInstance().getCurrentUserName().length();
			maxSignNumText.setText("/" + len);
			messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len) });
		} else {
			messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Configuration.MESSAGELENG) });
		}	
	}

	@Override
	public void initEvent() {
		super.initEvent();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		sendSMSButton.setOnClickListener(imgOnClick);
		class_layout.setOnClickListener(imgOnClick);
		selectclass_img.setOnClickListener(imgOnClick);
		classtxtvalue.setOnFocusChangeListener(onfocuschangelistener);
		messageEditText.setOnFocusChangeListener(onfocuschangelistener);
		messageEditText.addTextChangedListener(textWatcher);
		parent.setOnCheckedChangeListener(myOnCheckedChangeListener);
		student.setOnCheckedChangeListener(myOnCheckedChangeListener);
		teacher.setOnCheckedChangeListener(myOnCheckedChangeListener);

		// meumList is always set by initComponentValue, so the adapter is created whenever this
		// runs after it.
		if (meumList != null) {
			saItem = new SimpleAdapter(this, meumList, R.layout.friend_phone_item, new String[] { "ItemText" }, new int[] { R.id.ItemText });
			gridview.setAdapter(saItem);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
					// The clicked grid position is the index removed from both meumList and
					// sectionList if the user confirms.
					AlertDialog dialog = new DeleteClassInfoDialog(SectionMessageActivity.this,
							position).create();
					dialog.show();
				}

			});
		}
	}

	private OnFocusChangeListener onfocuschangelistener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only focus gains are handled; losing focus changes nothing.
			if (hasFocus) {
				switch (v.getId()) {
				case R.id.messageEditText:
					gridView_layout.setVisibility(View.GONE);
					classtxtvalue.setText(classtxtstringbuf.toString());
					classtxtvalue.setTextColor(Color.BLACK);
					// The message field gets the keyboard, and the grid of chosen sections is
					// folded away.
					imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
					break;
				case R.id.class_edittxt:
					classtxtvalue.setText(getString(R.string.edittxtnull_sectiontitle));
					classtxtvalue.setTextColor(Color.GRAY);
					// The class field works as a selector, so it hides the keyboard and shows the
					// grid only when there are sections to remove.
					if(sectionList != null && sectionList.size() > 0) {
						gridView_layout.setVisibility(View.VISIBLE);
					}
					imm.hideSoftInputFromWindow(classtxtvalue.getWindowToken(), 0);
					break;
				default:
					break;
				}
			}

		};
	};

	CheckBox.OnCheckedChangeListener myOnCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each box sets its own field to its constant or to 0, and sendMessage adds the three
			// fields up.
			switch (buttonView.getId()) {
			case R.id.parent:
				if (isChecked) {
					parentType = PARENTTYPE;
				} else {
					parentType = 0;
				}
				break;
			case R.id.student:
				if (isChecked) {
					studentType = STUDENTTYPE;
				} else {
					studentType = 0;
				}
				break;
			case R.id.teacher:
				if (isChecked) {
					teacherType = TEACHERTYPE;
				} else {
					teacherType = 0;
				}
				break;
			default:
				break;
			}
		}

	};

	private OnClickListener imgOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selectclass_img:
			case R.id.class_layout:
				// Opens the section picker with the current list under "sectionList"; onStart
				// reads a list under "selectclasslist".
				Intent intent = new Intent();
				intent.putExtra("sectionList", sectionList);
				intent.setClass(SectionMessageActivity.this, SelectSectionActivity.class);
				startActivity(intent);
				break;
			case R.id.sendSMSButton:
				sendMessage();
				break;
			}

		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows the current length next to the "/limit" text set in initComponentValue.
			currentSignNumText.setText(new StringBuilder().append(s.length()).toString());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void sendMessage() {
		// A sum of 0 means no checkbox is checked, which the checks below reject.
		receiver_admit = parentType + studentType + teacherType;

		// The checks run in order: sections, then recipient types, then message text, and the
		// first failure shows a toast and stops.
		if (sectionList == null || sectionList.size() == 0) {
			ToastUtils.display(this, R.string.receive_period_not_null);
			return;
		} else if (receiver_admit == 0) {
			ToastUtils.display(this, R.string.receive_object_not_null);
			return;
		} else if (TextHelper.isEmpty(messageEditText.getText().toString()) == true) {
			ToastUtils.display(this, R.string.send_content_not_null);
			return;
		}
		// The sender name and ":" go in front only when a user name exists, matching the length
		// filter set earlier.
		if (!TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName())) {
			sendmsg = new StringBuilder().append(GlobalVariable.getInstance().getCurrentUserName()).append(":").append(messageEditText.getText().toString()).toString();
		} else {
			sendmsg = messageEditText.getText().toString();
		}

		int size = sectionList.size();
		long[] receiver_ids = new long[size];
		receiverids.setLength(0);
		// Builds both forms of the ids; for grade ids 11 and 12 this gives "11,12," for the record
		// and {11, 12} for the request.
		for (int i = 0; i < size; i++) {
			receiverids.append(sectionList.get(i).getGradeid()).append(",");
			receiver_ids[i] = sectionList.get(i).getGradeid();
		}

		sendMessage2C(receiver_ids);
	}

	public void sendMessage2C(long[] recerver_ids) {
		// A new task starts only when none is running, so taps during a send are ignored.
		if (mySendTask == null || mySendTask.getStatus() != GenericTask.Status.RUNNING) {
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
			// Only the id array comes through the params; msgtype, receiver_admit and sendmsg are
			// read from the activity's fields, set just before execute.
			TaskParams param = params[0];

			long[] recerver_ids = null;
			try {
				// If the lookup throws, the ids stay null and are still passed to getSmsid.
				recerver_ids = (long[]) param.get("recerver_ids");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				smsid = OapRequestProcessImpl.getInstance().getSmsid(msgtype, recerver_ids, receiver_admit, sendmsg);
			} catch (HttpException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				// The HTTP status becomes the task message, which onPostExecute compares with
				// "403", "406" and "411".
				this.message = statuscode + "";
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				int statuscode = 0;
				// A JSON error is reported as "0", which falls to the generic failure toast.
				this.message = statuscode + "";
				return TaskResult.FAILED;
			}

			return TaskResult.OK; 
		}
	}

	private void onBegin(String msg) {
		// Indeterminate dialog that the user can cancel with back; onPostExecute and onDestroy
		// both close it if it is set.
		m_dialog = ProgressDialog.show(this, "", msg, true);
		m_dialog.setCancelable(true);
	}

	private TaskListener mySendMessageTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			String sendname = classtxtstringbuf.toString();
			// Drops the first three characters of the summary; a buffer of three characters or
			// fewer is used as is.
			if (sendname != null && sendname.length() > 3) {
				sendname = sendname.substring(3);
			}
			if (result == TaskResult.OK) {
				// 形成本地数据填充到数据库

				MessageInfo messageinfo = new MessageInfo();
				messageinfo.setTime(Calendar.getInstance().getTime());
				messageinfo.setMsgtype(msgtype);
				// Success is saved with 100 and failure with -1; otherwise both branches fill the
				// same fields from the current screen state.
				messageinfo.setIssuccess(100);
				messageinfo.setReceiveradmit(receiver_admit);
				messageinfo.setReceiver_ids(receiverids.toString());
				messageinfo.setSendtoname(sendname);
				messageinfo.setMsg(messageEditText.getText().toString());
				messageinfo.setSelfuid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				messageinfo.setSmsid(smsid);

				ContactDaoFactory.getImpl(MessageInfoDAO.class).insertMessageInfo(messageinfo);

				// 信息提示
				ToastUtils.display(SectionMessageActivity.this, R.string.send_msg_request_success);

				// 跳转
				Intent intent = new Intent();
				intent.setClass(SectionMessageActivity.this, MessageRecordsActivity.class);
				// After a success the user is taken to the message records screen, and this screen
				// closes.
				startActivity(intent);
				finish();
			} else {
				String statuscode = task.getMessage();
				// Specific toasts for status codes 403, 406 and 411; any other code, or a null
				// message, gets the generic failure text.
				if (statuscode != null && statuscode.equals("403")) {
					ToastUtils.display(SectionMessageActivity.this, R.string.no_authority_to_send);
				} else if (statuscode != null && statuscode.equals("406")) {
					ToastUtils.display(SectionMessageActivity.this, R.string.send_2_too_many_friends);
				} else if (statuscode != null && statuscode.equals("411")) {
					ToastUtils.display(SectionMessageActivity.this, R.string.unit_has_not_enough_msg_to_send);
				} else {
					ToastUtils.display(SectionMessageActivity.this, R.string.send_msg_request_fail);
				}

				// 形成本地数据填充到数据库；

				MessageInfo messageinfo = new MessageInfo();
				messageinfo.setTime(Calendar.getInstance().getTime());
				messageinfo.setReceiveradmit(receiver_admit);
				messageinfo.setMsgtype(msgtype);
				messageinfo.setIssuccess(-1);
				messageinfo.setSendtoname(sendname);
				messageinfo.setReceiver_ids(receiverids.toString());
				messageinfo.setMsg(messageEditText.getText().toString());
				messageinfo.setSelfuid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				messageinfo.setSmsid(smsid);

				// The failed send is saved as well, and the user stays on this screen with the
				// text still in place.
				ContactDaoFactory.getImpl(MessageInfoDAO.class).insertMessageInfo(messageinfo);
			}
			// Runs for both outcomes, so the progress dialog opened in onPreExecute is always
			// closed here when set.
			if (m_dialog != null) {
				m_dialog.dismiss();
			}

		}

		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(SectionMessageActivity.this.getResources().getString(R.string.send_addfriend));
		}

	};

	/**
	 * Confirmation dialog for removing the section at one grid position from the current
	 * selection.
	 */
	class DeleteClassInfoDialog extends AlertDialog.Builder {
		private int index = 0;

		public DeleteClassInfoDialog(Context context, int index) {
			super(context);
			this.index = index;
			setTitle(R.string.delete_period);
			setMessage(R.string.sure_delete_period_from_list);
			initEvent();
		}

		public void initEvent() {
			setPositiveButton(com.nd.teamfile.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// The same index is removed from both lists to keep them parallel; the adapter
					// is told afterwards so the grid redraws.
					meumList.remove(index);
					sectionList.remove(index);

					saItem.notifyDataSetChanged();

					int size = sectionList.size();
					// When the last section is removed, the grid hides and the buffer is emptied,
					// leaving the grey placeholder.
					if (size == 0) {
						gridView_layout.setVisibility(View.GONE);
						classtxtstringbuf.setLength(0);
						classtxtvalue.setText(getString(R.string.edittxtnull_sectiontitle));
						classtxtvalue.setTextColor(Color.GRAY);
					} else {
						// Only the buffer is rebuilt here; the field shows it again when the
						// message field gains focus.
						classtxtstringbuf.setLength(0);
						classtxtstringbuf.append(getString(R.string.edittxtnonull_sectiontitle));
						for (int i = 0; i < size; i++) {
							classtxtstringbuf.append(sectionList.get(i).getGradename());
							if (i != size - 1) {
								classtxtstringbuf.append(",");
							}
						}
					}
				}
			});
			setNegativeButton(com.nd.rj.common.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		// Cancels a send that is still running and closes the progress dialog before the activity
		// is torn down.
		if (mySendTask != null && mySendTask.getStatus() == GenericTask.Status.RUNNING) {
			mySendTask.cancel(true);
		}
		if (m_dialog != null) {
			m_dialog.cancel();
		}
		super.onDestroy();
	}
}
