/*
 * Builds an alert dialog that shows a user's work id, name and avatar with a verification text
 * field, and sends a friend request for that user. The send button rejects the current user and
 * users already in the cached friend groups; otherwise it starts AddRequestFriendTask and closes
 * the dialog. The task submits the request with the typed comment. On success the listener also
 * sends the comment to the user through ContactCallOtherModel and shows a confirmation toast; on
 * failure it shows add_error. The progress dialog opened before the work is dismissed afterwards.
 */
package com.nd.android.u.contact.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.flurry.android.FlurryAgent;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;

public class AddFriendRequestDialog extends AlertDialog.Builder {
	final String TAG = "AddFriendDialog";

    private OapUser mUser;
    private Context mContext;
    /**
     * Filled when the send button is clicked and read both by the background request and by the
     * follow-up message on success.
     */
    private String comment;
    private ProgressDialog m_dialog;
    private EditText edit;
    private TextView workidText;
    private TextView nicknameText;
    private ImageView faceImg;
    /**
     * Latest request task; its status keeps a second click from starting a parallel request.
     */
    private GenericTask mAddFriendTask;
    
    
	public AddFriendRequestDialog(Context context, OapUser user){
		super(context);
		mUser = user;
		mContext = context;
		setView(getView());
		setListener();
	}
	
	/**
	 * Inflates the layout and binds work id, name and avatar from mUser; the edit field is stored
	 * for the send handler.
	 */
	final View getView(){
		setTitle(R.string.addfriend);
		LayoutInflater inflate = LayoutInflater.from(mContext);
        View view = inflate.inflate(R.layout.addfriend_dialog, null);
          
        workidText = (TextView) view.findViewById(R.id.addfriend_dialog_tx_workid);
        nicknameText = (TextView) view.findViewById(R.id.addfriend_dialog_tx_nickname);
        
        faceImg = (ImageView) view.findViewById(R.id.addfriend_dialog_img_face);
        edit = (EditText) view.findViewById(R.id.addfriend_dialog_edit_check);
	        
        workidText.setText(mUser.getWorkid());
        nicknameText.setText(mUser.getUserName());
        
        HeadImageLoader.displayImage(mUser.getFid(), UserCacheManager.getSysAvatarId(mUser.getFid()), faceImg);
        
        return view;
	}
	
	final void setListener(){
        setPositiveButton(mContext.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Captured first so the request and the follow-up message both use the text typed
            	// at click time.
            	comment = edit.getText().toString();
                if(mUser.getFid()==ApplicationVariable.INSTANCE.getCurrentUser().getUid()){ //选定用自己自己
                    ToastUtils.display(mContext, R.string.canot_add_self);
                    dialog.dismiss();
                }else if(ContactGlobalVariable.getInstance().getFriendGroups()!=null&&ContactGlobalVariable.getInstance().getFriendGroups().findFgidByFid(mUser.getFid())!=-1){//判断是否是已经存在的好友
                    ToastUtils.display(mContext, "\"" + mUser.getUserName() + "\"" + mContext.getResources().getString(R.string.already_be_friend));
                    dialog.dismiss();
                }else{
                    // The dialog is dismissed right after starting the task; the result arrives
                    // later as a toast.
                    addRequestFriend(); //添加请求好友
                    dialog.dismiss();
                }
            }
        });
 
        setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
	}

    private void onBegin(String msg) {
        m_dialog = ProgressDialog.show(mContext, "", msg, true);
    }
	
	final void addRequestFriend(){
        FlurryAgent.onEvent("event_requestaddfriend");    //看用户请求添加好友的事件
        // Only a RUNNING task blocks a new one; otherwise a fresh task replaces the old reference.
        if(mAddFriendTask!=null
                && mAddFriendTask.getStatus()== AsyncTask.Status.RUNNING) {
            return;
        }else {
            mAddFriendTask = new AddRequestFriendTask();
            mAddFriendTask.setListener(mAddFriendTaskListener);
            TaskParams params=new TaskParams();
            mAddFriendTask.execute(params);
        }
	}
    private TaskListener mAddFriendTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            onBegin(mContext.getResources().getString(R.string.send_addfriend));
        }

        @Override
        public void onPostExecute(GenericTask task,
                                  TaskResult result) {

            if(result == TaskResult.OK){
                // Sends the comment to the user as a message as well, then confirms with
                // send_repait.
                ContactCallOtherModel.ChatEntry.CallPlatformIImpl_s_wy_msg(mUser.getFid(), comment);
                ToastUtils.display(mContext, R.string.send_repait);
            }else{
                // Every failure shows the same add_error text; the status code the task stored in
                // message is not shown.
                ToastUtils.display(mContext, R.string.add_error);
            }
            if (null != m_dialog) {
                m_dialog.dismiss();
            }

            // Cancels the task if it still reports RUNNING after the result is handled.
            if(mAddFriendTask!=null
                    && mAddFriendTask.getStatus()== AsyncTask.Status.RUNNING){
                mAddFriendTask.cancel(true);
            }
        }
    };

    private class AddRequestFriendTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
        	try {
        		// friendApply with the fid and the typed comment; any HttpException leads to
        		// FAILED.
        		ContactOapComFactory
    		        .getInstance()
    		        .getOapFriendGroupcom()
    		        .friendApply(mUser.getFid(),comment);
        		
		        return TaskResult.OK;
            }catch (HttpException e) {
                // Stores the HTTP status code as text, for example 403 becomes "403".
                message=e.getStatusCode()+"";
                e.printStackTrace();
            }
            return TaskResult.FAILED;
        }
    }

}
