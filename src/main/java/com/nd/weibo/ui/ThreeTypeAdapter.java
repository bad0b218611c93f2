/*
 * Shows one of three lists in a ListView: replies, users who praised, or retweets. The public
 * mType field picks the list and must be set before the list asks for rows. When the chosen list
 * is null or empty, the adapter reports a single placeholder row that shows a progress indicator
 * or a type-specific empty image, and stopProgress switches between the two. Otherwise getView
 * reuses the row's holder and passes the item to processData, which fills name, avatar, time and
 * content according to the item's class and wires avatar clicks to one shared listener. The add,
 * update and delete methods change the lists in place, and only stopProgress and modifyPraiseUser
 * call notifyDataSetChanged themselves, so callers of the others must refresh the view.
 */
package com.nd.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.type.Praisor;
import com.nd.weibo.buss.type.PraisorList;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.util.Utils;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nd.weibo.widget.ProTextView;

import java.util.Iterator;

public class ThreeTypeAdapter extends BaseAdapter {

    /**
     * Selects which of the three lists the adapter reads; every count, item and view method
     * switches on it.
     */
    public enum ListViewDataType {
        COMMENT, LIKE, RETWEET;
    }

    private Context                 mContext;
    private LayoutInflater          mInflater;

    /**
     * Stays true until stopProgress is called, and while it is true an empty list shows a progress
     * row instead of the empty image.
     */
    private boolean                 mIsProgress = true;
    /**
     * getCount, getView and isAdapterContentEmpty switch on this without a null check, so it must
     * be assigned before the adapter is attached.
     */
    public ListViewDataType         mType;

    /**
     * Each list may be null until first use; the single-item add methods create a new list, while
     * the list-add methods adopt the caller's list object itself.
     */
    public ReplyInfoList            mReplyList;
    public PraisorList              mUserList;
    public TopicInfoList            mRetweetList;

