/*
 * Represents one group entry in the recent-contacts list. Its string id is stored under extra_id
 * and a numeric subtype under sub_type. The GroupSubtype enum maps stored numbers to discussion,
 * general, departmental and unit groups, and almost every behaviour branches on it: click targets,
 * intent extras, the title lookup, the portrait, forwarding and the message ack. The numeric id
 * comes from the parent's convertId(), and actions that need it run only when it is non-negative.
 * cursor2Item leaves mSubtype null for an unknown stored value, and isPrimaryKeyValid reports such
 * a row invalid; the other methods dereference mSubtype, so it must have been set first.
 */
package com.nd.android.u.chat.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.ImageView;

import com.common.Entity.ForwardingParam;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.ui.message_chat.ChatActivity;
import com.nd.android.u.chat.ui.message_headline.HeadLineMsgListActivity;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.utils.ToastUtils;

/**
 * <p>团体消息 </p>
 *
 */
public class GroupContactItem extends RecentContactItem
{
    /**
     * Null until setSubtype runs or cursor2Item reads a known sub_type value.
     */
    private GroupSubtype mSubtype;

    /**
     * The constructor arguments are the numbers stored in the sub_type column: 2, 0, 10 and 20.
     */
    public enum GroupSubtype
    {
        DISCUSSION(2),
        GENNRAL_GROUP(0),
        DEPARTMENTAL_GROUP(10),
        UNIT_GROUP(20);

        private final int mValue;

        GroupSubtype(int type)
        {
            mValue = type;
        }

        public int getValue()
        {
            return mValue;
        }

        public static boolean isValueValid(int value)
        {
            GroupSubtype target = valueConvert(value);
            return (target != null);
        }

        /**
         * Unknown values fall back to GENNRAL_GROUP: 5 gives GENNRAL_GROUP, although
         * isValueValid(5) is false. cursor2Item checks isValueValid first, so an unknown row gets
         * null rather than this fallback.
         */
        public static GroupSubtype value2Type(int value)
        {
            GroupSubtype target = valueConvert(value);

            if (target == null)
            {
                target = GENNRAL_GROUP;
            }

            return target;
        }

        /**
         * Linear scan over values(), taking the first constant whose stored number matches; null
         * when none does.
         */
        private static GroupSubtype valueConvert(int value)
        {
            GroupSubtype target = null;
            GroupSubtype[] all = values();

            for(GroupSubtype temp : all)
            {
                if (temp.mValue == value)
                {
                    target = temp;
                    break;
                }
            }

            return target;
        }
    };

    public GroupContactItem()
    {
    }

    public void setSubtype(int value)
    {
        mSubtype = GroupSubtype.value2Type(value);
    }

    @Override
    public MessageType getMessageType()
    {
        return MessageType.GROUP;
    }

    @Override
    protected void cursor2Identity(String extra)
    {
        mId = extra;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean isEquals = true;

        if (o == this)
        {
            isEquals = true;
        }
        else if (!(o instanceof GroupContactItem))
        {
            isEquals = false;
        }
        else
        {
            GroupContactItem other = (GroupContactItem)o;
            // Both the id and the subtype must match, so a discussion and a general group that
            // share id "12" are different items.
            isEquals = mId.equals(other.mId);

            if (isEquals)
            {
                isEquals = mSubtype.equals(other.mSubtype);
            }
        }

        return isEquals;
    }

