/*
 * Supplies rows for a list of praises, reusing the tweet row layout and helpers from
 * TweetListAdapterBase (mInflater, mContext, getItemViewType for a topic, addGoOnRead,
 * processImageTweet). Each row shows the praising user's avatar, name, time and a fixed "praised
 * your weibo" text. Its retweet stub is inflated into a nested holder that shows the praised
 * topic's content, with an image grid when that topic's view type is 3. View types follow the
 * praised topic, so the ListView only recycles a row for another praise whose topic needs the same
 * nested layout, which holder creation fixed once. setData keeps the caller's list instance,
 * addData appends, and deletePraisesByTweetId drops every praise of one topic.
 */
package com.nd.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.utils.HeadImageLoader;
import com.nd.weibo.R;
import com.nd.weibo.buss.type.Praise;
import com.nd.weibo.buss.type.PraiseList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.util.Utils;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nd.weibo.widget.ProTextView;

import java.util.Iterator;

public class MsgPraiseListAdapter extends TweetListAdapterBase {

	
	public static final int CONTENT_TYPE_PRAISE = 5;
	/**
	 * Number of view types reported to the ListView; every value getItemViewType returns must lie
	 * between 0 and 5.
	 */
	public static final int CONTENT_TYPE_COUNT = 6;
	private PraiseList mPraiseList;

	
	public MsgPraiseListAdapter(Context context) {
		super(context);
		mPraiseList =  new PraiseList();
	}

	@Override
	public int getCount() {
		// 崩溃处理
		return mPraiseList == null ? 0 : mPraiseList.size();
	}

	@Override
	public Praise getItem(int position) {
		// Positions outside the list, or an empty or null list, yield null.
		return (mPraiseList != null && mPraiseList.size() != 0 && position >= 0 && position < mPraiseList.size()) ?
				mPraiseList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
    public int getItemViewType(int position) {
        // The type is decided by the praised topic, so rows whose nested topic has an image grid
        // are recycled only among themselves.
        return getItemViewType(getItem(position).mTopic);
    }
    
    @Override
    public int getViewTypeCount() {
        return CONTENT_TYPE_COUNT;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    final Praise praise = getItem(position);
		CommomViewHolder viewHolder;
		// A holder is built only for a freshly inflated row; a recycled row of the same view type
		// already has the matching nested layout.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.weibo_list_item, null);
			viewHolder = createViewHolder(convertView, praise, false);
			convertView.setTag(viewHolder); 
		} else {
			viewHolder = (CommomViewHolder) convertView.getTag();
		}

		bindData(convertView, viewHolder, position, praise, false);

		return convertView;
	}
	
	private CommomViewHolder createViewHolder(View view, Praise praise, boolean istweet){
		
        CommomViewHolder viewHolder = new CommomViewHolder();

        viewHolder.imgAvatar = (ImageView) view.findViewById(R.id.avatar);
        viewHolder.txtName = (TextView) view.findViewById(R.id.name);
        viewHolder.txtTime = (TextView) view.findViewById(R.id.time);
        
        // Controls of the shared tweet layout that a praise row does not use are hidden once, at
        // creation.
        view.findViewById(R.id.delete_local_tweet).setVisibility(View.GONE);
        view.findViewById(R.id.from_where).setVisibility(View.GONE);
        view.findViewById(R.id.glance_num).setVisibility(View.GONE);        
        
        viewHolder.txtContent = (ProTextView) view
                .findViewById(R.id.content);
        
        view.findViewById(R.id.action_button_layout).setVisibility(View.GONE);
        
        ViewStub sourceStub = (ViewStub) view.findViewById(R.id.retweet);

        // A ViewStub can be inflated only once, so the nested topic view is inflated here at
        // holder creation and reused on every later bind.
        viewHolder.nextView = sourceStub.inflate();
        
        viewHolder.nextView.setBackgroundResource(R.drawable.retweet_bg);
        
        CommomViewHolder sourceViewHolder = createViewHolderTweet(
                viewHolder.nextView, praise.mTopic);
            
        viewHolder.sourceViewHolder = sourceViewHolder;

        return viewHolder;
    }
   
