/*
 * Read-only list screen for system notifications: on setup it loads stored system messages, marks
 * them read and sets the title, and getMore then pages older ones in. Tapping a friend request or
 * a group join request opens a confirmation dialog when the network is available. The right header
 * button wipes all system messages from storage, from the in-memory list and from the recent
 * contact records. While resumed it observes system messages and redraws visible rows whose
 * message reached state 1.
 */
package com.nd.android.u.chat.ui.message_system;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.bean.SystemContactItem;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.business.message.SystemMessageList;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.base.BaseReadOnlyMessageListActivity;
import com.nd.android.u.chat.ui.dialog.AddFriendConfirmDialog;
import com.nd.android.u.chat.ui.dialog.AddGroupConfirmDialog;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chat.ui.widge.SystemMessageView;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

import java.util.Collections;

public class SystemMsgListActivity extends BaseReadOnlyMessageListActivity {

    @Override
    public void onResume() {
        super.onResume();
        // 恢复消息监听
        MessageDispatcher.getInstance().registSystemMessageObserver(this);
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();
        rightBtn.setVisibility(View.VISIBLE);

        mContactItem = (SystemContactItem) RecentContactItem.getSpecificItem(RecentContactItem.MessageType.SYSTEM);
        // The id is set to "0" before the lookup because RecentContactRecords finds the entry by
        // this item; with no entry the screen closes before loading anything.
        mContactItem.setId("0");
        RecentContactItem listItem = RecentContactRecords.INSTANCE.getItem(mContactItem);
        if (listItem == null) {
            Log.d("debug", "can't find contact item in recentcontactrecords.");
            finish();
            return;
        }
        // The unread count is read here, before ackSystemMsg below marks the messages read.
        mUnreadMessageCount = listItem.getUnreadCount();

        // Loads at least ten messages, or every unread one if there are more: 3 unread loads 10,
        // and 25 unread loads 25.
        int initMessageSize = Math.max(10, mUnreadMessageCount);
        // 获取初始化数据
        SystemMessageList chatHistoryList =
                ChatDaoFactory.getInstance().getSystemMessageDao()
                        .getEarlierSystemMessageByMsgid(-1L, initMessageSize);

        // The DAO result is reversed before being appended; getMore reverses its pages the same
        // way, so both paths share one order.
        Collections.reverse(chatHistoryList);
        mImsMessageList.addAll(chatHistoryList);
        // The total is queried only when something was loaded, so an empty history leaves
        // mTotalMessageCount at its inherited value.
        if (mImsMessageList.size() != 0) {
            mTotalMessageCount =
                    ChatDaoFactory.getInstance().getSystemMessageDao().getMessageCount("");
        }
        // 标记为已读
        MessageAckHandler.getInstance().ackSystemMsg();

        setActivityTitle(getResources().getString(R.string.notify_system));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter indices run one behind list positions, which assumes a single row ahead
                // of the messages; position 1 maps to the first message.
                ImsMessage message =
                        (ImsMessage) mMessageAdapter.getItem(position - 1);

                switch (message.getType()) {
                // 好友请求
                case MessageConst.ServerMessageType.MSG_AUTH_REQUEST:
                    // Both request types refuse to open their dialog while the network is
                    // unavailable and show a toast instead.
                    if (!IMSStateManager.getInstance().isNetworkAvailable()) {
                        ToastUtils.display(R.string.net_warn_no_network);
                        return;
                    }
                    AlertDialog.Builder mAlertDialog = new AddFriendConfirmDialog(SystemMsgListActivity.this, message);
                    mAlertDialog.create();
                    mAlertDialog.show();
                    break;
                // 入群请求
                case MessageConst.ServerMessageType.GROUP_SYSMSG_TYPE_TO_APPROVE:
                    if (!IMSStateManager.getInstance().isNetworkAvailable()) {
                        ToastUtils.display(R.string.net_warn_no_network);
                        return;
                    }
                    Dialog mAddGroupConfirmDialog = new AddGroupConfirmDialog(SystemMsgListActivity.this, message);
                    mAddGroupConfirmDialog.show();
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    protected void rightBtnHandle() {
        super.rightBtnHandle();

        // An empty list shows no confirmation at all.
        if (mMessageAdapter.getCount() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(SystemMsgListActivity.this);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 清空全部系统消息并更新列表ui数据
                ChatDaoFactory.getInstance().getSystemMessageDao().clearAllMessage();
                // After the DAO clear, the in-memory list and total count are reset too, so the
                // adapter refresh shows an empty screen that matches storage.
                mImsMessageList.clear();
                mTotalMessageCount = 0;
                mMessageAdapter.notifyDataSetChanged();
                // 从左侧列表删除系统消息记录
                RecentContactRecords.INSTANCE.deleteAllSpecificType(RecentContactItem.MessageType.SYSTEM);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(R.string.clear_sys_msg);
        builder.setMessage(R.string.sure_clear_sys_msg);
        builder.create().show();
    }

    @Override
    protected SystemMessageList getMore() {
        // Pages backwards from the first message in the list, so the list must be non-empty here
        // or get(0) throws.
        long msgid = mImsMessageList.get(0).getMsgid();
        SystemMessageList chatHistoryList =
                ChatDaoFactory.getInstance().getSystemMessageDao()
                        .getEarlierSystemMessageByMsgid(msgid, 10);

        // mNewPosition records how many rows were prepended, e.g. 10 for a full page or fewer once
        // history runs out; reversing does not change the size.
        mNewPosition =
                chatHistoryList.size();
        Collections.reverse(chatHistoryList);
        return chatHistoryList;
    }

    @Override
    protected boolean isSpecifiedMessage(ImsMessage message) {
        // Only messages whose category is SYSTEM belong to this screen.
        return message.getCategory() == MessageConst.LocalMessageType.SYSTEM;
    }

    @Override
    protected void initAdapter() {
        mMessageAdapter = new SystemMessageAdapter(SystemMsgListActivity.this);

    }

    @Override
    public void onMessageStateChanged(String generateid, int state) {
        // Only non-empty ids that reach state 1 trigger a redraw; other states are ignored.
        if (!TextUtils.isEmpty(generateid) && state == 1) {
            // 屏幕上若存在对应消息, 则更新消息在屏幕上显示的状态
            int count = listView.getChildCount();
            // Only rows currently attached to the ListView are checked; off-screen messages are
            // rebuilt when the adapter next binds them.
            for (int i =0; i < count; i++) {
                View view = listView.getChildAt(i);
                if (view instanceof SystemMessageView) {
                    ImsMessage msg = ((SystemMessageView) view).getMessage();
                    if (msg.getGenerateId().equals(generateid)) {
                        ((SystemMessageView) view).initMessageDetail(msg);
                    }
                }
            }
        }
    }

}
