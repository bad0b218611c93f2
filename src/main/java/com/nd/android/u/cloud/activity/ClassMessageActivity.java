/*
 * Shows a form for sending a notification to one or more classes. The user picks the classes,
 * ticks receiver groups (parent, student, teacher) and types the text, and a background task then
 * requests an smsid from OapRequestProcessImpl. After each attempt, success or failure, a
 * MessageInfo row is stored through MessageInfoDAO. classList and meumList are parallel lists that
 * the grid, the delete dialog and the sender all share. classtxtstringbuf holds the comma-joined
 * class text shown in the class field. _onCreate must run initComponent, initComponentValue and
 * initEvent in that order, and onStart later refreshes the class lists from the current intent.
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
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.contact.dao.MessageInfoDAO;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.contact.dataStructure.OapClass;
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

/**
 * Activity built on HeaderActivity, whose leftBtn and titleText are set up in initComponentValue
 * and whose leftBtnHandle is overridden below.
 */
public class ClassMessageActivity extends HeaderActivity
{
    private final String TAG = "ClassMessageActivity";
    /**
     * Holds the most recent send task; sendMessage2C checks its status to avoid starting a second
     * one, and onDestroy cancels it if it is still running.
     */
    private GenericTask mySendTask;

    /**
     * The three group flags are distinct powers of two, so their sum is the same as a bitwise OR:
     * parent plus student gives 6, and all three give 14.
     */
    private static final int PARENTTYPE=4;
    private static final int STUDENTTYPE=2;
    private static final int TEACHERTYPE=8;
    /**
     * Parents start out as receivers, because parentType begins at PARENTTYPE; it only drops to 0
     * when the parent checkbox reports that it is unchecked.
     */
    private int parentType = PARENTTYPE;
    private int studentType = 0;
    private int teacherType = 0;

    private CheckBox parent;
    private CheckBox student;
    private CheckBox teacher;
    private EditText classtxtvalue;
    /**
     * Display text for the class field: the edittxtnonull_title text followed by the class names
     * joined with commas. It is rebuilt wherever classList changes, and it also feeds the sendname
     * stored with each record.
     */
    private StringBuffer classtxtstringbuf = new StringBuffer();
    /**
     * Comma-terminated list of class ids, for example "12,34,", built in sendMessage and saved on
     * the MessageInfo record.
     */
    private StringBuffer receiverids = new StringBuffer();

    private TextView signname_txt;
    private TextView currentSignNumText;
    private TextView maxSignNumText;
    private EditText messageEditText;
    private ImageView identity_bt_refresh;

    private MyGridView gridview;
    private ImageView selectclass_img;
    /**
     * One map per class under the key ItemText, in the same index order as classList; the delete
     * dialog removes the same position from both lists.
     */
    private ArrayList<HashMap<String, Object>> meumList;
    private ArrayList<OapClass> classList;
    private SimpleAdapter saItem;
    private Button sendSMSButton;
    private RelativeLayout class_layout;
    private LinearLayout gridView_layout;
    private LinearLayout message_bt_layout;

    /**
     * Passed to getSmsid and saved on every record; nothing in this class changes it.
     */
    int msgtype = 3;
    /**
     * Written by SendMessageTask on the background thread and read by onPostExecute when it builds
     * the MessageInfo.
     */
    private String smsid;
    private int receiver_admit;
    /**
     * Built in sendMessage before the task starts and read by the task as the message body.
     */
    private String sendmsg = "";