    /**
     * Opens a profile for the user stored in the clicked view's tag; processData writes a
     * ClickAvatarObj into that tag before registering this listener, so one instance serves every
     * row.
     */
    class OnClickAvatarListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof ClickAvatarObj) {
                boolean isOnlySina = ((ClickAvatarObj) tag).isOnlySina;
                long uid = ((ClickAvatarObj) tag).uid;

                // Sina-only users open a mobile profile page, built from the uid, in the in-app
                // web view with no return flag and no title bar; all other users go to the in-app
                // tweet profile.
                if (isOnlySina) {
                    String url = "http://m.weibo.cn/u/" + uid;
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, false);
                    intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, url);
                    intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, false);
                    mContext.startActivity(intent);
                } else {
                    WeiboActivityUtils.toTweetProfileActivity(mContext, uid);
                }
            }
        }

    }

    /**
     * Created lazily in processData and shared by every avatar view.
     */
    private OnClickAvatarListener mClickAvatar;

    public ThreeTypeAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        int count = 0;
        // A null or empty list still yields one row so getView can draw the progress or empty
        // placeholder; for example, COMMENT with mReplyList null gives a count of 1.
        if (isAdapterContentEmpty()) {
            count = 1;
        } else {
            switch (mType) {
                case COMMENT:
                    count = mReplyList.size();
                    break;
                case LIKE:
                    count = mUserList.size();
                    break;
                case RETWEET:
                    count = mRetweetList.size();
                    break;
                default:
                    break;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        // Returns null for the placeholder row and for any position past the end of the list, so
        // callers must handle null.
        if (!isAdapterContentEmpty()) {
            switch (mType) {
                case COMMENT:
                    if (mReplyList.size() > position) {
                        item = mReplyList.get(position);
                    }
                    break;
                case LIKE:
                    if (mUserList.size() > position) {
                        item = mUserList.get(position);
                    }
                    break;
                case RETWEET:
                    if (mRetweetList.size() > position) {
                        item = mRetweetList.get(position);
                    }
                    break;
                default:
                    break;
            }
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Ids carry no meaning here; every row reports 0.
        return 0;
    }

    /**
     * Unlike getCount, this returns 0 rather than 1 for an empty list, giving the real number of
     * items.
     */
    public int getListSize() {
        int size = 0;
        if (!isAdapterContentEmpty()) {
            switch (mType) {
                case COMMENT:
                    size = mReplyList.size();
                    break;
                case LIKE:
                    size = mUserList.size();
                    break;
                case RETWEET:
                    size = mRetweetList.size();
                    break;
                default:
                    break;
            }
        }
        return size;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        // Rows this adapter inflates carry their ItemViewHolder as the tag, so the cast below
        // finds the holder on recycled rows too.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comment_list_item, null);
            itemViewHolder = new ItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        }
        itemViewHolder = (ItemViewHolder) convertView.getTag();
        // The last row gets the bottom-card background and all others the middle one; with 3
        // replies, position 2 is the bottom, and the lone placeholder row is always last.
        if (getCount() == position + 1) {
            convertView.setBackgroundResource(R.drawable.card_down_selected_bg);
        } else {
            convertView.setBackgroundResource(R.drawable.card_mid_selected_bg);
        }
        if (isAdapterContentEmpty()) {
            if (mIsProgress) {
                itemViewHolder.showProgress();
            } else {
                int voidId = 0;
                switch (mType) {
                    case COMMENT:
                        voidId = R.drawable.void_reply;
                        break;
                    case LIKE:
                        voidId = R.drawable.void_like;
                        break;
                    case RETWEET:
                        voidId = R.drawable.void_retweet;
                        break;
                    default:
                        break;
                }
                // voidId stays 0 only when mType matches none of the cases, and then no image is
                // set.
                if (voidId > 0) {
                    itemViewHolder.setVoidImg(voidId);
                }
            }
        } else {
            // Clears what the row showed in its previous use before processData fills it for this
            // position.
            itemViewHolder.reSetView();
            processData(position, itemViewHolder);
        }
        return convertView;
    }

    public boolean isAdapterContentEmpty() {
        boolean isEmpty = false;
        switch (mType) {
            case COMMENT:
                isEmpty = mReplyList == null || mReplyList.isEmpty();
                break;
            case LIKE:
                isEmpty = mUserList == null || mUserList.isEmpty();
                break;
            case RETWEET:
                isEmpty = mRetweetList == null || mRetweetList.isEmpty();
                break;
            default:
                // Any mType outside the three known cases counts as empty.
                isEmpty = true;
                break;
        }
        return isEmpty;
    }

    private void processData(int position, final ItemViewHolder itemViewHolder) {
        // Defaults are the signed-in user's uid and name, an empty avatar and avatar id 0; an item
        // whose user is null keeps these values.
        long uid = GlobalSetting.getUid();
        String avatar = "";
        String userName = WeiboCallOtherModel.getUserName(uid);
        int avatarId = 0;
        Object item = this.getItem(position);
        boolean isOnlySina = false;;

        // The item's class decides which fields are bound: TopicInfo for retweets, ReplyInfo for
        // comments, Praisor for likes; a null item matches none of them.
        if (item instanceof TopicInfo) {
            final TopicInfo data = (TopicInfo) item;
            if (data.user != null) {
                uid = data.user.uid;
                avatar = data.user.avatar;
                userName = data.user.nickname;
                avatarId = data.user.sysAvatarID;
            }
            isOnlySina = data.isOnlySina;
            itemViewHolder.txtTime.setText(Utils.format2HumanTime(mContext, data.post_time));
            itemViewHolder.txtContent.setText(data.contentSS);
            itemViewHolder.txtContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
            itemViewHolder.btnCommentMe.setVisibility(View.GONE);
        }

        if (item instanceof ReplyInfo) {
            final ReplyInfo data = (ReplyInfo) item;
            if (data.user != null) {
                uid = data.user.uid;
                avatar = data.user.avatar;
                userName = data.user.nickname;
                avatarId = data.user.sysAvatarID;
            }
            // Resets clickability because a recycled row may have been made clickable for a resend
            // below.
            itemViewHolder.llRepost.setClickable(false);
            itemViewHolder.btnCommentMe.setVisibility(View.GONE);
            // post_time encodes the send state. A positive value is a real time and enables the
            // reply button, zero means the reply is still posting, and a negative value, such as
            // -1, shows a tap-to-resend prompt.
            if (data.post_time > 0) {
                itemViewHolder.txtTime.setText(Utils.format2HumanTime(mContext, data.post_time));
                itemViewHolder.btnCommentMe.setVisibility(View.VISIBLE);
                itemViewHolder.btnCommentMe.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Replying and resending only act when the context is a
                        // CommentListActivity; in any other context the click does nothing.
                        if (mContext instanceof CommentListActivity) {
                            ((CommentListActivity) mContext).selectComment(data);
                        }
                    }
                });
            } else if (data.post_time == 0) {
                itemViewHolder.txtTime.setText(mContext.getResources().getString(R.string.is_posing_tweet));
            } else {
                itemViewHolder.txtTime.setText(mContext.getResources().getString(R.string.click_to_repost));
                itemViewHolder.llRepost.setClickable(true);
                itemViewHolder.llRepost.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without a network connection only a toast is shown and the row keeps its
                        // resend prompt; with one, the time text changes to posting before send is
                        // called.
                        if (!CommUtil.JudgeNetWorkStatus(mContext)) {
                            Toast.makeText(mContext, R.string.net_warn_no_network, Toast.LENGTH_SHORT).show();
                        } else {
                            itemViewHolder.txtTime.setText(mContext.getResources().getString(R.string.is_posing_tweet));
                            if (mContext instanceof CommentListActivity) {
                                ((CommentListActivity) mContext).send(data);
                            }
                        }

                    }
                });
            }

            itemViewHolder.txtContent.setText(data.contentSS);
            itemViewHolder.txtContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
        }

        if (item instanceof TopicInfo || item instanceof ReplyInfo) {
            // Rows that show time and content pin the name to the top beside the avatar; praise
            // rows center it vertically instead.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);
            itemViewHolder.txtName.setLayoutParams(layoutParams);
        }

        if (item instanceof Praisor) {
            Praisor data = (Praisor) item;
            // Reads data.user without the null check the other branches use, so every Praisor is
            // expected to carry a user.
            avatar = data.user.avatar;
            uid = data.user.uid;
            userName = data.user.nickname;
            avatarId = data.user.sysAvatarID;
            // 修正名字位置
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);
            itemViewHolder.txtName.setLayoutParams(layoutParams);

            // Praise rows show only avatar and name.
            itemViewHolder.txtTime.setVisibility(View.GONE);
            itemViewHolder.txtContent.setVisibility(View.GONE);
            itemViewHolder.btnCommentMe.setVisibility(View.GONE);
        }
        // Only TopicInfo items can set isOnlySina. Such users' avatars load from the avatar
        // address, and all others load by uid and system avatar id.
        if (isOnlySina) {
            HeadImageLoader.displayImage(avatar, -1, false, itemViewHolder.imgAvatar);
        } else {
            HeadImageLoader.displayImage(uid, avatarId, itemViewHolder.imgAvatar);
        }

        if(mClickAvatar == null){
            mClickAvatar = new OnClickAvatarListener();
        }
        // A recycled avatar view keeps its old tag object, which is reused and overwritten instead
        // of allocating a new one per bind.
        Object tag = itemViewHolder.imgAvatar.getTag();
        ClickAvatarObj clickObj;
        if(tag != null && tag instanceof ClickAvatarObj){
            clickObj = (ClickAvatarObj) tag;
        }else{
            clickObj = new ClickAvatarObj();
        }
        clickObj.isOnlySina = isOnlySina;
        clickObj.uid = uid;
        itemViewHolder.imgAvatar.setTag(clickObj);
        itemViewHolder.imgAvatar.setOnClickListener(mClickAvatar);
        itemViewHolder.txtName.setText(userName);
    }

    /**
     * Switches the empty placeholder from progress to the empty image and redraws the list.
     */
    public void stopProgress() {
        mIsProgress = false;
        this.notifyDataSetChanged();
    }

    /**
     * Removes the first comment whose rid matches, or the first retweet whose tid matches, and
     * returns at once after the removal. LIKE is not handled, and the view is not refreshed.
     */
    public void deleteItem(long id, ListViewDataType type) {
        switch (type) {
            case COMMENT:
                if (mReplyList != null && !mReplyList.isEmpty()) {
                    Iterator<ReplyInfo> iterator = mReplyList.iterator();
                    while (iterator.hasNext()) {
                        ReplyInfo comment = iterator.next();
                        if (comment.rid == id) {
                            mReplyList.remove(comment);
                            return;
                        }
                    }
                }
                break;
            case RETWEET:
                if (mRetweetList != null && !mRetweetList.isEmpty()) {
                    Iterator<TopicInfo> retweetIterator = mRetweetList.iterator();
                    while (retweetIterator.hasNext()) {
                        TopicInfo retweet = retweetIterator.next();
                        if (retweet.tid == id) {
                            mRetweetList.remove(retweet);
                            return;
                        }
                    }
                }
            default:
                break;
        }
    }

    /**
     * New retweets go to the front of the list.
     */
    public void addRetweet(TopicInfo data) {
        if (mRetweetList == null) {
            mRetweetList = new TopicInfoList();
        }
        mRetweetList.add(0, data);
    }

    /**
     * When no list exists yet, the caller's list becomes the adapter's list, so later changes here
     * also affect that object; otherwise its items are appended.
     */
    public void addRetweetList(TopicInfoList list) {
        if (mRetweetList == null) {
            mRetweetList = list;
        } else {
            mRetweetList.addAll(list);
        }
    }

    /**
     * New comments go to the front, the same as retweets.
     */
    public void addComment(ReplyInfo data) {
        if (mReplyList == null) {
            mReplyList = new ReplyInfoList();
        }
        mReplyList.add(0, data);
    }

    public void addCommentList(ReplyInfoList list) {
        if (mReplyList == null) {
            mReplyList = list;
        } else {
            mReplyList.addAll(list);
        }
    }

    /**
     * Replaces the first unsent comment (post_time <= 0) whose localCreateAt equals the given key
     * with the server's copy, keeping its position; comments that were already sent are never
     * matched.
     */
    public void updateLocalComment(ReplyInfo data, long localCreatAt) {
        if (mReplyList == null || mReplyList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mReplyList.size(); ++i) {
            ReplyInfo comment = mReplyList.get(i);
            if (comment.post_time <= 0 && comment.localCreateAt == localCreatAt) {
                mReplyList.remove(i);
                mReplyList.add(i, data);
                return;
            }
        }
    }

    /**
     * Marks a local comment as sent by giving it the server time; once post_time is positive,
     * processData shows the time and the reply button for it.
     */
    public void updateLocalComment(long localCreatAt, long create_at) {
        if (mReplyList == null || mReplyList.isEmpty()) {
            return;
        }
        Iterator<ReplyInfo> iterator = mReplyList.iterator();
        while (iterator.hasNext()) {
            ReplyInfo comment = iterator.next();
            if (comment.post_time <= 0 && comment.localCreateAt == localCreatAt) {
                comment.post_time = create_at;
                return;
            }
        }
    }

    /**
     * Skips a user whose uid is already present, so repeated praise does not add a duplicate row.
     */
    public void addPraiseUser(Praisor data) {
        if (mUserList == null) {
            mUserList = new PraisorList();
        }
        if (!mUserList.isItemExist(data.user.uid)) {
            mUserList.add(0, data);
        }
    }

    /**
     * The first list is adopted whole without the uid check; later lists append only praisors
     * whose uid is not yet present.
     */
    public void addPraiseUserList(PraisorList list) {
        if (mUserList == null) {
            mUserList = list;
        } else {
            Iterator<Praisor> iterator = list.iterator();
            while (iterator.hasNext()) {
                Praisor puser = iterator.next();
                if (!mUserList.isItemExist(puser.user.uid)) {
                    mUserList.add(puser);
                }
            }
        }
    }

    /**
     * When operate is false, removes the first praisor with this uid and ignores data; when it is
     * true, adds data at the front unless its uid exists. Either way the view is refreshed.
     */
    public void modifyPraiseUser(boolean operate, long uid, Praisor data) {
        if (!operate) {
            if (mUserList == null) {
                return;
            }
            Iterator<Praisor> iterator = mUserList.iterator();
            while (iterator.hasNext()) {
                Praisor praiseor = iterator.next();
                if (praiseor.user.uid == uid) {
                    mUserList.remove(praiseor);
                    break;
                }
            }
        } else {
            if (mUserList == null) {
                mUserList = new PraisorList();
            }
            if (!mUserList.isItemExist(data.user.uid)) {
                mUserList.add(0, data);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns false if a retweet with the same tid exists, otherwise inserts data and returns
     * true. The insert position is one past the last item with a later post_time. For post_times
     * 30, 20, 10 and new 25, only i=0 sets index to 1, so the result is 30, 25, 20, 10.
     */
    public boolean updateRetweet(TopicInfo data) {
        int length = mRetweetList == null ? 0 : mRetweetList.size();
        if (mRetweetList == null) {
            mRetweetList = new TopicInfoList();
            mRetweetList.add(data);
            return true;
        }
        if (length == 0) {
            mRetweetList.add(data);
            return true;
        }

        int index = 0;
        // The insert happens on the final pass of the loop, so a matching tid anywhere in the list
        // returns before anything is added.
        for (int i = 0; i < length; ++i) {
            TopicInfo listData = mRetweetList.get(i);
            if(listData.tid == data.tid) {
                return false;
            }
            if(listData.post_time > data.post_time) {
                index = i + 1;
            }
            if((i == length - 1)) {
                mRetweetList.add(index, data);
            }
        }
        return true;
    }

}
