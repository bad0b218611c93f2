/*
 * Builds an alert dialog that shows a user's work id, name and avatar beside a text field, and on
 * confirm follows that user in the background. The positive button turns away the current user and
 * anyone already found in the cached friend groups; otherwise it starts AddRequestFriendTask. The
 * task listener shows a progress dialog before the work runs. When the work ends, the listener
 * shows a toast, calls the optional AddFollowListener on success and dismisses the progress
 * dialog. The background work sends a follow command through the common interface, then calls the
 * friend-group follow request, then adds the user to local group 0.
 */
package com.nd.android.u.contact.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.http.HttpException;
import com.flurry.android.FlurryAgent;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;
import org.apache.http.HttpStatus;

//添加关注
public class AddFriendFollowRequestDialog extends AlertDialog.Builder {
    final String TAG = "AddFriendFollowRequestDialog";
    /**
     * The user shown and followed; getView reads it during construction, so it must be set before
     * setView is called.
     */
    private OapUser mUser;
    private Context mContext;
    /**
     * Text captured from the edit field when the positive button is clicked, and read later by the
     * background task.
     */
    private String comment;
    /**
     * Progress dialog opened in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog m_dialog;
    private EditText edit;
    private TextView workidText;
    private TextView nicknameText;
    private ImageView faceImg;
    /**
     * Most recent follow task; addRequestFriend checks its status so a second start while it runs
     * does nothing.
     */
    private GenericTask mAddFriendTask;

    /**
     * Optional callback, null unless supplied by the three-argument constructor or
     * setAddFollowListener; it is called only after a successful follow.
     */
    private AddFollowListener mAddFollowListener;

    public interface AddFollowListener {
        /**
         * 添加关注成功
         */
        void addFollowSucess();
    }

    public AddFriendFollowRequestDialog(Context context, OapUser user) {
        super(context);
        mUser = user;
        mContext = context;
        setView(getView());
        setListener();
    }

    public AddFriendFollowRequestDialog(Context context, OapUser user, AddFollowListener mAddFollowListener) {
        super(context);
        mUser = user;
        mContext = context;
        setView(getView());
        setListener();
        // Assigned after the buttons are built, which is enough because the listener is only read
        // in onPostExecute.
        this.mAddFollowListener = mAddFollowListener;
    }

    final void setAddFollowListener(AddFollowListener mAffFriendFollowListener) {
        this.mAddFollowListener = mAffFriendFollowListener;
    }


    /**
     * Sets the title, inflates the layout and fills in work id, name and avatar from mUser; the
     * widgets are kept in fields because the button handler reads the edit text later.
     */
    public final View getView() {
        setTitle(R.string.addfriend);
        LayoutInflater inflate = LayoutInflater.from(mContext);
        View view = inflate.inflate(R.layout.addfriendfollow_dialog, null);

        workidText = (TextView) view.findViewById(R.id.addfriend_dialog_tx_workid);
        nicknameText = (TextView) view.findViewById(R.id.addfriend_dialog_tx_nickname);

        faceImg = (ImageView) view.findViewById(R.id.addfriend_dialog_img_face);
        edit = (EditText) view.findViewById(R.id.addfriend_dialog_edit_check);

        workidText.setText(mUser.getWorkid());
        nicknameText.setText(mUser.getUserName());
        HeadImageLoader.displayImage(mUser.getFid(), UserCacheManager.getSysAvatarId(mUser.getFid()), faceImg);
        return view;
    }

