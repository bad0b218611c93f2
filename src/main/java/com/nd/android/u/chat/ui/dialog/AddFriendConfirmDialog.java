/*
 * Dialog for answering a friend request carried by an ImsMessage. It shows the sender's name and
 * avatar, the read-only request text, agree/reject radio buttons and a reason field. OK, when
 * online, marks the message read, notifies MessageDispatcher, then either agrees through a
 * background task or sends a reply with code 3 and the reason text. Cancel marks the message read
 * without replying. After the task succeeds, the sender is added locally and a reply with code 1
 * is sent.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.ims.CallPlatformIImpl;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

public class AddFriendConfirmDialog extends AlertDialog.Builder{
	
	final String TAG = "AddFriendConfirmDialog";
	private TextView signText;
	private TextView nicknameText;
	private ImageView faceImg;
	private EditText requestedit;
	private RadioButton agressRadio;
	private RadioButton rejectRadio;
	private EditText edit;
	
	private Context mContext;
	private ImsMessage message;
	private long fid;//请求加好友的人
	/**
	 * mContext, message and fid are assigned before getView, because getView inflates with
	 * mContext and initUserInfoValue reads fid and message.
	 */
	public AddFriendConfirmDialog(Context context, ImsMessage mSgEntity) {
		super(context);
		mContext = context;
		this.message = mSgEntity;
		this.fid = mSgEntity.getFromUid();
		View view = this.getView();
		this.setView(view);
		setListener();
	}
	/**
	 * Each radio reports both checking and unchecking, so only the checked event acts. Agree
	 * disables the reason field and hides the keyboard; reject enables it and asks for the
	 * keyboard.
	 */
	CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView.getId()== R.id.addfriend_confirm_dialog_radio_agress)
			{
				if(isChecked)
				{
					edit.setEnabled(false);
					InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				}
			}
			else if(buttonView.getId()== R.id.addfriend_confirm_dialog_radio_reject)
			{
				if(isChecked)
				{
					edit.setEnabled(true);
					signText.requestFocus();
					InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}
	};
	public View getView()
	{
		this.setTitle(R.string.add_friend);
		LayoutInflater inflate = LayoutInflater.from(mContext);
		View view = inflate.inflate(R.layout.addfriend_confirm_dialog, null);

		signText = (TextView)view.findViewById(R.id.addfriend_confirm_dialog_tx_sign);
		nicknameText = (TextView)view.findViewById(R.id.addfriend_confirm_dialog_tx_nickname);
		faceImg = (ImageView)view.findViewById(R.id.addfriend_confirm_dialog_img_face);
		requestedit=(EditText)view.findViewById(R.id.addfriend_confirm_dialog_edit_check);
		agressRadio = (RadioButton)view.findViewById(R.id.addfriend_confirm_dialog_radio_agress);
		rejectRadio = (RadioButton)view.findViewById(R.id.addfriend_confirm_dialog_radio_reject);
		edit = (EditText)view.findViewById(R.id.addfriend_confirm_dialog_edit);
		agressRadio.setOnCheckedChangeListener(myOnCheckedChangeListener);
		rejectRadio.setOnCheckedChangeListener(myOnCheckedChangeListener);
		initUserInfoValue();	
		// TYPE_NULL keeps the keyboard from appearing, so the request text can be read but not
		// typed into.
		requestedit.setInputType(InputType.TYPE_NULL);
		return view;
	}
	public void initUserInfoValue() 
	{
		nicknameText.setText(TextHelper.getFliteStr(ChatCallOtherModel.OrganizationEntry.getUserName(fid)));
		SimpleChatHeadImageLoader.displayByUser(faceImg, fid);
		requestedit.setText(TextHelper.getFliteStr(message.getData()));
	}
	public void setListener() {
		
		this.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When offline, only a toast is shown and the message stays unread.
				if( !IMSStateManager.getInstance().isOnline()){
					ToastUtils.display(mContext, R.string.option_fail);
				}else{
					message.setIsRead(1);
					MessageDispatcher.getInstance().notifyMessageStateChanged(message.getGenerateId(), 1);
					sendAddFriend();
					dialog.dismiss(); 
				}
			}
		}
				);
		this.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				message.setIsRead(1);
				MessageDispatcher.getInstance().notifyMessageStateChanged(message.getGenerateId(), 1);
				dialog.dismiss(); 
			}
		});
	}
	/*
	 * 同意添加好友
	 * */
	public void addFriend()
	{
		// A new task starts only when none exists or the last one is no longer running, so
		// repeated OK taps don't send two agree requests at once.
		if(mAddFriendTask==null||mAddFriendTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mAddFriendTask = new AddFriendTask();
			mAddFriendTask.setListener(mAddFriendTaskListener);				
			TaskParams myParams = new TaskParams();
			mAddFriendTask.execute(myParams);
		}									
	}
	/*
	 * 回复添加好友请求
	 * */
	public void sendAddFriend()
	{
		// When reject is checked, the reason text is sent as typed, possibly empty.
		if(agressRadio.isChecked())
		{
			addFriend();
		}else
		{			
			CallPlatformIImpl.getInstance().s_wy_msg(3, fid, edit.getText().toString()); 
		}
	}
	
	private GenericTask mAddFriendTask;
	private TaskListener mAddFriendTaskListener = new TaskAdapter(){
		@Override
		public void onPostExecute(GenericTask task, TaskResult result){
			// Only TaskResult.OK leads to the local add and the reply; any other result just shows
			// the failure toast.
			if(result==TaskResult.OK)
			{
				ChatCallOtherModel.OrganizationEntry.addFriend(fid);
				//即时通讯同意添加好友接口
				CallPlatformIImpl.getInstance().s_wy_msg(1, fid, ""); 
			}
			else
			{
				ToastUtils.display(R.string.add_friend_fail);
			}
			if(mAddFriendTask!=null&&mAddFriendTask.getStatus() == GenericTask.Status.RUNNING){
				mAddFriendTask.cancel(true);
			}
		}
	};
	protected class AddFriendTask extends GenericTask{
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Runs off the main thread; the returned TaskResult is what the listener's
			// onPostExecute examines.
			return ChatCallOtherModel.OrganizationEntry.agreeToAddFriend(fid);
		}
	}
}
