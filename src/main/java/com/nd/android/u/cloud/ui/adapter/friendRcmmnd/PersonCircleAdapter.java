/*
 * Binds the public entries of a person circle to the shared friend row: nickname, a common-friend
 * line, avatar, and the uid tags used by the base class's click handling. Name and index lookups
 * by uid scan the list for the first match and return an empty string or -1 when nothing matches
 * or no list is set.
 */
package com.nd.android.u.cloud.ui.adapter.friendRcmmnd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.weibo.buss.type.recommend.RecommendInfo;
import com.nd.weibo.buss.type.recommend.RecommendInfoList;

/**
 *@Description 人脉圈公开信息列表数据适配器
 */

public class PersonCircleAdapter extends FriendBaseAdapter{

	 private RecommendInfoList mListCircle;
    
    public PersonCircleAdapter(Context context, ListView listView) {
        super(context,listView);
    }
    
    public void setCircleList(RecommendInfoList listReco) {
    	mListCircle = listReco;
    }
    @Override
    public int getCount() {
        return mListCircle != null ? mListCircle.size() : 0;
    }
    
    
    @Override
    public View getView(int index, View convertView, ViewGroup arg2) {
        if (convertView == null) {
            convertView = createView();
        }
        FrHolder holder = (FrHolder) convertView.getTag();
        RecommendInfo item = mListCircle.get(index);
        holder.tvName.setText(item.userInfo.nickname);
        // The entry's commonFriend value is formatted into the common-friend resource string.
        holder.tvRelation.setText(String.format(mContext.getString(R.string.fr_commonfriend), item.commonFriend));
        // The uid comes from the nested userInfo, so every entry needs a non-null userInfo both
        // here and in the lookups below.
        holder.ivAddFollow.setTag(item.userInfo.uid);
        holder.ivAvatar.setTag(item.userInfo.uid);

        // The avatar is loaded by uid and system avatar id, the same way as in the other friend
        // adapters.
        HeadImageLoader.displayImage(item.userInfo.uid, item.userInfo.sysAvatarID, holder.ivAvatar);
        
        return convertView;
    }
    
    @Override
	public String getUserName(long uid) {
    	if (mListCircle != null) {
			// The loop iterates the RecommendInfoList directly; the first matching entry's
			// nickname is returned.
			for (RecommendInfo item : mListCircle) {
				if (item.userInfo.uid == uid) {
					return item.userInfo.nickname;
				}
			}
		}
		return "";
	}

	@Override
	public int getUserIndex(long uid) {
		if (mListCircle != null) {
    		int count = mListCircle.size();
    		for (int i = 0; i < count; i++) {
    			RecommendInfo item = mListCircle.get(i);
    			if (item.userInfo.uid == uid) {
    				return i;
    			}
    		}
    		return -1;
		}
		return -1;
	}
	
	
}
