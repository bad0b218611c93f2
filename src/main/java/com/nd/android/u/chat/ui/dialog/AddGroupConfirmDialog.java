/*
 * Shows a received group-join approval message and lets the user agree or reject it. The user
 * chooses with two radio buttons, and only a reject enables the reason box. The constructor runs
 * setContentView, then initView, then setListener. OK and Cancel both mark the message read and
 * notify MessageDispatcher before dismissing. Only OK calls sendCommend, which sends the agree or
 * the reject, depending on which radio is checked at that moment.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.ims.ImsSendGroupCommand;
import com.nd.android.u.utils.TextHelper;

/**
 * 验证加群信息Dialog
 */
public class AddGroupConfirmDialog extends Dialog {

    final String TAG = "AddFriendConfirmDialog";
    
    private Button btnOk;
    private Button btnCancle;
    private TextView contentText;
    private EditText edit,requestedit;
    private ImageView faceImg;
 
    private RadioButton rejectRadio,agressRadio;
    
    private Context mContext;
    private ImsMessage message;
    
    /**
     * Sender uid taken from the message in the constructor; used only to load the head image.
     */
    private long fid;
    
    /**
     * setContentView must come before initView, because findViewById returns the layout's views
     * only after the content is set. initView must precede setListener, which uses btnOk and
     * btnCancle.
     */
    public AddGroupConfirmDialog(Context context,ImsMessage message) {
        super(context,R.style.MyDialogStyle);
        mContext = context;
        this.message = message;
        this.fid = message.getFromUid();
        
        setTitle(R.string.group_sys_msg);
        setContentView(R.layout.addgroup_confirm);
        
        initView();
        setListener();
    }
    
    /**
     * Besides looking up views, this fills the text and image through initUserInfoValue and
     * attaches one shared listener to both radios.
     */
    public void initView() {
        contentText = (TextView)findViewById(R.id.addgroup_confirm_dialog_tx_nickname);
        faceImg = (ImageView)findViewById(R.id.addgroup_confirm_dialog_img_face);
        requestedit = (EditText)findViewById(R.id.addgroup_confirm_dialog_edit_check);
        
        agressRadio = (RadioButton)findViewById(R.id.addgroup_confirm_dialog_radio_agress);
        rejectRadio = (RadioButton)findViewById(R.id.addgroup_confirm_dialog_radio_reject);
        edit = (EditText)findViewById(R.id.addgroup_confirm_dialog_edit);
        btnOk = (Button)findViewById(R.id.addgroup_confirm_dialog_btn_ok);
        btnCancle = (Button)findViewById(R.id.addgroup_confirm_dialog_btn_cancle);
        
        
        initUserInfoValue();

        agressRadio.setOnCheckedChangeListener(myOnCheckedChangeListener);
        rejectRadio.setOnCheckedChangeListener(myOnCheckedChangeListener);
    }
    
    public void initUserInfoValue() {
    	// An approvalType of 1 selects the "asks you to join" string; any other value selects the
    	// "request to join" string. Both strings get the same four format arguments in order:
    	// sender name, sender uid, group name looked up from the message contact, and gid.
    	if(message.getApprovalType() == 1){
    	
    		contentText.setText(String.format(mContext.getResources().getString(R.string.your_friend_ask_u_to_join_group), 
                    ChatCallOtherModel.OrganizationEntry.getUserName(message.getFromUid()), message.getFromUid(),ChatCallOtherModel.OrganizationEntry.getGroupName(message.getContact()),message.getGid()));
    	}else{
    		contentText.setText(String.format(mContext.getResources().getString(R.string.your_friend_request_to_join_group), 
                    ChatCallOtherModel.OrganizationEntry.getUserName(message.getFromUid()), message.getFromUid(),ChatCallOtherModel.OrganizationEntry.getGroupName(message.getContact()),message.getGid()));
    	}
        
        
        SimpleChatHeadImageLoader.displayByUser(faceImg, fid);
        // The approval text is passed through TextHelper.getFliteStr before display, and
        // setSingleLine(false) lets it wrap over several lines.
        requestedit.setText(TextHelper.getFliteStr(message.getApprovalStr()));
        requestedit.setSingleLine(false);
    }
    
    public void setListener() {
        btnOk.setText(R.string.ok);
        btnOk.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking read and notifying with state 1 happens before sending, so the message
                // is treated as handled even if the send does nothing.
                message.setIsRead(1);
                MessageDispatcher.getInstance().notifyMessageStateChanged(message.getGenerateId(),1);
                sendCommend();
                dismiss();
            }
        });
        btnCancle.setText(R.string.cancel);
        btnCancle.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also marks the message read, so closing without answering still clears it
                // from the unread state.
                message.setIsRead(1);
                MessageDispatcher.getInstance().notifyMessageStateChanged(message.getGenerateId(),1);
                dismiss();
            }
        });
    }
    
    /**
     * Both radios share this listener and it branches on the view id. It acts only when isChecked
     * is true, so the uncheck event of the other radio is ignored.
     */
    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener= new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            if (buttonView.getId() == R.id.addgroup_confirm_dialog_radio_agress) {
                if (isChecked) {
                    // Agreeing needs no reason, so the box is disabled and the keyboard is hidden
                    // from its window.
                    edit.setEnabled(false);
                    InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(  
                            Context.INPUT_METHOD_SERVICE);  
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                }
            } else if (buttonView.getId() == R.id.addgroup_confirm_dialog_radio_reject) {
                if (isChecked) {
                    edit.setEnabled(true);
                    // Rejecting enables the reason box and asks for the soft keyboard for it with
                    // SHOW_IMPLICIT.
                    contentText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(  
                            Context.INPUT_METHOD_SERVICE);  
                    imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    };
    
    /**
     * 响应请求
     */
    public void sendCommend() {
        // Anything other than a checked agree radio takes the reject branch, including the case
        // where neither radio is checked.
        if (agressRadio.isChecked()) {
        	
        	long gid=message.getGid();
        	long fromUid=message.getFromUid();
        	int approvalType=message.getApprovalType();
        	// Agreeing is delegated with gid, sender uid and approvalType, all read from the
        	// message.
        	ChatCallOtherModel.OrganizationEntry.agreeToAddGroup(gid, fromUid, approvalType);
        } else {//拒绝
            // The reject sends gid as a decimal string, the normal group type, sender uid, the
            // reason text (which may be empty) and approvalType.
            ImsSendGroupCommand.getInstance().sendRejectAddGroup(message.getGid()+"", 
            												ChatGroup.getNormalGroupType(), 
            												message.getFromUid(), 
            												edit.getText().toString(),
            												message.getApprovalType());
        }
    }
}
