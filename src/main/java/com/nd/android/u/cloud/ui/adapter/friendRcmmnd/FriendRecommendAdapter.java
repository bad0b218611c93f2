/*
 * Fills the shared friend row from a list of recommendations: name, relationship text, avatar, and
 * the uid tags the base class reads on follow and avatar clicks. The caller sets or appends the
 * list, and the uid lookups scan it in order.
 */
package com.nd.android.u.cloud.ui.adapter.friendRcmmnd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nd.android.u.cloud.bean.friendRcmmnd.FriendRecommend;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.List;

public class FriendRecommendAdapter extends FriendBaseAdapter {
	private List<FriendRecommend> mListReco;

	public FriendRecommendAdapter(Context context, ListView listView) {
		super(context,listView);
	}

	public void setRecommendList(List<FriendRecommend> listReco) {
		this.mListReco = listReco;
	}

	/**
	 * Appending is skipped if either list is null, so nothing is added until setRecommendList has
	 * supplied a list.
	 */
	public void addRecommendList(List<FriendRecommend> list){
		if(list != null && this.mListReco != null){
			this.mListReco.addAll(list);
		}
	}
	
	@Override
	public int getCount() {
		return mListReco != null ? mListReco.size() : 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		// A recycled row already carries the FrHolder tag that createView stored.
		if (convertView == null) {
			convertView = createView();
		}
		FrHolder holder = (FrHolder) convertView.getTag();
		FriendRecommend item = mListReco.get(index);
		holder.tvName.setText(item.userName);
		holder.tvRelation.setText(item.relationShip);
		// Both tags are rewritten on every bind, so a recycled row acts on the user it currently
		// shows.
		holder.ivAddFollow.setTag(item.uid);
		holder.ivAvatar.setTag(item.uid);

		HeadImageLoader.displayImage(item.uid, item.sysAvatarId, holder.ivAvatar);

		return convertView;
	}

	@Override
	public String getUserName(long uid) {
		if (mListReco != null) {
			for (FriendRecommend item : mListReco) {
				if (item.uid == uid) {
					return item.userName;
				}
			}
		}
		return "";
	}

	@Override
	public int getUserIndex(long uid) {
		// Returns the first matching position, or -1 when there is no match or no list.
		if (mListReco != null) {
    		int count = mListReco.size();
    		for (int i = 0; i < count; i++) {
    		    FriendRecommend item = mListReco.get(i);
    			if (item.uid == uid) {
    				return i;
    			}
    		}
    		return -1;
		}
		return -1;
	}
}
