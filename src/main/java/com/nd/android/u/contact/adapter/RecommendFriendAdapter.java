/*
 * Binds recommended friends into SearchFriendView rows of type 1, passing each row the shared
 * status listener so rows can ask whether head images may load and report a picked user.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.common.commonInterface.weibo.CommonFriendInfo;
import com.nd.android.u.contact.view.SearchFriendView;

import java.util.List;

/**
 * Adapter for the recommended (common) friends; each row is a SearchFriendView of the
 * recommendation type.
 */
public class RecommendFriendAdapter extends ListBaseAdapter<CommonFriendInfo> {

	private boolean mIsBackpackSendflower;
	private SearchFriendAdapter.ListStatusListener mListener;

	public RecommendFriendAdapter(Context context, List<CommonFriendInfo> list, boolean isBackpackSendflower,
			SearchFriendAdapter.ListStatusListener listener) {
		super(context, list);
		mIsBackpackSendflower = isBackpackSendflower;
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchFriendView view;
		// Reuses a recycled row only when it is already a SearchFriendView; otherwise it builds a
		// new one.
		if (convertView instanceof SearchFriendView) {
			view = (SearchFriendView) convertView;
		} else {
			// Type 1 selects the recommendation row, and SearchFriendAdapter uses 0 for search
			// rows.
			view = new SearchFriendView(mContext, 1, mIsBackpackSendflower, null);
		}
		// mList is read directly here; getCount returns 0 for a null list, so this is only reached
		// when a list is present.
		view.initComponentValue(mList.get(position), mListener);
		return view;
	}
}
