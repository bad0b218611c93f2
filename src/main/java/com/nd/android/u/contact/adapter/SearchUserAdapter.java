package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.view.AddFriendView;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;

import java.util.List;

/**
 * Adapter for the users found on the server; each row is an AddFriendView.
 */
public class SearchUserAdapter extends BaseAdapter {

	private Context mContext;
	private List<OapUser> mList;

	private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {
		public void refresh(String url, boolean isToGray, Bitmap drawable) {
			notifyDataSetChanged();
		}
	};

	public SearchUserAdapter(Context context, List<OapUser> list) {
		mContext = context;
		mList = list;
	}

	public final void setList(List<OapUser> list) {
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
		AddFriendView view;
		if (convertView instanceof AddFriendView) {
			view = (AddFriendView) convertView;
		} else {
			view = new AddFriendView(mContext, callback);
		}
		view.initComponentValue(mList.get(position));
		return view;
	}
}