    private ProgressDialog m_dialog;
    private InputMethodManager imm = null;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState)
    {
        // Views are only built when the base class setup succeeds. initComponent finds the views,
        // initComponentValue fills them, and initEvent wraps meumList in the adapter, so this
        // order must be kept.
        if (super._onCreate(savedInstanceState))
        {
            setContentView(R.layout.classmessage);
            initComponent();
            initComponentValue();
            initEvent();
            return true;
        }
        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reads a class list from the current intent under "selectclasslist"; if it is absent or
        // empty, the lists from initComponentValue stay unchanged.
        ArrayList<OapClass> selectclasslisttemp=(ArrayList<OapClass>)getIntent().getSerializableExtra("selectclasslist");
        if(selectclasslisttemp != null && selectclasslisttemp.size()>0)
        {
            classtxtstringbuf.setLength(0);
            classtxtstringbuf.append(getString(R.string.edittxtnonull_title));

            classList = selectclasslisttemp;

            // The existing meumList object is cleared and refilled rather than replaced, because
            // saItem was built on it in initEvent and a new list would not reach the adapter.
            if(meumList ==null )
            {
            	meumList = new ArrayList<HashMap<String, Object>>();
            }
            else
            {
            	meumList.clear();
            }
            
            int classlistsize = classList.size();
            
            // For classes A, B and C, the buffer becomes the prefix plus "A,B,C", with no comma
            // after the last name, and the grid gets three items.
            for(int i = 0; i< classlistsize; i++)
            {
            	classtxtstringbuf.append(classList.get(i).getClassname());
            	
            	if(i != classlistsize-1)
            	{
            		classtxtstringbuf.append(",");
            	}
            	
            	HashMap<String, Object> map = new HashMap<String, Object>(); 
            	map.put("ItemText", classList.get(i).getClassname());
            	meumList.add(map);
            }
            
            // Matches what the focus listener shows: while the class field is focused, it shows
            // the gray placeholder with the grid open; otherwise it shows the joined class text in
            // black.
            if (classtxtvalue.hasFocus()) 
            {
                classtxtvalue.setText(getString(com.nd.album.R.string.edittxtnull_title));
                classtxtvalue.setTextColor(Color.GRAY);
                gridView_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                classtxtvalue.setText(classtxtstringbuf.toString());
                classtxtvalue.setTextColor(Color.BLACK);
                gridView_layout.setVisibility(View.GONE);
            }
            saItem.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent lets getIntent in onStart return the newest intent instead
        // of the one that first created the activity.
        this.setIntent(intent);
    }

    @Override
    public void initComponent()
    {
        super.initComponent();
        parent = (CheckBox)findViewById(R.id.parent);
        student = (CheckBox)findViewById(R.id.student);
        teacher = (CheckBox)findViewById(R.id.teacher);
        classtxtvalue=(EditText)findViewById(R.id.class_edittxt);
        signname_txt = (TextView)findViewById(R.id.signname_txt);
        currentSignNumText = (TextView)findViewById(R.id.currentSignNumText);
        maxSignNumText = (TextView)findViewById(R.id.maxSignNumText);
        messageEditText = (EditText)findViewById(R.id.messageEditText);
        gridview = (MyGridView)findViewById(R.id.gridView);
        selectclass_img = (ImageView)findViewById(R.id.selectclass_img);
        sendSMSButton=(Button)findViewById(R.id.sendSMSButton);
        class_layout=(RelativeLayout)findViewById(R.id.class_layout);
        gridView_layout = (LinearLayout)findViewById(R.id.gridView_layout);
        identity_bt_refresh = (ImageView)findViewById(com.nd.album.R.id.identity_bt_refresh2);
        message_bt_layout = (LinearLayout)findViewById(com.nd.album.R.id.message_bt_layout);
    }

    @Override
    public void initComponentValue()
    {
        super.initComponentValue();
        // Starting classes come from GlobalVariable; the cast assumes the returned list really is
        // an ArrayList.
        classList = (ArrayList<OapClass>) GlobalVariable.getInstance().getClassList();
        if(classList != null && classList.size() >0)
        {
            classtxtstringbuf.setLength(0);
            classtxtstringbuf.append(getString(R.string.edittxtnonull_title));
            
            meumList = new ArrayList<HashMap<String, Object>>();
            int initclasslistsize = classList.size();
            for(int i = 0; i< initclasslistsize; i++)
            {
            	classtxtstringbuf.append(classList.get(i).getClassname());
            	
            	if(i != initclasslistsize-1)
            	{
            		classtxtstringbuf.append(",");
            	}
            	HashMap<String, Object> map = new HashMap<String, Object>(); 
            	map.put("ItemText", classList.get(i).getClassname());
            	meumList.add(map);
            }
        }
        else
        {
            // With no classes, the field shows only the edittxtnull_title text, and meumList is
            // still created empty so initEvent always has a list for the adapter.
            classtxtstringbuf.append(getString(com.nd.album.R.string.edittxtnull_title));
            meumList = new ArrayList<HashMap<String, Object>>();

        }

        classtxtvalue.setText(classtxtstringbuf.toString());
        classtxtvalue.setTextColor(Color.BLACK);
        leftBtn.setText(com.nd.rj.common.R.string.cancel);
        titleText.setText(getString(R.string.send_message_notification));
        
        signname_txt.setText(GlobalVariable.getInstance().getCurrentUserName());
        message_bt_layout.setVisibility(View.GONE);
        // Room is reserved for the name and the ":" that sendMessage puts in front of the text, so
        // len = MESSAGELENG - 1 - name length. A 3-character name allows MESSAGELENG - 4 typed
        // characters, and name, colon and text then total exactly MESSAGELENG.
        if(!TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName()))
        {
            int   len = Configuration.MESSAGELENG - 1 - GlobalVariable.getInstance().getCurrentUserName().length();
            maxSignNumText.setText("/" + len);
            messageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)}); 
        }
        else
        {
            // With no user name there is no prefix, so the full MESSAGELENG is available for typed
            // text.
            messageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Configuration.MESSAGELENG)});
        }
    }

    @Override
    public void initEvent()
    {
        super.initEvent();
        
        // imm must be set here because the focus listener uses it to hide and show the soft
        // keyboard.
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
        
        sendSMSButton.setOnClickListener(imgOnClick);
        class_layout.setOnClickListener(imgOnClick);
        selectclass_img.setOnClickListener(imgOnClick);
        identity_bt_refresh.setOnClickListener(imgOnClick);
        message_bt_layout.setOnClickListener(imgOnClick);
        classtxtvalue.setOnFocusChangeListener(onfocuschangelistener);
        messageEditText.setOnFocusChangeListener(onfocuschangelistener);
        messageEditText.addTextChangedListener(textWatcher);
        
        parent.setOnCheckedChangeListener(myOnCheckedChangeListener);
        student.setOnCheckedChangeListener(myOnCheckedChangeListener);
        teacher.setOnCheckedChangeListener(myOnCheckedChangeListener);

        // Both branches of initComponentValue create meumList, so in practice the adapter and grid
        // listener are always set up here, and onStart can notify saItem.
        if(meumList !=null)
        {
	        saItem = new SimpleAdapter(this, meumList, //数据源
	        		R.layout.friend_phone_item,//xml实现
	                    new String[] {"ItemText"}, //对应map的Key
	                    new int[] {R.id.ItemText});  //对应R的Id
	        
	        gridview.setAdapter(saItem);
	        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {
	            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
	            {
	                // Tapping a grid item asks for confirmation before removing that class;
	                // position indexes meumList and classList alike.
	                AlertDialog dialog = new DeleteClassInfoDialog(ClassMessageActivity.this, position).create();
	                dialog.show();
	            }
	        });
        }
    }

    /**
     * Checks in order that there is at least one class, at least one receiver group, and non-empty
     * text. The first failing check shows a toast and nothing is sent.
     */
    private void sendMessage()
    {
        // For example, parents and teachers ticked with students unticked gives 4 + 0 + 8 = 12; 0
        // means no group is ticked.
        receiver_admit = parentType + studentType + teacherType;
        if(classList == null || classList.size()==0)
        {
        	 ToastUtils.display(this, R.string.receive_class_not_null);
        }
        else
        {
            if(receiver_admit == 0)
            {
                ToastUtils.display(this, R.string.receive_object_not_null);
            }
            else
            {
            	if(!TextHelper.isEmpty(messageEditText.getText().toString()))
            	{
                    if(!TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName()))
                    {
                        // With the name "Li" and the text "hi", the body becomes "Li:hi". The
                        // length filter set in initComponentValue keeps this within MESSAGELENG.
                        sendmsg = GlobalVariable.getInstance().getCurrentUserName() + ":" + messageEditText.getText().toString();
                    }
                    else
                    {
                        sendmsg = messageEditText.getText().toString();
                    }
            		int size = classList.size();
                	long[] receiver_ids = new long[size];
                	receiverids.setLength(0);
            		// One pass fills both the id array for the request and the comma string for
            		// the record, so both follow classList order.
            		for (int i = 0; i < size; i++)
            		{
            			receiverids.append(classList.get(i).getClassid()+",");
            			receiver_ids[i] = classList.get(i).getClassid();
                     }
            		sendMessage2C(receiver_ids);
            	}
            	else
            	{
            		 ToastUtils.display(this, R.string.send_content_not_null);
            	}
            }
        }
    }

    /**
     * A call made while the previous task is still RUNNING is ignored, so repeated taps do not
     * send twice. A finished task, or none at all, is replaced by a new one.
     */
    public void sendMessage2C(long[] recerver_ids)
    {
        if(null == mySendTask || mySendTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            mySendTask = new SendMessageTask();
            mySendTask.setListener(mySendMessageTaskListener);
            TaskParams params = new TaskParams();
            params.put("recerver_ids", recerver_ids);
            mySendTask.execute(params);
        }
    }

    /**
     * Runs on the UI thread when the task ends. On success it shows a progress dialog beforehand;
     * in both outcomes it stores a record and closes the dialog afterwards.
     */
    private TaskListener mySendMessageTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
        	// Drops the first three characters of the display text before storing it as the
        	// receiver name; text of three characters or fewer is kept whole.
        	String sendname = classtxtstringbuf.toString();
        	if(sendname != null && sendname.length() >3)
        	{
        		sendname = sendname.substring(3);
        	}
            
            // On success the record is saved with issuccess 100, and the user is sent to
            // MessageRecordsActivity while this screen finishes.
            if (result == TaskResult.OK)
            {
            	Log.v(TAG, "发送成功");
            	MessageInfo messageinfo = new MessageInfo();
            	messageinfo.setTime(Calendar.getInstance().getTime());
            	messageinfo.setSmsid(smsid);
            	messageinfo.setMsgtype(msgtype);
            	messageinfo.setIssuccess(100);
            	messageinfo.setReceiveradmit(receiver_admit);
            	messageinfo.setReceiver_ids(receiverids.toString());
            	messageinfo.setSendtoname(sendname);
            	messageinfo.setMsg(messageEditText.getText().toString());
            	messageinfo.setSelfuid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
            	ContactDaoFactory.getImpl(MessageInfoDAO.class).insertMessageInfo(messageinfo);
            	ToastUtils.display(ClassMessageActivity.this, R.string.send_msg_request_success);
            	Intent intent = new Intent();
            	intent.setClass(ClassMessageActivity.this, MessageRecordsActivity.class);
            	startActivity(intent);
            	finish();
            }
            else
            {
                // The task message holds the HTTP status code as a string, set in _doInBackground.
                // A JSON error leaves "0", which falls through to the generic failure toast.
                String statuscode = task.getMessage();
                if(statuscode != null && statuscode.equals("403"))
                {
                	ToastUtils.display(ClassMessageActivity.this, R.string.no_authority_to_send);
                }
                else if(statuscode != null &&statuscode.equals("406"))
                {
                	ToastUtils.display(ClassMessageActivity.this,R.string.send_2_too_many_friends);
                }
                else if(statuscode != null &&statuscode.equals("411"))
                {
                	ToastUtils.display(ClassMessageActivity.this,R.string.unit_has_not_enough_msg_to_send);		
                }
                else
                {
                	ToastUtils.display(ClassMessageActivity.this, R.string.send_msg_request_fail);
                }
            	// Failures are recorded too, with issuccess -1. This screen stays open, so the
            	// user can edit and send again.
            	MessageInfo messageinfo = new MessageInfo();
            	messageinfo.setTime(Calendar.getInstance().getTime());
            	messageinfo.setSmsid(smsid);
            	messageinfo.setReceiveradmit(receiver_admit);
            	messageinfo.setMsgtype(msgtype);
            	messageinfo.setIssuccess(-1);
            	messageinfo.setSendtoname(sendname);
            	messageinfo.setReceiver_ids(receiverids.toString());
            	messageinfo.setMsg(messageEditText.getText().toString());
            	messageinfo.setSelfuid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
            	ContactDaoFactory.getImpl(MessageInfoDAO.class).insertMessageInfo(messageinfo);
            }
            // Closes the dialog opened in onPreExecute, for success and failure alike.
            if (m_dialog != null)
            {
                m_dialog.dismiss();
            }
        }

        @Override
        public void onPreExecute(GenericTask task)
        {
            // Opens a cancellable progress dialog. Cancelling it only hides the dialog; the task
            // keeps running and onPostExecute still follows.
            onBegin(getResources().getString(R.string.send_addfriend));
        }
    };

    /**
     * Runs off the UI thread. It reads the activity fields msgtype, receiver_admit and sendmsg and
     * writes smsid, so those must be set before execute is called.
     */
    private class SendMessageTask extends GenericTask
    {

        @Override
        protected TaskResult _doInBackground(TaskParams... params)
        {
            TaskParams param = params[0];
            long[] recerver_ids = null;
            try
            {
                // If the cast or lookup throws, the ids stay null; the exception is only printed
                // and the request is still made.
                recerver_ids = (long[])param.get("recerver_ids");
            }
            catch (Exception e1)
            {
                e1.printStackTrace();

            }
            try
            {
		        // If getSmsid throws any of the caught HTTP exceptions, the task returns FAILED
		        // with that exception's status code as its message.
		        smsid = OapRequestProcessImpl.getInstance().getSmsid(msgtype, recerver_ids, receiver_admit, sendmsg);
		        Log.v(TAG, "classsmsid: " + smsid);
            }
            catch (HttpAuthException e)
            {
                e.printStackTrace();
                int statuscode = e.getStatusCode();
                this.message = statuscode + "";
                return TaskResult.FAILED;
            }
            catch (ResponseException e)
            {
                e.printStackTrace();
                int statuscode = e.getStatusCode();
                this.message = statuscode + "";
                return TaskResult.FAILED;
            }
            catch (HttpServerException e)
            {
                e.printStackTrace();
                 int statuscode = e.getStatusCode();
                this.message = statuscode + "";
                return TaskResult.FAILED;
            }
            catch (HttpException e)
            {
                e.printStackTrace();
                int statuscode = e.getStatusCode();
                this.message = statuscode + "";
                return TaskResult.FAILED;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // A JSON parse error carries no HTTP status, so 0 is used; the listener treats it
                // as a generic failure.
                int statuscode = 0;
                this.message = statuscode + "";
                return TaskResult.FAILED;
            }
            // OK means only that getSmsid returned without throwing; the smsid value itself is not
            // checked here.
            return TaskResult.OK;
        }
    }


    /**
     * A single listener serves all clickable views and chooses the action from the view id.
     */
    private View.OnClickListener imgOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                
            	case R.id.class_layout:
            	case R.id.selectclass_img:
            		// The current classList goes out under "classlist" to SelectClassActivity;
            		// this screen is not finished, and onStart reads a list under
            		// "selectclasslist" from whatever intent it holds next.
            		Intent intent = new Intent();
            		intent.putExtra("classlist", classList);
            		intent.setClass(ClassMessageActivity.this, SelectClassActivity.class);
            		startActivity(intent);
            		break;
                case R.id.sendSMSButton:
                    sendMessage();
                    break;
                // The records views open MessageRecordsActivity but, unlike the back key and the
                // left button, leave this screen running.
                case com.nd.album.R.id.message_bt_layout:
                case com.nd.album.R.id.identity_bt_refresh2:
                	Intent recordsIntent = new Intent();
                	recordsIntent.setClass(ClassMessageActivity.this,  MessageRecordsActivity.class);
                	startActivity(recordsIntent);
                	break;
            }
        }
    };
    
    /**
     * Reacts only when a view gains focus; losing focus changes nothing here.
     */
    private View.OnFocusChangeListener onfocuschangelistener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if(hasFocus)
            {
                switch (v.getId())
                {
                    case R.id.class_edittxt:
                    	// Focusing the class field turns it into a selector rather than a text
                    	// input: it shows the gray placeholder, opens the grid when there are
                    	// classes, and hides the keyboard.
                    	classtxtvalue.setText(getString(com.nd.album.R.string.edittxtnull_title));
                    	classtxtvalue.setTextColor(Color.GRAY);
                    	if(classList !=null && classList.size()>0)
                    	{
                    		gridView_layout.setVisibility(View.VISIBLE);
                    	}
                    	imm.hideSoftInputFromWindow(classtxtvalue.getWindowToken(), 0);
                        break;

                    case R.id.messageEditText:
                    	gridView_layout.setVisibility(View.GONE);
                    	// Moving to the message field closes the grid and shows the joined text
                    	// again, which is also when deletions made in the grid appear in the class
                    	// field.
                    	classtxtvalue.setText(classtxtstringbuf.toString());
                    	classtxtvalue.setTextColor(Color.BLACK);
                    	imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
                        break;
                }
            }
        }
    };

    /**
     * Each checkbox sets or clears only its own flag; sendMessage adds the three flags together at
     * send time.
     */
    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
        	switch(buttonView.getId())
        	{
        	case R.id.parent:
        	    if(isChecked)
        	    {
        	        parentType= PARENTTYPE;
        	    }
        	    else
        	    {
        	        parentType= 0;
        	    }
        	    break;
        	case R.id.student:
        	    if(isChecked)
        	    {
        	        studentType= STUDENTTYPE;
        	    }
        	    else
        	    {
        	        studentType = 0;
        	    }
        	    break;
        	case R.id.teacher:
        	    if(isChecked)
        	    {
        	        teacherType = TEACHERTYPE;
        	    }
        	    else
        	    {
        	        teacherType = 0;
        	    }
        	    break;
        	default:
        		break;
        	}
        }
    };

    private void onBegin(String msg)
    {
        // The dialog is kept in m_dialog so the task listener and onDestroy can close it.
        m_dialog = ProgressDialog.show(this, "", msg, true);
        m_dialog.setCancelable(true);
    }

    @Override
    protected void onDestroy()
    {
        // Before the activity is torn down, a still-running send is cancelled with interruption
        // allowed, and any progress dialog is cancelled.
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
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down of a back press (repeat count 0) opens the records
                // screen and finishes this one; the event is still passed to the base class
                // afterwards.
                if (event.getRepeatCount() == 0)
                {
                    Intent intent = new Intent();
                    intent.setClass(ClassMessageActivity.this, MessageRecordsActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void leftBtnHandle()
    {
        // The left header button, labelled cancel, leads to the records screen and closes this
        // form.
        Intent intent = new Intent();
        intent.setClass(ClassMessageActivity.this, MessageRecordsActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * Builds the confirmation dialog for removing the class at a given grid position from both
     * lists.
     */
    class DeleteClassInfoDialog extends AlertDialog.Builder
    {        
    	private int index = 0;
    	
        public DeleteClassInfoDialog(Context context, int index)
        {
            super(context);
            this.index = index;
            setTitle(R.string.delete_class);
            setMessage(R.string.sure_delete_class_from_list);
            initEvent();
        }

        public void initEvent()
        { 
            this.setPositiveButton(com.nd.teamfile.R.string.ok,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)                      
                        {                        	
                            // The same index is removed from meumList and classList so they stay
                            // parallel, and the adapter is then told to redraw the grid.
                            meumList.remove(index);
                			classList.remove(index);
                			saItem.notifyDataSetChanged();
                			int size = classList.size();
                			// When the last class is removed, the grid is hidden, the buffer is
                			// emptied and the gray placeholder is shown; a send then stops at the
                			// receive_class_not_null toast.
                			if(size ==0)
                			{
                				gridView_layout.setVisibility(View.GONE);
                				classtxtstringbuf.setLength(0);
                				classtxtvalue.setText(getString(com.nd.album.R.string.edittxtnull_title));
                				classtxtvalue.setTextColor(Color.GRAY);
                			}
                			else
                			{
                				// Otherwise the prefix and the remaining names are rebuilt into
                				// the buffer. For example, removing B from A, B, C leaves the
                				// prefix plus "A,C".
                				classtxtstringbuf.setLength(0);
                				classtxtstringbuf.append(getString(R.string.edittxtnonull_title));
                				for(int i=0; i< size; i++)
                				{
                					classtxtstringbuf.append(classList.get(i).getClassname());
                					if(i != size-1)
                					{
                						classtxtstringbuf.append(",");
                					}
                				}
                			}                       	
                        }
                    });
            
            this.setNegativeButton(com.nd.rj.common.R.string.cancel, new DialogInterface.OnClickListener()
            {         	
                public void onClick(DialogInterface dialog, int which) 
                {
            		dialog.dismiss();
                }
            });
        }
    }
    
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) 
        {
            // Shows the current length of the message text next to maxSignNumText; the length
            // filter stops it from exceeding that limit.
            currentSignNumText.setText(s.length() + "");
        }
 
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
 
        }
 
        @Override
        public void afterTextChanged(Editable s) {
 
        }
    };
}
