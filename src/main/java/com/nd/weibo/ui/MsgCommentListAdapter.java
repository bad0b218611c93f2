/*
 * Supplies the rows of a list of replies, keeping its own ReplyInfoList that starts empty and is
 * filled by setData (replace) or addData (append). getView inflates a row only when no recycled
 * view is offered, caches its child views in a ViewHolder stored as the view's tag, then binds
 * avatar, nickname, relative time, reply text and source text from the ReplyInfo at that position.
 * getLastItem exposes the tail entry so a caller can request the page after it. None of the data
 * methods call notifyDataSetChanged; callers must do so after changing the data.
 */
package com.nd.weibo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.utils.HeadImageLoader;
import com.nd.weibo.R;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;
import com.nd.weibo.util.Utils;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nd.weibo.widget.ProTextView;

public class MsgCommentListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ReplyInfoList mReplyInfoList;
	private Context mContext;
	
	public MsgCommentListAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mReplyInfoList = new ReplyInfoList();
	}

	@Override
	public int getCount() {
	    return mReplyInfoList.size(); //comment count
	}

	@Override
	public ReplyInfo getItem(int position) {
		// Positions outside 0..size-1 yield null instead of an exception.
		return (mReplyInfoList != null && position >= 0 && position < mReplyInfoList.size()) ? 
		        mReplyInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
	    ReplyInfo r = getItem(position);
	    return r.rid;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		ViewHolder viewHolder = null;
        // A recycled row already carries its holder in the tag, so only a new inflation builds
        // one.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.message_comment_list_item, null);
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        if (viewHolder == null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
		final ReplyInfo replyInfo = getItem(position);

		final long uid = replyInfo.uid;
		        
		HeadImageLoader.displayImage(uid,
                replyInfo.user.sysAvatarID,
                viewHolder.imgAvatar);

		// The listener is replaced on every bind because a recycled row shows a different reply,
		// and the captured final replyInfo must match the current one.
		viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiboActivityUtils.toTweetProfileActivity(mContext, replyInfo.uid);
            }
        });
		
		viewHolder.txtName.setText(replyInfo.user.nickname);
		
		viewHolder.txtTime.setText(Utils.format2HumanTime(mContext,
		        replyInfo.post_time));
		
		viewHolder.txtComment.setText(replyInfo.contentSS);
		// The link movement method makes spans inside the text clickable; the source text below
		// gets the same treatment.
		viewHolder.txtComment.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
		
		viewHolder.txtSourceTweet.setText(replyInfo.sourceToSS);
		viewHolder.txtSourceTweet.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
		
		return convertView;
	}
	
	/**
	 * Copies into the adapter's own list with clear then addAll rather than keeping the caller's
	 * instance; a null argument leaves the current items untouched.
	 */
	public void setData(ReplyInfoList replyInfoList) {
		if (replyInfoList != null) {
			this.mReplyInfoList.clear();
			this.mReplyInfoList.addAll(replyInfoList);
		}
	}
	
	public void clearData() {
		if (this.mReplyInfoList != null) {
			this.mReplyInfoList.clear();
		}
	}
	
	/**
	 * Appends a later page after the existing items, keeping their order.
	 */
	public void addData(ReplyInfoList replyInfos) {
		if (replyInfos != null) {
			if (this.mReplyInfoList == null) {
				this.mReplyInfoList = replyInfos;
			} else {
				this.mReplyInfoList.addAll(replyInfos);
			}
		}
	}
	
	/**
	 * Returns null for an empty list, which callers use as the signal that there is nothing to
	 * page from.
	 */
	public ReplyInfo getLastItem() {
	    if (mReplyInfoList == null || mReplyInfoList.size() == 0) {
	        return null;
	    } else {
	        return mReplyInfoList.get(mReplyInfoList.size()-1);
	    }
	}
	
	//cell view holder
    private ViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        
        viewHolder.imgAvatar = (ImageView) view.findViewById(R.id.avatar);
        viewHolder.txtName = (TextView) view.findViewById(R.id.name);
        viewHolder.txtTime = (TextView) view.findViewById(R.id.time);
        viewHolder.txtComment = (ProTextView) view.findViewById(R.id.comment);
        viewHolder.txtSourceTweet = (ProTextView) view.findViewById(R.id.source_tweet);
        
        return viewHolder;
    }
    
    /**
     * Cached child views of one row, so binding avoids repeated findViewById calls.
     */
    class ViewHolder {
        ImageView imgAvatar;
        TextView txtName;
        TextView txtTime;
        ProTextView txtComment;
        ProTextView txtSourceTweet;
    }
}
