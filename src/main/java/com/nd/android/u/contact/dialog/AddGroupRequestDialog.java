/*
 * Builds an alert dialog for asking to join a group, showing the group name with its gid, the
 * creator's name, a fixed group image and a text field. The creator is looked up through
 * UserCacheManager, and a callback fills the creator label when the profile arrives. Until then
 * the label shows the refresh string. The send button checks the normal group list and only shows
 * a toast if the group's gid is already there. Otherwise it sends the join request with the typed
 * text through ContactCallOtherModel and dismisses the dialog. No background task or progress
 * dialog is used.
 */
package com.nd.android.u.contact.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.cache.ProfileUserCacheCallback;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.utils.ToastUtils;

import java.util.List;

public class AddGroupRequestDialog extends AlertDialog.Builder {
	final String TAG = "AddFriendDialog";

    private OapGroup mGroup;
    private OapUser mUser;
    private Context mContext;
    private EditText edit;
    private TextView groupNameText;
    private TextView createrNameText;
    private ImageView faceImg;
    
    public AddGroupRequestDialog(Context context, OapGroup group){
		super(context);
		mContext = context;
		mGroup = group;
        // The cache lookup may return a user at once, null or one with an empty name; the callback
        // updates the label when the profile is refreshed.
        mUser = UserCacheManager.getInstance().get(group.getCreatorid(), new ProfileUserCacheCallback(){
            @Override
            public void refresh(OapUser user) {
                if(user!=null){
                    // On refresh the label shows name and creator id, for example "Name(123)",
                    // while getView's cached path shows the name alone.
                    createrNameText.setText(user.getUserName() + "(" +group.getCreatorid() + ")");
                }
            }
        });
		setView(getView());
		setListener();
	}
	
	final View getView(){
		setTitle(R.string.add_group_d);
		LayoutInflater inflate = LayoutInflater.from(mContext);
        View view = inflate.inflate(R.layout.addgroup_request_dialog, null);
          
        groupNameText = (TextView) view.findViewById(R.id.addgroup_request_dialog_tx_groupname);
        createrNameText = (TextView) view.findViewById(R.id.addgroup_request_dialog_tx_creatername);
        
        faceImg = (ImageView) view.findViewById(R.id.addgroup_request_dialog_img_face);
        edit = (EditText) view.findViewById(R.id.addgroup_request_dialog_edit_check);
        if(mGroup!=null){
        groupNameText.setText(mGroup.getGroupName()+"("+mGroup.getGid()+")");
        }
        // An empty name counts as unknown, and the refresh string is shown until the callback
        // fills the label.
        if(mUser!=null&&!"".equals(mUser.getUserName())){
        createrNameText.setText(mUser.getUserName());
        }else{
        	createrNameText.setText(R.string.refresh);
        }
        
		faceImg.setImageResource(R.drawable.group_face);
        
        return view;
	}
	
	final void setListener(){
        setPositiveButton(mContext.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	  // The list may be null, and then the membership check is skipped and the request
            	  // is sent.
            	  List<OapGroup> mlist = GroupVariable.getInstance().getNormalGroupList();
        		   if(mlist!=null){
        			   for(OapGroup grouptemp:mlist){
        			   // Groups are matched by gid alone.
        			   if(mGroup.getGid()==grouptemp.getGid()){
        				   ToastUtils.display(mContext, R.string.already_in_group);
        				   // Returns before the request is sent, so nothing is sent for a group
        				   // the user already belongs to.
        				   return;
        		             }
        		         } 
        			  }
        		   // Sends the join request for the gid with the typed text as the message.
        		   ContactCallOtherModel.ChatEntry.ImsSendGroupCommandAddGroupRequest(mGroup.getGid(),edit.getText().toString());
                   dialog.dismiss();
               }	
        });
 
        setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
	}
}
