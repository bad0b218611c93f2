/*
 * Binds server-found users into AddFriendView rows. Each new row gets the shared head image
 * callback, so a finished image load redraws the whole list.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.view.AddFriendView;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;

import java.util.List;

/**
 * Adapter for the users found on the server; each row is an AddFriendView.
 */
public class SearchUserAdapter extends ListBaseAdapter<OapUser> {


	/**
	 * Any head image that arrives, whatever its url, triggers notifyDataSetChanged for every row.
	 */
	private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {
		public void refresh(String url, boolean isToGray, Bitmap drawable) {
			notifyDataSetChanged();
		}
	};

	public SearchUserAdapter(Context context, List<OapUser> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddFriendView view;
		if (convertView instanceof AddFriendView) {
			view = (AddFriendView) convertView;
		} else {
			// The callback is given only when a row is built; recycled rows keep the one they got
			// then.
			view = new AddFriendView(mContext, callback);
		}
		view.initComponentValue(mList.get(position));
		return view;
	}
}
