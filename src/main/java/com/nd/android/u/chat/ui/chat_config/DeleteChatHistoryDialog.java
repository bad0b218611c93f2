/*
 * Builds a confirmation dialog that clears all stored messages with one contact or group.
 * Confirming stops audio playback and starts DeleteChatRecordTask. The task deletes through the
 * person or group message DAO, chosen by contact type, and then removes the matching
 * recent-contact entry. The listener shows a progress dialog, on success notifies
 * MessageDispatcher with DELETEDALL so an open chat view clears, and then closes the progress
 * dialog.
 */
package com.nd.android.u.chat.ui.chat_config;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.bean.GroupContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.audio.AudioQuenePlayManager;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;

public class DeleteChatHistoryDialog extends AlertDialog.Builder {
    protected static final String TAG = "ExportChatDialog";
    private Context mContext;
    private Contact mContact;

    // 显示loading进度框
    protected ProgressDialog m_dialog;

    private GenericTask deleteChatRecordTask;

    public DeleteChatHistoryDialog(Context context, Contact contact) {
        super(context);
        mContext = context;
        mContact = contact;
        this.setTitle(R.string.chat_clear_history);
        this.setMessage(R.string.chat_confirm_clear);
        initEvent();
    }

    public void initEvent() {
        this.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 清空聊天记录的时候，要把音频播放的当前播放状态置为空
                AudioQuenePlayManager.getInstance().stopPlayAndSetCureentNull();
                deleteChatRecord();
                dialog.dismiss();
            }
        });

        this.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 啟動清空聊天記錄線程
     * */
    private void deleteChatRecord() {
        // A new deletion starts only when no earlier task is still running.
        if (deleteChatRecordTask == null || deleteChatRecordTask.getStatus() != AsyncTask.Status.RUNNING) {
            deleteChatRecordTask = new DeleteChatRecordTask();
            deleteChatRecordTask.setListener(deleteChatRecordTaskListener);
            // The parameters are empty; the task reads the contact from mContact.
            TaskParams params = new TaskParams();
            deleteChatRecordTask.execute(params);
        }
    }

    /** 清空聊天記錄 */

    protected class DeleteChatRecordTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            RecentContactItem contactItem = null;
            // FRIENDTYPE deletes user messages by fid; every other type is treated as a group
            // keyed by getGroupKey.
            if (mContact.getType() == Contact.FRIENDTYPE) {
                // A false return counts as failure only if messages remain. For example, delete
                // returns false but the count is 0, so the task goes on as a success.
                if (!ChatDaoFactory.getInstance().getUserMessageDao()
                        .delMessageByFid(mContact.getFid())) {
                    if (ChatDaoFactory.getInstance().getUserMessageDao()
                            .getMessageCountByFid(mContact.getFid()) > 0) {
                        Log.d("debug", "delete user messages fail:" + mContact.getFid());
                        return TaskResult.FAILED;
                    }
                }

                // Builds a PERSON recent-contact item whose id is the fid as a string; it
                // identifies the entry to remove from the recent list.
                contactItem =
                        RecentContactItem
                                .getSpecificItem(RecentContactItem.MessageType.PERSON);
                contactItem.setId(String.valueOf(mContact.getFid()));
            } else {
                if (!ChatDaoFactory.getInstance().getGroupMessageDao()
                        .deleteMessagesByGid(mContact.getGroupKey())) {
                    if (ChatDaoFactory.getInstance().getGroupMessageDao()
                            .getMessageCountByGid(mContact.getGroupKey()) > 0) {
                        Log.d("debug", "delete group messages fail:" + mContact.getGroupKey());
                        return TaskResult.FAILED;
                    }
                }

                contactItem =
                        RecentContactItem.getSpecificItem(RecentContactItem.MessageType.GROUP);
                contactItem.setId(mContact.getGroupKey());

                // A group item also carries the contact's type as its subtype.
                if (contactItem instanceof GroupContactItem) {
                    ((GroupContactItem) contactItem).setSubtype(mContact.getType());
                }
            }

            // The recent entry is removed only after the messages are gone; an early FAILED return
            // leaves it in place.
            RecentContactRecords.INSTANCE.deleteItem(contactItem);

            return TaskResult.OK;
        }

    }

    /** 清空聊天記錄回調接口 */
    protected TaskListener deleteChatRecordTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            onBegin("", mContext.getString(R.string.chat_clearing_history));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                // The message type is picked the same way as in the task, so the notified id
                // matches the kind of chat that was cleared.
                int messageType = MessageConst.LocalMessageType.PERSON;   // 单聊
                if (mContact.getType() != Contact.FRIENDTYPE) {
                    messageType = MessageConst.LocalMessageType.GROUP;   // 群聊
                }
                
                // 强制更新聊天界面
                String currentChatFragmentId = CommUtil.generate(messageType);
                // DELETEDALL is sent only on success; on failure the chat view is not notified.
                MessageDispatcher.getInstance().notifyMessageStateChanged(currentChatFragmentId, MessageConst.MessageState.DELETEDALL);

            }

            if (null != m_dialog) {
                m_dialog.dismiss();
            }

            if (null != deleteChatRecordTask
                    && deleteChatRecordTask.getStatus() == AsyncTask.Status.RUNNING) {
                deleteChatRecordTask.cancel(true);
            }
        }

    };

    /**
     * 顯示等待面板
     */
    protected void onBegin(String title, String msg) {
        // The four-argument ProgressDialog.show makes a dialog that is not cancelable, so it stays
        // until onPostExecute dismisses it.
        m_dialog = ProgressDialog.show(mContext, title, msg, true);

    }

}