    @Override
    public int hashCode()
    {
        int result = getHashCodeHelper();
        // Folds the subtype number into the parent's helper hash, matching equals: a helper value
        // of 7 with DEPARTMENTAL_GROUP gives 7*31+10 = 227.
        return (result * 31 + mSubtype.mValue);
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
        // Builds a throwaway ImsMessage from the last message's type and content with the GROUP
        // category, only to obtain its description text, which then gets smiley spans.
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
        long target = convertId();

        if (target >= 0)
        {
            Bundle bundle = new Bundle();

            // Discussion and general groups pass the id as "gid", departmental groups as "deptid";
            // unit groups open the headline list with no id.
            switch (mSubtype)
            {
                case DISCUSSION:
                    bundle.putLong("gid", target);
                    ChatCallOtherModel.OrganizationEntry.gotoDiscussionManagerActivity(context, bundle);
                    break;

                case GENNRAL_GROUP:
                    bundle.putLong("gid", target);
                    ChatCallOtherModel.OrganizationEntry.gotoGroupManagerActivity(context, bundle);
                    break;

                case DEPARTMENTAL_GROUP:
                    bundle.putLong("deptid", target);
                    ChatCallOtherModel.OrganizationEntry.gotoGroupManagerActivity(context, bundle);
                    break;

                case UNIT_GROUP:
                	Intent headlineListIntent = new Intent(context, HeadLineMsgListActivity.class);
                    context.startActivity(headlineListIntent);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClickItem(Context context, Class<?> target)
    {
        Intent intent = new Intent(context, target);

        // Unit group intents start with no extras at all.
        if (!mSubtype.equals(GroupSubtype.UNIT_GROUP))
        {
            addParam(intent);
        }

        context.startActivity(intent);
    }

    private void addParam(Intent intent)
    {
        long id = convertId();

        if (id >= 0)
        {
            if (mSubtype.equals(GroupSubtype.DISCUSSION))
            {
                // Discussion groups also get a fixed grouptype extra of 3 next to gid.
                intent.putExtra("gid", id);
                intent.putExtra("grouptype",3);
            }
            else if (mSubtype.equals(GroupSubtype.GENNRAL_GROUP))
            {
                intent.putExtra("gid", id);
            }
            else if (mSubtype.equals(GroupSubtype.DEPARTMENTAL_GROUP))
            {
                intent.putExtra("deptid", id);
            }
        }
    }

    @Override
    public String getMsgTitle(Context context)
    {
        String title;

        // Unit groups take their title from a string resource. Other subtypes look up the group
        // name through a Contact whose type constant matches the subtype. A negative id leaves the
        // title empty.
        if (mSubtype.equals(GroupSubtype.UNIT_GROUP))
        {
            title = context.getString(R.string.broadcase);
        }
        else
        {
            title = "";
            long id = convertId();

            if (id >= 0)
            {
                // This Contact carries only gid and type; uid and the other fields stay at their
                // defaults.
                Contact target = new Contact();
                target.setGid(id);

                if (mSubtype.equals(GroupSubtype.DISCUSSION))
                {
                    target.setType(Contact.DISCUSSIONTYPE);
                }
                else if (mSubtype.equals(GroupSubtype.GENNRAL_GROUP))
                {
                    target.setType(Contact.GROUPTYPE);
                }
                else if (mSubtype.equals(GroupSubtype.DEPARTMENTAL_GROUP))
                {
                    target.setType(Contact.DEPARTGROUPTYPE);
                }

                title = ChatCallOtherModel.OrganizationEntry.getGroupName(target);
            }
        }

        return title;
    }

    @Override
    public void displayHeadPortrait(ImageView headView)
    {
        if (mSubtype.equals(GroupSubtype.UNIT_GROUP))
        {
            headView.setImageResource(R.drawable.system_msg);
        }
        else
        {
            SimpleChatHeadImageLoader.displayByGroup(headView, mId);
        }

    }

    @Override
    public void cursor2Item(Cursor cur)
    {
        super.cursor2Item(cur);

        // Read after super.cursor2Item has filled the shared columns.
        int columnIndex = cur.getColumnIndex("sub_type");
        int subtypeValue = cur.getInt(columnIndex);

        if (GroupSubtype.isValueValid(subtypeValue))
        {
            setSubtype(subtypeValue);
        }
        else
        {
            mSubtype = null;
        }
    }

    @Override
    public ContentValues toContentValues()
    {
        ContentValues cv = super.toContentValues();
        // Writes mSubtype.mValue, so the subtype must be set before saving.
        cv.put("sub_type", mSubtype.mValue);

        return cv;
    }

    public GroupSubtype getSubtype()
    {
        return mSubtype;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append("mSubtype\uFF1A");

        if (mSubtype == null)
        {
            builder.append("null");
        }
        else
        {
            builder.append(mSubtype.toString());
        }

        builder.append('\uFF0C');
        return builder.toString();
    }

    @Override
    public void onForwarding(Activity activity, ForwardingParam hostParam)
    {
        // File messages are never forwarded to a group; a toast is shown instead. Other messages
        // build a bundle that depends on the subtype, and unit groups return without showing a
        // dialog.
        if(hostParam.mMsgType == ImsMessage.MSG_FILE)
        {	
            ToastUtils.display(activity, R.string.chat_transmit_group);
        }
        else
        {
            long id = convertId();

            if (id >= 0)
            {
                Bundle bundle = new Bundle();

                if (mSubtype == GroupSubtype.DISCUSSION)
                {
                    bundle.putInt("grouptype", ChatGroup.getDiscussionGroupType());
                    bundle.putLong("gid", id);
                }
                else if (mSubtype == GroupSubtype.DEPARTMENTAL_GROUP)
                {
                    bundle.putLong("deptid", id);
                }
                else if (mSubtype == GroupSubtype.GENNRAL_GROUP)
                {
                    bundle.putLong("gid", id);
                }
                else
                {
                    return;
                }
                // repost_data carries the forwarded message's generated id to ChatActivity;
                // showDlg from the parent presents the intent.
                bundle.putString("repost_data", hostParam.mGenerateId);
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtras(bundle);
                showDlg(activity, intent);
            }
        }
    }

    @Override
    public boolean isPrimaryKeyValid()
    {
        // A row whose sub_type was unknown when read is reported invalid before the id is checked.
        if (mSubtype == null)
        {
            return false;
        }
        else
        {
            return isIdValid();
        }
    }

    @Override
    public void ackMsg()
    {
        // Sends the string id, the subtype's stored number, mMultipleId and the last server
        // message id.
        MessageAckHandler.getInstance().ackGroupMsgByGid(mId, mSubtype.getValue(), mMultipleId, mLastMsgServerId);
    }
}
