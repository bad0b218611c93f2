package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.contact.view.SearchFriendView;

import java.util.List;

/**
 * Adapter for the list of searched friends; each row is a SearchFriendView of the search type.
 */
public class SearchFriendAdapter extends BaseAdapter {

	/**
	 * What a search screen tells its rows: whether head images may load now, and which user was
	 * picked when the screen sends a backpack flower.
	 */
	public interface ListStatusListener {
		boolean canToLoadHeader();

		void selectedUserFid(long fid, String name);
	}

	private Context mContext;
	private List<SearchContract> mList;
	private boolean mIsBackpackSendflower;
	private ListStatusListener mListener;

	public SearchFriendAdapter(Context context, List<SearchContract> list, boolean isBackpackSendflower,
			ListStatusListener listener) {
		mContext = context;
		mList = list;
		mIsBackpackSendflower = isBackpackSendflower;
		mListener = listener;
	}

	public final void setList(List<SearchContract> list) {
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
			view = new SearchFriendView(mContext, 0, mIsBackpackSendflower, null);
		}
		view.initComponentValue(mList.get(position), mListener);
		return view;
	}
}