    final void setListener() {
        setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Read the text before the checks so the task sends what was typed at click time.
                comment = edit.getText().toString();
                // Compares the target's fid with the current user's uid; a match only shows a
                // toast.
                if (mUser.getFid() == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
                    ToastUtils.display(mContext, R.string.canot_add_self);
                    dialog.dismiss();
                } else if (ContactGlobalVariable.getInstance().getFriendGroups() != null &&
                        ContactGlobalVariable.getInstance().getFriendGroups().findFgidByFid(mUser.getFid()) != -1) {
                    // findFgidByFid gives -1 when the fid is in no group, so any other value means
                    // the user is already a friend; if friend groups are null the check is skipped
                    // and the follow goes ahead.
                    ToastUtils.display(mContext, "\"" + mUser.getUserName() + "\"" + mContext.getResources().getString(R.string.already_be_friend));
                    dialog.dismiss();
                } else {
                    // The task keeps running after the dialog closes and reports through toasts.
                    addRequestFriend();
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
        // Indeterminate progress with an empty title, kept in m_dialog so onPostExecute can close
        // it.
        m_dialog = ProgressDialog.show(mContext, "", msg, true);
    }

    final void addRequestFriend() {
        // Logged on every call, including when the running-task guard below returns early.
        FlurryAgent.onEvent("event_requestaddfriend");    //看用户添加关注的事件
        // Only a RUNNING task blocks a new one; a finished task or a null field leads to a fresh
        // task.
        if (mAddFriendTask != null
                && mAddFriendTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        } else {
            mAddFriendTask = new AddRequestFriendTask();
            mAddFriendTask.setListener(mAddFriendTaskListener);
            // Empty params; the task reads mUser and comment from the enclosing dialog.
            TaskParams params = new TaskParams();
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

            if (result == TaskResult.OK) {
                ToastUtils.display(mContext, String.format(mContext.getResources().getString(R.string.add_friend_success), mUser.getUserName()));
                if (mAddFollowListener != null)
                    mAddFollowListener.addFollowSucess();
            } else {
                // Failure prefers the message the task set from the HTTP status and falls back to
                // add_error when that message is empty.
                if (!TextHelper.isEmpty(task.message)) {
                    ToastUtils.display(mContext, task.message);
                } else {
                    ToastUtils.display(mContext, R.string.add_error);
                }
            }

            if (null != m_dialog) {
                m_dialog.dismiss();
            }

            // After reporting, cancels the task if it still reports RUNNING.
            if (mAddFriendTask != null
                    && mAddFriendTask.getStatus() == AsyncTask.Status.RUNNING) {
                mAddFriendTask.cancel(true);
            }
        }
    };

    private class AddRequestFriendTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {

                BaseCommonStruct msg = new BaseCommonStruct();
                msg.lPara = mUser.getFid();
                // Sends the follow command with the fid in lPara; a non-zero return is only logged
                // and the steps below still run.
                int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_REL_ADD_FOLLOW_31001, msg);
                if (ret != 0) {
                    Log.e("AddFriendRequestDialog", "AddRequestFriendTask WEIBO_REL_ADD_FOLLOW_31001:" + mUser.getFid());

                }
                // Follow request with the typed comment; the third argument is passed as -1.
                ContactOapComFactory
                        .getInstance()
                        .getOapFriendGroupcom().addFollw(mUser.getFid(), comment, -1);
                // Puts the user into local group 0 so the already-friend check finds them on the
                // next attempt.
                ContactGlobalVariable.getInstance().getFriendGroups().addFriend(0, mUser.getFid(), mUser);//向私有好友里添加用户
                return TaskResult.OK;
            } catch (HttpException e) {
                // Maps the HTTP status to a toast text, for example 403 gives canot_follow_self,
                // 406 gives favorite_friend_max and any other code gives add_friend_fail.
                switch (e.getStatusCode()) {
                    case HttpStatus.SC_FORBIDDEN:
                        message = mContext.getResources().getString(R.string.canot_follow_self);
                        break;
                    case HttpStatus.SC_NOT_ACCEPTABLE:
                        message = mContext.getResources().getString(R.string.favorite_friend_max);
                        break;
                    default:
                        message = mContext.getResources().getString(R.string.add_friend_fail);
                        break;
                }
            }

            // Reached only after an HttpException was caught.
            return TaskResult.FAILED;
        }
    }
}
