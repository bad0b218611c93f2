/*
 * Shows friend search results in rows with avatar, name, class, hometown, gender icon and a follow
 * button. It also answers the uid-based name and index lookups that the base class uses when
 * following. Data can be replaced, appended or cleared, and the adapter starts with an empty list.
 * Clicks on the follow button and avatar go to the base class's onClick, which reads the uid
 * stored in each view's tag.
 */
package com.nd.android.u.cloud.ui.adapter.findfriends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.friendRcmmnd.FriendSearchResult;
import com.nd.android.u.cloud.ui.adapter.friendRcmmnd.FriendBaseAdapter;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FindFriendsFriendAdapter extends FriendBaseAdapter {
	private Context mContext;
    LayoutInflater mInflater;
    private List<FriendSearchResult> mDataList;
    
    public FindFriendsFriendAdapter(Context context, ListView listView) {
        super(context, listView);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataList = new ArrayList<FriendSearchResult>();
        
    }

    /**
     * Replaces the list reference; passing null makes getCount report 0 and makes addData and
     * clearData do nothing.
     */
    public void setData(List<FriendSearchResult> data) {
        mDataList = data;
    }
    
    /**
     * Appends into the current list object, so the list handed to setData is changed too.
     */
    public void addData(List<FriendSearchResult> list){
    	if(mDataList != null){
    		mDataList.addAll(list);
    	}
    }
    
    public void clearData(){
        if (mDataList != null) {
            mDataList.clear();
        }
    }
    
	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return mDataList != null ? mDataList.get(index) : null;
	}

	@Override
	public long getItemId(int id) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.find_friends_friend_item_view,
			                                  null);
			// Listeners are attached once per inflated row; the uid they act on comes from tags
			// that are refreshed on every bind.
			mHolder = createViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		FriendSearchResult item = mDataList.get(index);
	
		// The base class's onClick casts this tag to Long to find the user to act on.
		mHolder.ivAvatar.setTag(item.uid);
		HeadImageLoader.displayImage(item.uid, item.sysAvatarId, mHolder.ivAvatar);
		mHolder.tvClassInfo.setText(item.className);
		
		// The hometown is filled into the resource format string.
		String strComeFrom = String.format(mContext.getResources().getString(R.string.fr_come_from), item.homeTown);
		mHolder.tvComeFrom.setText(strComeFrom);
		mHolder.tvName.setText(item.userName);
		// Gender 2 shows the female icon and 1 the male icon; any other value hides the icon, so a
		// recycled row never shows a stale one.
		if (item.gender == 2) { // 女
			mHolder.ivGender.setVisibility(View.VISIBLE);
			mHolder.ivGender.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.fr_result_female));
		} else if (item.gender == 1) {
			mHolder.ivGender.setVisibility(View.VISIBLE);
			mHolder.ivGender.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.fr_result_male));
		} else {
			mHolder.ivGender.setVisibility(View.GONE);
		}
		mHolder.btnAddFollow.setTag(item.uid);

		return convertView;
	}
	private ViewHolder createViewHolder(final View convertView) {
		final ViewHolder holder = new ViewHolder();
		
		holder.ivAvatar = (ImageView) convertView
				                .findViewById(R.id.ivAvatar);
		holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		holder.tvClassInfo = (TextView) convertView.findViewById(R.id.tvClassInfo);
		holder.tvComeFrom = (TextView) convertView.findViewById(R.id.tvComeFrom);
		holder.ivGender = (ImageView) convertView.findViewById(R.id.ivGender);
		holder.btnAddFollow = (Button) convertView.findViewById(R.id.btnAddFollow);
		
		holder.btnAddFollow.setOnClickListener(this);
		holder.ivAvatar.setOnClickListener(this);

		return holder;
	}
	
	private class ViewHolder extends FrHolder {
		TextView tvClassInfo;
		TextView tvComeFrom;
		ImageView ivGender;
		Button btnAddFollow;
	}

	@Override
	public String getUserName(long uid) {
		String userName = "";
		// The first match wins; an unknown uid yields an empty string, which then appears in the
		// base class's toasts.
		for (FriendSearchResult item : mDataList) {
			if (item.uid == uid) {
				userName = item.userName;
				break;
			}
		}
		return userName;
	}

	@Override
	public int getUserIndex(long uid) {
		// Returns the first position whose uid matches, or -1 when none does.
		int index = -1;
		for (int i = 0; i < mDataList.size(); i++) {
			FriendSearchResult item = mDataList.get(i);
			if (item.uid == uid) {
				index = i;
				break;
			}
		}
		return index;
	}

}
