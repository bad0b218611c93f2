/*
 * Renders one server system notice as a list row. Friend-request outcomes and group events each
 * fill the content, cause, name, time, avatar and unread marker in their own way. The constructors
 * inflate the row and cache its child views once, and initMessageDetail then rebinds them for a
 * given message. A later bind can follow an earlier one on the same instance, so several steps
 * reset visibility that an earlier bind may have changed. The avatar click handler reads the
 * message stored by the last bind, so it acts on the notice currently shown.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.ui.UserFaceImgOnClickListeren;
import com.nd.android.u.chat.ui.message_headline.HeadLineMsgListActivity;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.TimeUtils;

public class SystemMessageView extends LinearLayout {

    private static final String TAG = "SystemMessageView";
    private TextView contentText;
    private TextView causeText;
    private TextView nameText;
    private TextView timeText;
    private ImageView faceImg;
    private ImageView readImg;
    /**
     * Holds the message from the last non-null initMessageDetail call. The avatar click handler
     * reads it later, and getMessage returns it.
     */
    private ImsMessage mMessage;
    private Context mContext;
    /**
     * One friend-detail listener per row, reused across binds; each bind updates the id it acts on
     * through setFid.
     */
    private UserFaceImgOnClickListeren frienddetailonClick;

    /**
     * Opens the management screen that matches the bound message's group type and passes the
     * message's gid under the key that screen reads.
     */
    private View.OnClickListener clickGroupHeader = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            int groupType = mMessage.getGroupType();
            long id = mMessage.getGid();
            if (groupType == ChatGroup.getDiscussionGroupType() ) {
                // 讨论组
                bundle.putLong("gid", id);
                ChatCallOtherModel.OrganizationEntry.gotoDiscussionManagerActivity(mContext, bundle);
            } else if (groupType == ChatGroup.getNormalGroupType()) {
                // 一般群组
                bundle.putLong("gid", id);
                ChatCallOtherModel.OrganizationEntry.gotoGroupManagerActivity(mContext, bundle);
            } else if (groupType == ChatGroup.getDepartGroupType()) {
                // 部门群组
                bundle.putLong("deptid", id);
                // Department groups go to the same group manager screen as normal groups but pass
                // the id under deptid instead of gid.
                ChatCallOtherModel.OrganizationEntry.gotoGroupManagerActivity(mContext, bundle);
            } else if (groupType == ChatGroup.getUntidGroupType()) {
                // This group type opens the headline message list without any extras, so the id is
                // not used.
                Intent intent = new Intent(mContext, HeadLineMsgListActivity.class);
                mContext.startActivity(intent);
                //untid群组
            } else {
                // An unrecognised type only logs, and no screen opens.
                Log.e("CHAT", "UNKNOW GROUP TYPE");
                return;
            }
        }
    };

    public SystemMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        getView();
    }

    public SystemMessageView(Context context) {
        super(context);
        mContext = context;
        getView();
    }

    /**
     * Must run from each constructor before any bind, since initMessageDetail writes through these
     * cached views. Text sizes are read from the chat-wide settings at this moment only, so a
     * later change to those settings does not reach rows already built.
     */
    private void getView() {
        LayoutInflater.from(mContext).inflate(R.layout.system_message_item, this, true);
        contentText = (TextView) findViewById(R.id.system_message_item_content);
        contentText.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());
        faceImg = (ImageView) findViewById(R.id.system_message_item_face);
        causeText = (TextView) findViewById(R.id.system_message_item_cause);
        causeText.setTextSize(ChatGlobalVariable.getInstance().getChatTimeTextSize());
        nameText = (TextView) findViewById(R.id.system_message_item_username);
        nameText.setTextSize(ChatGlobalVariable.getInstance().getChatTimeTextSize());
        timeText = (TextView) findViewById(R.id.system_message_item_tv);
        timeText.setTextSize(ChatGlobalVariable.getInstance().getChatTimeTextSize());
        readImg = (ImageView) findViewById(R.id.system_message_item_img_unread);
        frienddetailonClick = new UserFaceImgOnClickListeren(mContext);
    }

    public void initMessageDetail(ImsMessage iMessage) {

        // Made visible first so a row hidden by the default branch of an earlier bind shows again.
        // A null message leaves the row visible but keeps whatever the previous bind displayed.
        this.setVisibility(VISIBLE);
        if (iMessage == null) {
            return;
        }
        mMessage = iMessage;
        String text = mMessage.getContent();
        long fid = iMessage.getFriendId();
        int type = iMessage.getType();
        // The time is set for every message type before the branch on type.
        timeText.setText(TimeUtils.getVTLastTime(iMessage.getMsgDate(), true));
        // Friend notices (types 1, 3 and 65) show the friend's avatar and name; any other type
        // goes through the group branch with its own click handler.
        if (type == MessageConst.ServerMessageType.MSG_AUTH_ACCEPTED || type == MessageConst.ServerMessageType.MSG_AUTH_REJECTED || type == MessageConst.ServerMessageType.MSG_AUTH_REQUEST) {
            // Friend notices route avatar taps to the friend-detail listener, replacing the group
            // handler a previous bind may have set.
            faceImg.setOnClickListener(frienddetailonClick);
            switch (type) {
                case MessageConst.ServerMessageType.MSG_AUTH_ACCEPTED:
                    contentText.setText(R.string.pass_to_add_friend);
                    // The cause line appears only when the message content is empty, showing the
                    // cause label followed by the raw data; otherwise it is hidden.
                    if (TextUtils.isEmpty(text)) {
                        causeText.setVisibility(View.VISIBLE);
                        causeText.setText(mContext.getString(R.string.cause) + iMessage.getData());
                    } else {
                        causeText.setVisibility(View.GONE);
                    }
                    break;
                case MessageConst.ServerMessageType.MSG_AUTH_REJECTED:
                    contentText.setText(R.string.rejected_to_add_friend);
                    causeText.setText(TextHelper.getFliteStr(iMessage.getData()));
                    if (TextUtils.isEmpty(text)) {
                        causeText.setVisibility(View.VISIBLE);
                        causeText.setText(mContext.getString(R.string.cause) + iMessage.getData());
                    } else {
                        causeText.setVisibility(View.GONE);
                    }
                    break;
                case MessageConst.ServerMessageType.MSG_AUTH_REQUEST:
                    contentText.setText(R.string.request_to_add_you_as_a_friend);
                    causeText.setText(TextHelper.getFliteStr(iMessage.getData()));
                    if (TextUtils.isEmpty(text)) {
                        causeText.setVisibility(View.VISIBLE);
                        causeText.setText(mContext.getString(R.string.cause) + iMessage.getData());
                    } else {
                        causeText.setVisibility(View.GONE);
                    }
                    break;
            }
            // For all three friend notice types, the avatar and name come from the sender id, and
            // setFid points the shared listener at that sender.
            SimpleChatHeadImageLoader.displayByUser(faceImg, fid);

            nameText.setText(TextHelper.getFliteStr(ChatCallOtherModel.OrganizationEntry.getUserComment(fid)));
            frienddetailonClick.setFid(fid);
        } else {
            // The avatar is made visible again here because the sender check below may have hidden
            // it on an earlier bind.
            faceImg.setOnClickListener(clickGroupHeader);
            faceImg.setVisibility(View.VISIBLE);
            switch (type) {
                case MessageConst.ServerMessageType.GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED:
                case MessageConst.ServerMessageType.GROUP_SYSMSG_TYPE_USER_QUIT:
                case MessageConst.ServerMessageType.GROUP_SYSMSG_TYPE_USER_ADDED:
                case MessageConst.ServerMessageType.GROUP_SYSMSG_TYPE_USER_REMOVED:
                case MessageConst.ServerMessageType.GROUP_SYSMSG_TYPE_TO_APPROVE:
                    // These five group event types share one layout: the sender avatar, the
                    // filtered data as content, and an optional cause taken from the approval
                    // text.
                    SimpleChatHeadImageLoader.displayByUser(faceImg, fid);
                    contentText.setText(TextHelper.getFliteStr(iMessage.getData()));
                    // A zero sender or the current user gets no avatar and an empty name text.
                    if (fid != 0 && fid != ApplicationVariable.INSTANCE.getOapUid()) {
                        nameText.setText(TextHelper.getFliteStr(ChatCallOtherModel.OrganizationEntry.getUserComment(fid)));
                    } else {
                        nameText.setText("");
                        faceImg.setVisibility(View.GONE);
                    }
                    frienddetailonClick.setFid(fid);
                    // When the approval text is present the cause view is made visible again,
                    // since an earlier bind may have hidden it.
                    if (iMessage.getApprovalStr() != null && !"".equals(iMessage.getApprovalStr())) {
                        causeText.setVisibility(View.VISIBLE);
                        causeText.setText(mContext.getString(R.string.cause) + iMessage.getApprovalStr());
                    } else {
                        causeText.setVisibility(View.GONE);
                    }
                    break;


                case MessageConst.ServerMessageType.GROUP_SYSMSG_TYPE_GROUP_DISMISSED:
                case MessageConst.ServerMessageType.GROUP_SYSMSG_TYPE_AUTHORITY_ROLE_UPDATED:
                    // Dismissal and role updates show the fixed group picture and the group's
                    // name, looked up from the message contact instead of a sender. The friend
                    // listener's id is set to -1.
                    faceImg.setImageResource(R.drawable.group_face);
                    nameText.setText(TextHelper.getFliteStr(ChatCallOtherModel.OrganizationEntry.getGroupName(iMessage.getContact())));
                    causeText.setVisibility(View.GONE);
                    contentText.setText(TextHelper.getFliteStr(iMessage.getData()));
                    frienddetailonClick.setFid(-1);

                    break;
                case MessageConst.ServerMessageType.GROUP_SYSMSG_TYPE_APPROVED:
                    // An approval result of 1 shows the data alone. Any other value appends a
                    // second line built from the reject-reason string with the approval text
                    // inserted.
                    if (iMessage.getApprovalResult() == 1) {//加入群
                        contentText.setText(TextHelper.getFliteStr(iMessage.getData()));
                    } else {
                        contentText.setText(TextHelper.getFliteStr(iMessage.getData()) + "\n" + mContext.getString(R.string.chat_reject_reason, iMessage.getApprovalStr()));
                    }
                    SimpleChatHeadImageLoader.displayByUser(faceImg, fid);
                    nameText.setText(TextHelper.getFliteStr(ChatCallOtherModel.OrganizationEntry.getUserComment(fid)));
                    frienddetailonClick.setFid(fid);
                    causeText.setVisibility(View.GONE);
                    break;
                default:
                    // Any other group type hides the whole row, though the unread marker below is
                    // still updated.
                    this.setVisibility(GONE);
                    break;
            }
        }
        // An isRead value of 0 shows the unread marker; any other value hides it.
        if (iMessage.getIsRead() == 0) {
            readImg.setVisibility(VISIBLE);
        } else {
            readImg.setVisibility(GONE);
        }

    }

    /**
     * Returns the message from the last non-null bind, or null if none has happened yet.
     */
    public ImsMessage getMessage() {
        return mMessage;
    }
}
