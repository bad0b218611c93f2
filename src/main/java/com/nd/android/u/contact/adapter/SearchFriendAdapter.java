/*
 * Binds searched contacts into SearchFriendView rows of type 0 and defines the listener that
 * search screens give their rows. The same listener type also serves RecommendFriendAdapter, so
 * both lists talk to their screen the same way.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.contact.view.SearchFriendView;

import java.util.List;

/**
 * Adapter for the list of searched friends; each row is a SearchFriendView of the search type.
 */
public class SearchFriendAdapter extends ListBaseAdapter<SearchContract> {

	/**
	 * What a search screen tells its rows: whether head images may load now, and which user was
	 * picked when the screen sends a backpack flower.
	 */
	public interface ListStatusListener {
		/**
		 * Rows call this before loading a head image, so the screen can hold back loads, for
		 * example while the list scrolls.
		 */
		boolean canToLoadHeader();

		void selectedUserFid(long fid, String name);
	}

	private boolean mIsBackpackSendflower;
	private ListStatusListener mListener;

	public SearchFriendAdapter(Context context, List<SearchContract> list, boolean isBackpackSendflower,
			ListStatusListener listener) {
		super(context, list);
		mIsBackpackSendflower = isBackpackSendflower;
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchFriendView view;
		if (convertView instanceof SearchFriendView) {
			view = (SearchFriendView) convertView;
		} else {
			// Type 0 is the search row, and the backpack flag set at construction applies to every
			// row.
			view = new SearchFriendView(mContext, 0, mIsBackpackSendflower, null);
		}
		view.initComponentValue(mList.get(position), mListener);
		return view;
	}
}
