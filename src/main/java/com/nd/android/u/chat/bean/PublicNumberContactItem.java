/*
 * Represents a conversation with a public account in the recent-contacts list. The account id is
 * kept as a string in mId and stored under extra_id. Unlike the person and group items, the
 * preview text is the raw last message content with smiley spans, not a description built from an
 * ImsMessage. Clicks open PspInformationActivity or PspMainFragmentActivity with the string id
 * under "phpid", while the portrait and title use the numeric id from convertId(). Forwarding and
 * the message ack do nothing for this type.
 */
package com.nd.android.u.chat.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.ImageView;

import com.common.Entity.ForwardingParam;
import com.nd.android.u.chat.ui.message_pub.PspInformationActivity;
import com.nd.android.u.chat.ui.message_pub.PspMainFragmentActivity;
import com.nd.android.u.controller.PortraitManager;
import com.nd.android.u.controller.PublicNumberController;

/**
 * <p>在数据库中，可用于存储和显示的一条和公众号会话的相关信息 </p>
 *
 */
public class PublicNumberContactItem extends RecentContactItem
{
    @Override
    public MessageType getMessageType()
    {
        return MessageType.PUBLIC_NUMBER;
    }

    @Override
    protected void cursor2Identity(String extra)
    {
        mId = extra;
    }

    @Override
    public void addIdentity(ContentValues cv)
    {
        cv.put("extra_id", mId);
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result;

        if (o == this)
        {
            result = true;
        }
        else if (!(o instanceof PublicNumberContactItem))
        {
            result = false;
        }
        else
        {
            PublicNumberContactItem other = (PublicNumberContactItem)o;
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
    public String getIdentity()
    {
        return mId;
    }

    @Override
    public SpannableString getContentText()
    {
        return getSmileySpannableString(mLastMsgContent, 0, mLastMsgId);
    }

    @Override
    public void onClickHeadPortrait(Context context)
    {
        long pfId = convertId();

        if (pfId >= 0)
        {
            Intent intent = new Intent(context, PspInformationActivity.class);
            Bundle bundle = new Bundle();
            // The extra is the string mId; the numeric pfId only decides whether the activity
            // opens.
            bundle.putString("phpid", mId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClickItem(Context context, Class<?> target)
    {
        long pfId = convertId();

        if (pfId >= 0)
        {
            Intent intent = new Intent(context, PspMainFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("phpid", mId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void displayHeadPortrait(ImageView headView)
    {
        long pfId = convertId();
        // Unlike the click handlers, this passes pfId on without checking its sign.
        PortraitManager.INSTANCE.displayPublicNumberPortrait(pfId, headView, false);
    }

    @Override
    public String getMsgTitle(Context context)
    {
        String title;
        long pfId = convertId();

        // Here 0 also counts as invalid, unlike the >= 0 checks in the click handlers; the title
        // then shows the raw mId after an "error id:" prefix.
        if (pfId <= 0)
        {
            title = "error id:" + mId;
        }
        else
        {
            title = PublicNumberController.getPublicNumberName(pfId);
        }

        return title;
    }

    @Override
    public void onForwarding(Activity activity, ForwardingParam hostParam)
    {
        // Forwarding to a public account is a no-op: no toast and no dialog.
        return;
    }

    @Override
    public boolean isPrimaryKeyValid()
    {
        return isIdValid();
    }

    @Override
    public void ackMsg()
    {
        // No acknowledgement is sent for public account messages.
        return;
    }
}
