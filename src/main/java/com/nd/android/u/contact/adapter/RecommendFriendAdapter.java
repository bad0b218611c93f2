package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.commonInterface.weibo.CommonFriendInfo;
import com.nd.android.u.contact.view.SearchFriendView;

import java.util.List;

/**
 * Adapter for the recommended (common) friends; each row is a SearchFriendView of the
 * recommendation type.
 */
public class RecommendFriendAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommonFriendInfo> mList;
	private boolean mIsBackpackSendflower;
	private SearchFriendAdapter.ListStatusListener mListener;

	public RecommendFriendAdapter(Context context, List<CommonFriendInfo> list, boolean isBackpackSendflower,
			SearchFriendAdapter.ListStatusListener listener) {
		mContext = context;
		mList = list;
		mIsBackpackSendflower = isBackpackSendflower;
		mListener = listener;
	}

	public final void setList(List<CommonFriendInfo> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchFriendView view;
		if (convertView instanceof SearchFriendView) {
			view = (SearchFriendView) convertView;
		} else {
			view = new SearchFriendView(mContext, 1, mIsBackpackSendflower, null);
		}
		view.initComponentValue(mList.get(position), mListener);
		return view;
	}
}
