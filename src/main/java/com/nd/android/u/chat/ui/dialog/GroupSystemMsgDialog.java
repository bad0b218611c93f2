/*
 * Shows a group system message's text in a dialog with a Close button. A reject-reason area is
 * made visible only for one kind of approval message; for any other message it is hidden.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.TextHelper;

/**
 * 系统消息dialog
 */
public class GroupSystemMsgDialog extends AlertDialog.Builder {
    final String TAG = "AddFriendConfirmDialog";

    private TextView contentText;
    private EditText rejectEdit;
    private LinearLayout rejectLayout;

    private Context context;
    
    public GroupSystemMsgDialog(Context context,ImsMessage message) {
        super(context);
        this.context = context;
        
        // getView must run first, because it assigns contentText and the reject views used on the
        // following lines.
        setView(getView());
        setListener();
        
        contentText.setText(message.getData());
        
        setRejectEditValue(message);
    }

    /**
     * Also sets the title; every call inflates a new layout and reassigns the view fields.
     */
    public View getView() {
        setTitle(R.string.group_sys_msg);
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.group_system_msg_dialog, null);

        contentText = (TextView)view.findViewById(R.id.group_system_msg_tx_content);
        rejectLayout = (LinearLayout)view.findViewById(R.id.group_system_dialog_layout_reject);
        rejectEdit = (EditText)view.findViewById(R.id.group_system_dialog_edit_reject);

        return view;
    }
    
    public void setRejectEditValue(ImsMessage message) {
        // All three must hold: approvalResult 0, approvalType 0 and the approved server message
        // type. Otherwise the reason area is GONE and takes no space.
        if( message.getApprovalResult() == 0
                && message.getApprovalType() == 0
                && message.getType() == MessageConst.ServerMessageType.GROUP_SYSMSG_TYPE_APPROVED ) { 
            rejectLayout.setVisibility(View.VISIBLE);
            // The approval text is passed through TextHelper.getFliteStr before it is shown.
            rejectEdit.setText(TextHelper.getFliteStr(message.getApprovalStr()));
        } else {
            rejectLayout.setVisibility(View.GONE);
        }
    }
    
    public void setListener() {
        // Close only dismisses; no command is sent from this dialog.
        setNegativeButton(R.string.close,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
