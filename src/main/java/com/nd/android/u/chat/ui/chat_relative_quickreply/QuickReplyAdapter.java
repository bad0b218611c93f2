/*
 * Adapter that shows a QuickReplyList as single-line TextViews of fixed height, ellipsized at the
 * end. It also builds the "add" footer row from the same layout and height. The list is held by
 * reference, so edits made by the activity appear after notifyDataSetChanged.
 */
package com.nd.android.u.chat.ui.chat_relative_quickreply;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.QuickReplyList;
import com.nd.android.u.utils.DisplayUtil;

public class QuickReplyAdapter extends BaseAdapter{
	private QuickReplyList mQuickReplyList;
	private Context mContext;
	/**
	 * Height in dp, converted to pixels by DisplayUtil.dip2px for both rows and footer.
	 */
	public static final int ITEM_HEIGHT = 40;
	
	public QuickReplyAdapter(Context context, QuickReplyList  QuickReplyList){
		mQuickReplyList = QuickReplyList;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return mQuickReplyList.size();
	}
	
	@Override
	public Object getItem(int nPosition) {
		return mQuickReplyList.get(nPosition);
	}
	
	@Override
	public long getItemId(int nPosition) {
		// The id is just the position, so after a reorder the same id refers to a different reply.
		return nPosition;
	}
	

	@Override
	public View getView(int nPosition, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; ellipsizing and layout params are set only when a new
		// one is inflated.
		TextView tv = (TextView)convertView;
		TextView tvView = tv;
		if (tvView == null){
			tvView = (TextView)LayoutInflater.from(mContext).inflate(R.layout.quick_reply_view, null);
			tvView.setEllipsize(TextUtils.TruncateAt.END);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
					DisplayUtil.dip2px(mContext, ITEM_HEIGHT));
			tvView.setLayoutParams(lp);
		}
		tvView.setText(mQuickReplyList.get(nPosition).getText());
		return tvView;
	}
	
	public View getFooterView(){
		TextView tvFooter = (TextView)LayoutInflater.from(mContext).inflate(R.layout.quick_reply_view, null);
		tvFooter.setText(R.string.add);
		tvFooter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.type_select_btn_pressed, 0, 0, 0);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
				DisplayUtil.dip2px(mContext, ITEM_HEIGHT));
		tvFooter.setLayoutParams(lp);
		return tvFooter;
	}
}
