/*
 * Lets the current user write a text notice to their own unit, sends it in the background, then
 * logs the outcome locally. During setup the screen picks one of two recipient layouts from the
 * user's unit type. It also caps the editor length so the signed text fits. Pressing send builds
 * receiver_admit (a fixed 1, or the sum of the checked group bits), prefixes the body with the
 * user's name and starts SendMessageTask, which stores the server's smsid or a status code. The
 * task listener then saves a MessageInfo on both success and failure, and on success moves to
 * MessageRecordsActivity.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.contact.dao.MessageInfoDAO;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.util.Calendar;

import org.json.JSONException;

public class UnitMessageActivity extends HeaderActivity {

	private final String TAG = "UnitMessageActivity";

	
	private TextView receive_unit_txt, signname_txt;
	private TextView currentSignNumText, maxSignNumText;
	private EditText messageEditText;
	private Button sendSMSButton;
	private ImageView identity_bt_refresh;
	private LinearLayout message_bt_layout;
	
	/**
	 * Holds the last send task, so sendMessage2C can refuse to start a second one while it runs
	 * and onDestroy can cancel it.
	 */
	private GenericTask mySendTask;
	
	

	//选择接收人类型 
    private CheckBox parent;
    private CheckBox student;
    private CheckBox teacher;
    private CheckBox worker;
    
    private LinearLayout unittype ;
    private LinearLayout schoolytype ;
	
	//接收人
	private int receiver_admit = 1;
	
	/**
	 * Passed unchanged to getSmsid and stored in every saved MessageInfo; nothing in this class
	 * changes it.
	 */
	private int msgtype = 1;
	
	/**
	 * Unit name shown as the receiver and saved with each record.
	 */
	private String sendtoname;
	/**
	 * Signed text actually sent, built in sendMessage; the saved record uses the unsigned editor
	 * text instead.
	 */
	private String sendmsg = "";
	/**
	 * Written by SendMessageTask after a successful request and read by the listener when it saves
	 * the record.
	 */
	private String smsid;
	
	private ProgressDialog m_dialog;
	
    /**
     * Distinct single bits (1, 2, 4, 8), so adding any mix of them gives the same value as OR-ing
     * them; 15 means all four groups.
     */
    private static final int PARENTTYPE = 4;
	private static final int STUDENTTYPE = 2;
	private static final int TEACHERTYPE = 8;
	private static final int STAFFTYPE = 1;
	
	/**
	 * Each of the four holds either its group's bit value or 0, and they start checked-equivalent so
	 * the sum below is 15 before any checkbox changes.
	 */
	private int parentType = PARENTTYPE;
	private int studentType = STUDENTTYPE;
	private int teacherType = TEACHERTYPE;
	private int staffType = STAFFTYPE;
	
	/**
	 * Recipient mode set in initComponent: 2 shows schoolytype and makes sendMessage sum the group
	 * bits, while 1 shows unittype and sends with receiver_admit fixed at 1.
	 */
	private int flag = 1;
	
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Views are only built when the header base class accepts creation; true is returned
		// either way.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.unitmessage);
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}
	
	@Override
	public void initComponent() {
		super.initComponent();
		receive_unit_txt = (TextView)findViewById(R.id.receive_unit_txt);
		signname_txt = (TextView)findViewById(R.id.signname_txt);
		currentSignNumText = (TextView)findViewById(R.id.currentSignNumText);
		maxSignNumText = (TextView)findViewById(R.id.maxSignNumText);
		messageEditText = (EditText)findViewById(R.id.messageEditText);
		sendSMSButton = (Button)findViewById(R.id.sendSMSButton);
		// These two views come from another module's resource class, not this app's R.
		identity_bt_refresh = (ImageView)findViewById(com.nd.album.R.id.identity_bt_refresh2);
		message_bt_layout = (LinearLayout)findViewById(com.nd.album.R.id.message_bt_layout);
		
        //选择接收人类型
        parent = (CheckBox)findViewById(R.id.parent);
        student = (CheckBox)findViewById(R.id.student);
        teacher = (CheckBox)findViewById(R.id.teacher);
        worker = (CheckBox)findViewById(R.id.worker);
        
        unittype = (LinearLayout)findViewById(R.id.unittype);
        schoolytype = (LinearLayout) findViewById(R.id.schoolytype);
        // Unit type 1 selects flag 2 and the schoolytype panel; any other value selects flag 1 and
        // the unittype panel, so exactly one panel stays visible.
        if(ApplicationVariable.INSTANCE.getCurrentUser().getUnittype() == 1){
        	flag = 2;
        	schoolytype.setVisibility(View.VISIBLE);
        	unittype.setVisibility(View.GONE);
        }else{
        	flag = 1;
        	unittype.setVisibility(View.VISIBLE);
        	schoolytype.setVisibility(View.GONE);
        }
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		leftBtn.setText(com.nd.rj.common.R.string.cancel);
		titleText.setText(getString(R.string.send_unit_notification));
		
		signname_txt.setText(GlobalVariable.getInstance().getCurrentUserName());
		sendtoname = ApplicationVariable.INSTANCE.getCurrentUser().getUnitname();
		receive_unit_txt.setText(sendtoname);
		
		message_bt_layout.setVisibility(View.GONE);
		// The cap leaves room for the name and the ':' that sendMessage prepends, so the signed
		// text stays within MESSAGELENG; a 4-character name allows MESSAGELENG-1-4 = MESSAGELENG-5
		// typed characters. With no name there is no prefix, the full MESSAGELENG is allowed and
		// maxSignNumText keeps its layout value.
		if(!TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName())){
			int len = Configuration.MESSAGELENG-1-GlobalVariable.getInstance().getCurrentUserName().length();
			maxSignNumText.setText("/"+len);
			
			//设置编辑框最大长度
			messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len) });
		}else{
			//设置编辑框最大长度
			messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Configuration.MESSAGELENG) });
		}
		
		
	}
	

	@Override
	public void initEvent() {
		super.initEvent();
		// All three views share imgOnClick, but only the send button's id has a case there; clicks
		// on the others fall to default and do nothing.
		sendSMSButton.setOnClickListener(imgOnClick);
		identity_bt_refresh.setOnClickListener(imgOnClick);
		message_bt_layout.setOnClickListener(imgOnClick);
		// Keeps currentSignNumText equal to the editor's character count after every edit.
		messageEditText.addTextChangedListener(textWatcher);

		
		parent.setOnCheckedChangeListener(myOnCheckedChangeListener);
		student.setOnCheckedChangeListener(myOnCheckedChangeListener);
		teacher.setOnCheckedChangeListener(myOnCheckedChangeListener);
		worker.setOnCheckedChangeListener(myOnCheckedChangeListener);
	}

	
	
	/**
	 * Sets or clears one group's bit in parentType, studentType, teacherType or staffType;
	 * sendMessage adds them up, so each must be either its constant or 0.
	 */
	CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.parent : {
					if(isChecked){
						parentType = PARENTTYPE;
					}else{
						parentType = 0;
					}
					break;
				}
				case R.id.student : {
					if(isChecked){
						studentType = STUDENTTYPE;
					}else{
						studentType = 0;
					}
					break;
				}
				case R.id.teacher : {
					if(isChecked){
						teacherType = TEACHERTYPE;
					}else{
						teacherType = 0;
					}
					break;
				}
				case R.id.worker : {
					if(isChecked){
						staffType = STAFFTYPE;
					}else{
						staffType = 0;
					}
					
					break;
				}
				
			default:
				break;
			}
		}
	};
	
	
	
	private View.OnClickListener imgOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.sendSMSButton: {
					sendMessage();
					
					break;
				}
			default:
				break;
			}

		}
	};
	
	/**
	 * Checks run in order: an empty recipient set is reported before an empty body, and only when
	 * both pass is sendmsg built and the request started.
	 */
	private void sendMessage(){
		
		if(flag == 1){
			receiver_admit = 1;
		}else{
			// With parent and teacher checked and the others cleared, the sum is 4+0+8+0 = 12;
			// with all cleared it is 0, which the next check rejects.
			receiver_admit = parentType+studentType+teacherType+staffType;
		}
		
		if(receiver_admit == 0){
			ToastUtils.display(this, R.string.receive_object_not_null);
		}else if(TextHelper.isEmpty(messageEditText.getText().toString())){
			ToastUtils.display(this, R.string.send_content_not_null);
		}else{
			if(!TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName())){
				// With name N and body hello, sendmsg becomes N:hello; the length filter set in
				// initComponentValue reserved room for these extra characters.
				sendmsg = new StringBuilder(GlobalVariable.getInstance().getCurrentUserName()).append(":").append(messageEditText.getText().toString()).toString();
			}else{
				sendmsg = messageEditText.getText().toString();
			}
			
			sendMessage2C();
		}
	}
	
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Counts only the editor's characters, not the name prefix, matching the cap shown in
			// maxSignNumText.
			currentSignNumText.setText(String.valueOf(s.length()));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	
	/**
	 * Runs when SendMessageTask finishes. Both branches save a MessageInfo with the unsigned
	 * editor text, differing in issuccess (100 on OK, -1 on failure), and both end by dismissing
	 * the dialog shown in onPreExecute.
	 */
	private TaskListener mySendMessageTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				MessageInfo messageinfo = new MessageInfo();
				messageinfo.setTime(Calendar.getInstance().getTime());
				messageinfo.setMsgtype(msgtype);
				messageinfo.setIssuccess(100);
				messageinfo.setReceiveradmit(receiver_admit);
				messageinfo.setSendtoname(sendtoname);
				messageinfo.setMsg(messageEditText.getText().toString());
				messageinfo.setSelfuid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				messageinfo.setSmsid(smsid);
				// The success path stores the record, then opens MessageRecordsActivity and
				// finishes this screen.
				ContactDaoFactory.getImpl(MessageInfoDAO.class).insertMessageInfo(messageinfo);
				
				ToastUtils.display(UnitMessageActivity.this, R.string.send_msg_request_success);
				Intent intent = new Intent();
				intent.setClass(UnitMessageActivity.this, MessageRecordsActivity.class);
				startActivity(intent);
				finish();
			}else{
				// The task's message holds the status code as decimal text, so 403, 406 and 411
				// get specific toasts; the "0" written after a JSONException, or any other code,
				// gets the generic failure text.
				String statuscode = task.getMessage();
				
				if(statuscode != null && statuscode.equals("403")){
					ToastUtils.display(UnitMessageActivity.this, R.string.no_authority_to_send);
				}else if(statuscode != null && statuscode.equals("406")){
					ToastUtils.display(UnitMessageActivity.this, R.string.send_2_too_many_friends);
				}else if(statuscode != null && statuscode.equals("411")){
					ToastUtils.display(UnitMessageActivity.this, R.string.unit_has_not_enough_msg_to_send);
				}else{
					ToastUtils.display(UnitMessageActivity.this, R.string.send_msg_request_fail);
				}
				
				// The failed attempt is still logged locally, and the activity stays open with the
				// text intact so the user can send again.
				MessageInfo messageinfo = new MessageInfo();
				messageinfo.setTime(Calendar.getInstance().getTime());
				messageinfo.setReceiveradmit(receiver_admit);
				messageinfo.setMsgtype(msgtype);
				messageinfo.setIssuccess(-1);
				messageinfo.setSendtoname(sendtoname);
				messageinfo.setMsg(messageEditText.getText().toString());
				messageinfo.setSelfuid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				messageinfo.setSmsid(smsid);
				ContactDaoFactory.getImpl(MessageInfoDAO.class).insertMessageInfo(messageinfo);
			}
			if (m_dialog != null)
				m_dialog.dismiss();			
		}
		
		// Shows the cancelable progress dialog before the request starts.
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(R.string.send_addfriend));
		}
		
	};
	
	public void sendMessage2C(){
		// A send while the previous task is still RUNNING is ignored, so a double tap yields one
		// request; a finished or cancelled task is replaced by a new one.
		if (mySendTask == null || mySendTask.getStatus() != GenericTask.Status.RUNNING) {
			mySendTask = new SendMessageTask();
			
			mySendTask.setListener(mySendMessageTaskListener);
			TaskParams params = new TaskParams();
			mySendTask.execute(params);
		}
	}
	
	private class SendMessageTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// Reads receiver_admit and sendmsg as sendMessage set them just before the task
				// started; on success the returned id lands in smsid for the listener.
				smsid = OapRequestProcessImpl.getInstance().getSmsid(msgtype, null, receiver_admit, sendmsg);
			} catch (HttpAuthException e) {
				e.printStackTrace();
				
				// The numeric status code is turned into text in the task's message field, for
				// onPostExecute to compare.
				int statuscode = e.getStatusCode();
				message = new StringBuilder().append(statuscode).toString();
				return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				
				int statuscode = e.getStatusCode();
				message = new StringBuilder().append(statuscode).toString();
				return TaskResult.FAILED;
			} catch (HttpServerException e) {
				e.printStackTrace();
				
				int statuscode = e.getStatusCode();
				message = new StringBuilder().append(statuscode).toString();
				return TaskResult.FAILED;
			} catch (HttpException e) {
				// If the three exceptions caught above extend HttpException, this clause must stay
				// after them or they become unreachable.
				e.printStackTrace();
				
				int statuscode = e.getStatusCode();
				message = new StringBuilder().append(statuscode).toString();
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				
				// A JSON parse failure has no status code, so 0 is recorded and the listener falls
				// through to the generic failure toast.
				int statuscode = 0;
				message = new StringBuilder().append(statuscode).toString();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
			
	}
	
	private void onBegin(String msg) {
		// Indeterminate dialog with an empty title; back can dismiss it, but nothing here stops
		// the task when it does.
		m_dialog = ProgressDialog.show(this, "", msg, true);
		m_dialog.setCancelable(true);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels a send that is still running and closes the dialog, so neither outlives the
		// activity.
		if (mySendTask != null && mySendTask.getStatus() == GenericTask.Status.RUNNING) {
			mySendTask.cancel(true);
		}
		if (m_dialog != null)
			m_dialog.cancel();
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Reacting only to the first back event stops a held key from opening several
				// records screens; the event is still passed to super afterwards.
				if (event.getRepeatCount() == 0) {
					Intent intent = new Intent();
					intent.setClass(this, MessageRecordsActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			}
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void leftBtnHandle() {
		Intent intent = new Intent();
		intent.setClass(this, MessageRecordsActivity.class);
		startActivity(intent);
		finish();
	}

	

}