	private CommomViewHolder createViewHolderTweet(View view, TopicInfo tweet) {

        CommomViewHolder viewHolder = new CommomViewHolder();
        
        view.findViewById(R.id.avatar).setVisibility(View.GONE);
        view.findViewById(R.id.avatar_frame).setVisibility(View.GONE);
        view.findViewById(R.id.name).setVisibility(View.GONE);
        view.findViewById(R.id.time).setVisibility(View.GONE);
        view.findViewById(R.id.delete_local_tweet).setVisibility(View.GONE);
        view.findViewById(R.id.from_where).setVisibility(View.GONE);
        
        viewHolder.txtContent = (ProTextView) view
                .findViewById(R.id.content);
        
        ViewStub stubAttachment = (ViewStub) view.findViewById(R.id.attachment);
        // Only this type gets imgGridView; for other types it stays null, and bindTweetData
        // reaches the image code only for type 3 as well.
        int type_id = getItemViewType(tweet);
        // 3: image tweet
        if (type_id == 3) {
            
            stubAttachment.setLayoutResource(R.layout.image_stub);
            
            View imageStub = stubAttachment.inflate();
            
            viewHolder.imgGridView = (WrapContentGridView)imageStub.findViewById(R.id.img_grid_view);
        }

        return viewHolder;
    }
	
    private void bindTweetData(CommomViewHolder viewHolder, int position, TopicInfo topicInfo) {
        
        // ss stays null unless the topic is a long weibo; TextUtils.isEmpty accepts null, so short
        // topics skip the append.
        SpannableString ss = null;
        if(Utils.isLongWeibo(topicInfo)) {
            ss =addGoOnRead(topicInfo);
        }     
        
        viewHolder.txtContent.setText(topicInfo.contentSS);
        viewHolder.txtContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
        
        if(!TextUtils.isEmpty(ss)){
            viewHolder.txtContent.append(ss);

            // The movement method is set again after appending so links in the appended span also
            // respond to taps.
            viewHolder.txtContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
        }
        
        int type_id = getItemViewType(topicInfo);
        
        if (type_id == 3) {
            
            processImageTweet(viewHolder, topicInfo);
        
        }
    }

	private void bindData(View convertView,
			CommomViewHolder viewHolder, int position, final Praise praise, boolean isTweet) {
		
		// Binds the outer row from the praise's user and time, then the nested holder from the
		// praised topic.
		long uid = praise.mUser.uid;
        
        HeadImageLoader.displayImage(uid,
                praise.mUser.sysAvatarID, viewHolder.imgAvatar);
        
        // Listeners are reset on every bind because a recycled row shows a different praise, and
        // the captured final praise must be the current one.
        viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                WeiboActivityUtils.toTweetProfileActivity(mContext, praise.mUser.uid);                
            }
        });        
        
        viewHolder.txtName.setText(praise.mUser.nickname);
        
        viewHolder.txtContent.setText(mContext.getResources().getString(R.string.praise_your_weibo));
        
        viewHolder.txtTime.setText( Utils.format2HumanTime(mContext,
                praise.praise_time));
        
        bindTweetData(viewHolder.sourceViewHolder, position, praise.mTopic);
        
        // Tapping the nested topic area opens the praised topic's comment list.
        viewHolder.nextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
             
                startCommentListActivity(praise.mTopic);
                
            }
            
        });
		
	}
	
	/**
	 * Stores the caller's list itself, so later addData or deletePraisesByTweetId calls modify
	 * that same list. A null argument makes getCount return 0 and getLastItem return null.
	 */
	public void setData(PraiseList data) {
		
		mPraiseList = data;
		
	}
	
    public void clearData() {
        if (this.mPraiseList != null) {
            this.mPraiseList.clear();
        }
    }
	
	/**
	 * Appends a later page; if no list is held yet, the given list is adopted as is.
	 */
	public void addData(PraiseList data) {
		
	    if (data != null) {
	        if (mPraiseList == null) {
	            mPraiseList = data;
	        } else {
	            mPraiseList.addAll(data);
	        }
	    }
	}
	
	/**
	 * Removes every praise whose topic has the given tid through the iterator, which avoids a
	 * concurrent modification error. Example: praises on tids 7, 9, 7 with tid 7 leave only the
	 * one on 9. It notifies the list even when nothing matched.
	 */
	public void deletePraisesByTweetId(long tid) {
	    if (mPraiseList != null) {
            Iterator<Praise> ite = mPraiseList.iterator();
            while (ite.hasNext()) {
                Praise p = ite.next();
                if (p.mTopic.tid == tid) {
                    ite.remove();
                }
            }
        }
        notifyDataSetChanged();
	}

	/**
	 * Tail entry, or null when empty, for a caller fetching the next older page.
	 */
	public Praise getLastItem() {
        return (mPraiseList != null && mPraiseList.size() != 0) ? mPraiseList.get(mPraiseList.size()-1) : null;
    }

	/**
	 * Marks the launch with the from_msg_praiselist extra before opening the topic's comment list;
	 * a null topic does nothing.
	 */
	private void startCommentListActivity(TopicInfo tweet) {
        if (tweet != null) {
            Intent intent = new Intent();
            intent.putExtra("from_msg_praiselist", true);
            WeiboActivityUtils.toCommentListActivity(mContext, intent, tweet);
        }
    }
	
}
