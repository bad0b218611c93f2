/*
 * Builds a confirmation dialog for unfollowing the user fid; its message includes the user's name.
 * Confirming starts DeleteFriendTask, which calls deleteFriend on both WeiboEntry and
 * OrganizationEntry, but only the WeiboEntry result decides the outcome. On success the supplied
 * handler, if any, receives message 100 so the caller can refresh, and a toast reports the result.
 */
package com.nd.android.u.chat.ui.chat_config;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.nd.android.u.chat.R;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ToastUtils;

/**
 * <p>
 * Title:取消关注
 * </p>
 * <p>
 * Description:取消关注
 * </p>
 */
public class DeleteFollowDialog extends AlertDialog.Builder
{
    private Context context;
    private long fid;
    private String username;

    private ProgressDialog m_dialog;
    protected GenericTask mDeleteFriendTask;
    private Handler mHandler;

    public DeleteFollowDialog(Context context, long id, String name,Handler handler)
    {
        super(context);
        this.context = context;
        this.fid = id;
        this.username = name;
        this.mHandler = handler;
        
        setDisplay();
        setListener();
        setTitle(R.string.unfollow);
    }

    public void setDisplay()
    {
        // The sure_unfollowing string is a format with the username substituted in.
        setMessage(String.format(
                context.getResources().getString(R.string.sure_unfollowing), username));
    }

    public void setListener()
    {
        setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

        // Confirming starts the task and then closes this dialog; the task keeps running behind
        // its own progress dialog.
        setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                doDeleteFriend();
                dialog.dismiss();
            }
        });
    }

    /** 取消关注线程 */

    protected class DeleteFriendTask extends GenericTask
    {

        @Override
        protected TaskResult _doInBackground(TaskParams... params)
        {
            // Both deletions always run; an OrganizationEntry failure is only logged.
            TaskResult weiboResult = ChatCallOtherModel.WeiboEntry.deleteFriend(fid);
            if (weiboResult != TaskResult.OK){
                Log.e("DeleteFollowDialog","DeleteFriendTask WeiboEntry.deleteFriend fail:" + fid);
            }
            TaskResult organizationResult = ChatCallOtherModel.OrganizationEntry.deleteFriend(fid);
            if (organizationResult != TaskResult.OK){
                Log.e("DeleteFollowDialog","DeleteFriendTask OrganizationEntry.deleteFriend fail:" + fid);
            }
            
            // Only the WeiboEntry result is returned, so an OrganizationEntry failure still counts
            // as OK.
            return weiboResult;
        }

    }

    /** 删除好友回调接口 */
    protected TaskListener mDeleteFriendTaskListener = new TaskAdapter()
    {

        @Override
        public void onPreExecute(GenericTask task)
        {
            onBegin(context.getResources().getString(R.string.unfollow),
                    context.getResources().getString(R.string.wait));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            if (m_dialog != null)
            {
                m_dialog.dismiss();
            }

            if (result == TaskResult.OK)
            {
                // The handler is optional; without one, only the toast reports success.
                if (mHandler!= null) {
                    // 100 is the code ChatConfigActivity's handler treats as a request to refresh
                    // its labels.
                    mHandler.sendEmptyMessage(100);
                }
                ToastUtils.display(context, R.string.unfollow_success);
            }
            else
            {
                ToastUtils.display(context, R.string.unfollow_error);
            }
        }
    };

    /** 执行取消关注 */
    protected void doDeleteFriend()
    {        
        // A new unfollow starts only when no earlier task is still running.
        if (mDeleteFriendTask == null || mDeleteFriendTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            mDeleteFriendTask = new DeleteFriendTask();
            mDeleteFriendTask.setListener(mDeleteFriendTaskListener);

            TaskParams params = new TaskParams();
            mDeleteFriendTask.execute(params);

        }
    }

    /**
     * 顯示等待面板
     */
    protected void onBegin(String title, String msg)
    {
        // Indeterminate and not cancelable; it stays up until onPostExecute dismisses it.
        m_dialog = ProgressDialog.show(context, title, msg, true);
    }
}
