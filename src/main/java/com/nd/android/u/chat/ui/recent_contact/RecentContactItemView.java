/*
 * Row view for one recent contact: it inflates its layout once, and updateContent rebinds every
 * child from a RecentContactItem so the same view can be recycled across items. Public number rows
 * get a coloured title, greyed with a suffix when dismissed, plus an auth badge. A flag icon shows
 * whether the last message failed or is still sending. The delete button removes the item from
 * RecentContactRecords and posts EventBus string events, and showDelBtn keeps the button and the
 * time label from showing together.
 */
package com.nd.android.u.chat.ui.recent_contact;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.PublicNumberContactItem;
import com.nd.android.u.chat.bean.PublicNumberInfo;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class RecentContactItemView extends RelativeLayout {

    private View mRoot;

    private ImageView mIvPic;
    private TextView mTvUnreadMsgCount;
    private TextView mTvLatestMsgTime;
    private TextView mTvMsgContent;
    private TextView mTvMsgTitle;
    private ImageView authImage;
    private ImageView mIvMsgFlag;
    private Button mBtnDel;

    public RecentContactItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout to the view, so mRoot is this view and
        // children are found under it.
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.recent_contact_item, this);
        mIvPic = (ImageView)mRoot.findViewById(R.id.pic);
        mTvUnreadMsgCount = (TextView)mRoot.findViewById(R.id.msg_unread_count);
        mTvLatestMsgTime = (TextView)mRoot.findViewById(R.id.latest_msg_time);
        mTvMsgTitle = (TextView)mRoot.findViewById(R.id.msg_title);
        mIvMsgFlag = (ImageView) mRoot.findViewById(R.id.send_msg_failed);
        mTvMsgContent = (TextView)mRoot.findViewById(R.id.msg_content);
        authImage = (ImageView) mRoot.findViewById(R.id.auth_recent);
        mBtnDel = (Button)mRoot.findViewById(R.id.del);
    }

    public void updateContent(final Context ctx, final RecentContactItem item,
            boolean isNormalUse, boolean showDel) {

        // Cancelling any pending load first keeps an image started for a previous item from
        // landing on this recycled row.
        ImageLoader.getInstance().cancelDisplayTask(mIvPic);
        item.displayHeadPortrait(mIvPic);

        String name = item.getMsgTitle(ctx);
        // The badge is reset on every bind so a recycled row does not keep it from an earlier
        // public number.
        authImage.setVisibility(View.GONE);

        if (item instanceof PublicNumberContactItem) {
            SpannableString spannableString = new SpannableString(name);
            int color = 0xFF20558A;
            int flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (PublicNumberController.isDimissed(CommUtil.parseLong(item.getId()))) {
                // A dismissed public number switches to grey and appends the dismissed suffix; the
                // span is applied afterwards, so it covers the suffix too.
                color = 0xFFBABABA;
                String ext = ctx.getString(R.string.public_number_dismissed_ext);
                spannableString = new SpannableString(name + ext);
            }
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), flags);
            mTvMsgTitle.setText(spannableString);

            PublicNumberInfo info = PublicNumberController.getPublicNumberInfo(CommUtil.parseLong(item.getId()));
            if (info.auth == 1) {
                authImage.setVisibility(View.VISIBLE);
            }
        } else {
            mTvMsgTitle.setText(item.getMsgTitle(ctx));
        }

        // When not in normal use only the unread count is hidden; the time and content text keep
        // whatever they last held.
        if (isNormalUse) {
            mTvUnreadMsgCount.setVisibility(View.VISIBLE);
            setUnreadMsgCount(item.getUnreadCount());
            mTvLatestMsgTime.setText(TimeUtils.getVTLastTime(item.getLastContactTime(), true));
            mTvMsgContent.setText(item.getContentText());
        } else {
            mTvUnreadMsgCount.setVisibility(View.GONE);
        }

        int flagShowState = View.GONE;
        RecentContactItem.MessageState state = item.getLastMsgState();
        // Failed shows the failure icon, success hides the flag, and any other state counts as
        // still sending.
        if (RecentContactItem.MessageState.isFailed(state)) {
            mIvMsgFlag.setImageResource(R.drawable.send_msg_failed);
            flagShowState = View.VISIBLE;
        } else if (RecentContactItem.MessageState.isSuccess(state)) {
            flagShowState = View.GONE;
        } else {
            mIvMsgFlag.setImageResource(R.drawable.sending_msg);
            flagShowState = View.VISIBLE;
        }

        mIvMsgFlag.setVisibility(flagShowState);

        mIvPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onClickHeadPortrait(ctx);
            }
        });

        showDelBtn(showDel);

        mBtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After deleting, unread_count_changed is always posted, and
                // recent_contact_update_ui only once the records are empty.
                showDelBtn(false);
                RecentContactRecords.INSTANCE.deleteItem(item);
                EventBus eb = EventBus.getDefault();
                eb.post("unread_count_changed");
                if (RecentContactRecords.INSTANCE.isEmpty()) {
                    eb.post("recent_contact_update_ui");
                }
            }
        });
    }

    /**
     * Counts above 99 are capped, e.g. 150 shows "99+" while 42 shows "42"; zero or a negative
     * count hides the badge.
     */
    private void setUnreadMsgCount(int count) {
        if (count > 0) {
            mTvUnreadMsgCount.setVisibility(View.VISIBLE);
            String text;
            if (count > 99) {
                text = String.format(Locale.getDefault(), "%d+", 99);
            } else {
                text = String.valueOf(count);
            }
            mTvUnreadMsgCount.setText(text);
        } else {
            mTvUnreadMsgCount.setVisibility(View.GONE);
        }
    }

    private void showDelBtn(boolean show) {
        int currentVisibility = mBtnDel.getVisibility();
        if (show) {
            // Acts only on a real change; the time label goes INVISIBLE rather than GONE, so it
            // keeps its layout space while the button shows.
            if (currentVisibility != View.VISIBLE) {
                mBtnDel.setVisibility(View.VISIBLE);
                mTvLatestMsgTime.setVisibility(View.INVISIBLE);
            }
        } else {
            if (currentVisibility == View.VISIBLE) {
                // Hiding the button also resets the shared
                // RecentContactListFragment.HAS_DEL_BTN_ITEM_ID field.
                RecentContactListFragment.HAS_DEL_BTN_ITEM_ID = "";
                mBtnDel.setVisibility(View.GONE);
                mTvLatestMsgTime.setVisibility(View.VISIBLE);
            }
        }
    }
}
