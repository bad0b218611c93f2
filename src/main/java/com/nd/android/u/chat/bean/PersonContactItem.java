/*
 * Represents a one-to-one chat entry in the recent-contacts list. It is keyed by the peer's user
 * id, kept as a string in mId and stored under extra_id. Most actions first turn mId into a number
 * with the parent's convertId() and do nothing when it is negative. Clicking the portrait opens
 * the peer's profile, and clicking the item opens ChatActivity with fid. Forwarding screens out
 * the listed special users, the id carried in hostParam.mId and the current user before it hands a
 * ChatActivity intent to showDlg.
 */
package com.nd.android.u.chat.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.common.Entity.ForwardingParam;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.ui.message_chat.ChatActivity;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

/**
 * <p>个人会话项的封装 </p>
 *
 */
public class PersonContactItem extends RecentContactItem
{
    @Override
    public MessageType getMessageType()
    {
        return MessageType.PERSON;
    }

    @Override
    protected void cursor2Identity(String extra)
    {
        mId = extra;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result;

        if (o == this)
        {
            result = true;
        }
        else if (!(o instanceof PersonContactItem))
        {
            result = false;
        }
        else
        {
            PersonContactItem other = (PersonContactItem)o;
            // Only mId is compared, which matches hashCode using just the parent's helper.
            result = mId.equals(other.mId);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        return getHashCodeHelper();
    }

    @Override
    public void addIdentity(ContentValues cv)
    {
        cv.put("extra_id", mId);
    }

    @Override
    public String getIdentity()
    {
        return mId;
    }

    @Override
    public SpannableString getContentText()
    {
        ImsMessage imsMsg = new ImsMessage();
        imsMsg.setType(mLastMsgContentType);
        imsMsg.setCategory(getMessageType().getValue());
        imsMsg.setContent(mLastMsgContent);

        String msgText = imsMsg.getDescribeText();

        return getSmileySpannableString(msgText, 0, mLastMsgId);
    }

    @Override
    public void onClickHeadPortrait(Context context)
    {
        long fid = convertId();
        if (fid >= 0)
        {
        	//针对特殊用户做判断
	        if (!isIgnoreItem(fid))
	        {
	            ChatCallOtherModel.WeiboEntry.gotoTweetProfileActivity(context, fid);
	        }
        }
    }
    
    /**
     * 点击单个用户聊天项时，所有特殊用户都不响应任何事件
     * 
     * @return 如果是特殊用户，返回true；否则返回false
     */
    private boolean isIgnoreItem(long userId){
    	// A fixed set of three ids. For these users, opening the profile is skipped and forwarding
    	// only shows a toast.
    	return userId == 10003057L
    			|| userId == 666666666L
    			|| userId == 999999999L;
    }

    @Override
    public void onClickItem(Context context, Class<?> target)
    {
        long fid = convertId();

        if (fid >= 0)
        {
            // Always opens ChatActivity; the target class argument is not used.
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("fid", fid);
            context.startActivity(intent);
        }
    }

    @Override
    public String getMsgTitle(Context context)
    {
        long fid = convertId();
        String title;

        if (fid < 0)
        {
            title = "";
        }
        else
        {
            // The title is the user's comment name from OrganizationEntry, passed through
            // TextHelper.getFliteStr.
            title = ChatCallOtherModel.OrganizationEntry.getUserComment(fid);
            title = TextHelper.getFliteStr(title);
        }

        return title;
    }

    @Override
    public void displayHeadPortrait(ImageView headView)
    {
        long fid = convertId();

        if (fid >= 0)
        {
            SimpleChatHeadImageLoader.displayByUser(headView, fid);
        }
    }

    @Override
    public void onForwarding(Activity activity, ForwardingParam hostParam)
    {
        long fid = convertId();

        // Checks run in this order. An invalid id or a null hostParam returns silently. Special
        // users and a match with hostParam.mId both show chat_transmit_owner. The current user's
        // own id shows chat_transmit_self. Only the remaining cases reach the dialog.
        if (fid < 0 || hostParam == null)
        {
            return;
        }
        else if (isIgnoreItem(fid))
	    {
	    	ToastUtils.display(activity, R.string.chat_transmit_owner);
	    }
        else if (fid == hostParam.mId)
        {	
            ToastUtils.display(activity, R.string.chat_transmit_owner);
        }
        else if (fid == ApplicationVariable.INSTANCE.getOapUid())
        {
        	ToastUtils.display(activity, R.string.chat_transmit_self);
        }
        else
        {
            Intent intent = new Intent(activity, ChatActivity.class);
            Bundle bundle = new Bundle();

            bundle.putLong("fid", fid);
            bundle.putString("repost_data", hostParam.mGenerateId);
            intent.putExtras(bundle);
            showDlg(activity, intent);
        }
    }

    @Override
    public boolean isPrimaryKeyValid()
    {
        return isIdValid();
    }

    @Override
    public void ackMsg()
    {
        // Passes convertId() straight through, with no check that it is non-negative.
        MessageAckHandler.getInstance().ackFriendMsgByFid(convertId(), mMultipleId, mLastMsgServerId);
    }
}
