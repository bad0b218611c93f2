/*
 * Click handler that asks for confirmation and then removes one member from a group. A click
 * builds and shows a MyDeleteGroupDialog, and its OK button calls doDeleteGroupMember. That method
 * checks network and online state, asks the chat side for a request key, and reports progress
 * through IDeleteGroupMemberListener. setFid and setDeleteGroupMemberListener must both be called
 * before OK is pressed, because the delete reads the stored ids and calls the listener without a
 * null check.
 */
package com.nd.android.u.contact.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.common.ApplicationVariable;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dialog.MyDialog;
import com.nd.android.u.utils.ToastUtils;

public class GroupMemberDeleteOnClickListeren  implements View.OnClickListener {
	private static final String TAG = "GroupMemberDeleteOnClickListeren";
	
	private MyDialog mDialog = null;
	private long mFid,mGid;
	private Context mContext;
	public GroupMemberDeleteOnClickListeren(Context context){
		mContext = context;
	}
	
	public final void setDeleteGroupMemberListener(IDeleteGroupMemberListener listener) {
		delGroupMemberListener = listener;
	}
	public final void setFid(long fid,long gid,String groupkeypre){
		mFid = fid;
		mGid = gid;
	}
	
	public final void onClick(View v) {
		// A new dialog is built on every click, and it reads mFid and mGid only when OK is
		// pressed, so the ids current at that moment are used.
		mDialog = new MyDeleteGroupDialog(mContext, mContext.getResources().getString(R.string.delete_group_member));
		mDialog.create();
		mDialog.show();
	}
	
	/**
	 * 删除群成员
	 */
	private void doDeleteGroupMember() {
		if (!IMSStateManager.getInstance().isNetworkAvailable() ) {
            ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext, R.string.network_error_to_set_network);
            return;
        }
        // When the network is up but the session is offline, a failure toast is shown and the chat
        // module is asked to reconnect; the delete is not retried.
        if (!IMSStateManager.getInstance().isOnline())
        {
            ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext, R.string.option_fail);
            CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID,  CIConst.CHAT_RECONNECT_20061, null) ;
            return ;
        }
		        
		delGroupMemberListener.onStartDialog();
		String mGenKey = ContactCallOtherModel.ChatEntry.deleteGroupMember(mGid, mFid);
		// A null key means no request went out, so the progress dialog opened just above is
		// closed; otherwise the key goes to the listener, which waits for the server result.
		if(mGenKey != null){
			delGroupMemberListener.onSetKey(mGenKey);
		}else{
			delGroupMemberListener.onDismissDialog();
		}
	}
	
	//服务器返回结果监听事件
	private IDeleteGroupMemberListener delGroupMemberListener;
	
	/**
	 * Callbacks come in this order: onStartDialog before the request, then either onSetKey with
	 * the request key or onDismissDialog when no key came back.
	 */
	public interface IDeleteGroupMemberListener {
		public void onStartDialog();
		public void onSetKey(String key);
		public void onDismissDialog();
	}

	class MyDeleteGroupDialog extends MyDialog
	{

		public MyDeleteGroupDialog(Context aContext ,String aTitle)
		{
			super(aContext , aTitle, "");
			
		}

		@Override
		public void setListener()
		{
			setNegativeButton(
				R.string.cancel,
				  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog , int which) {
							dialog.dismiss();
						}
				   });
			setPositiveButton(
				R.string.ok,
				  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog , int which) {
							doDeleteGroupMember();
						}
				   });
		}

		@Override
		public void getView()
		{
			setMessage(R.string.sure_delete_group_member);
		}

	}
}
