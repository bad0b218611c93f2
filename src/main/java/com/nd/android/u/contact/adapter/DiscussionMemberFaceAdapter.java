/*
 * Fills a grid of member avatars for a group member list, with two modes. In normal mode an
 * add-button cell follows the members. In delete mode only members are shown, each with its delete
 * marker visible. Every avatar image view shares the one click listener passed to the constructor
 * and carries a member fid, or -2 for the add cell, in its R.id.face tag, which is how that
 * listener tells cells apart.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DiscussionMemberFaceAdapter extends BaseAdapter{
    
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    /**
     * Public; setGroupMember replaces a null argument with an empty list, so after that call this
     * field is not null.
     */
    public List<OapGroupRelation> mUsers = null;
    private boolean deleteModule = false;
    /**
     * Only stored and returned here, and setOnlyAdd also switches delete mode off.
     */
    private boolean mOnlyAdd     = false;
    
    public DiscussionMemberFaceAdapter(Context context, View.OnClickListener onClickListener) {
	mContext = context;
	mOnClickListener = onClickListener;
    }
    
    public final List<OapGroupRelation> getSmileyList() {
        return mUsers;
    }

    /**
     * Normal mode adds one cell for the add button, so three members give four cells with the add
     * cell at position 3. With no list set, one cell is reported in either mode.
     */
    public final int getCount() {
	if (deleteModule) {
	    return mUsers == null ? 1 : mUsers.size();
	}
	return mUsers == null ? 1 : mUsers.size() + 1;
    }

    public final boolean isOnlyAdd() {
        return mOnlyAdd;
    }

    public final void setOnlyAdd(boolean onlyAdd) {
        mOnlyAdd = onlyAdd;
        deleteModule = false;
    }

    public final Object getItem(int position) {
	return null;
    }

    public final long getItemId(int position) {
	// The item id is the member fid, and positions with no member, such as the add cell, get 0.
	return mUsers == null || position >= mUsers.size() ? 0 : mUsers.get(position).getFid(); 
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
	Holder holder = null;
	
	if ( convertView == null ) {
		holder = new Holder();
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		convertView = layoutInflater.inflate(R.layout.face_item, null);
		
		holder.faceImg = (ImageView) convertView.findViewById(R.id.face);
		holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete);
		// The listener is attached only when the cell is inflated; recycled cells keep it.
		holder.faceImg.setOnClickListener(mOnClickListener);
		convertView.setTag(holder);
	} else {
		holder = (Holder) convertView.getTag();
	}
	
	if(deleteModule){
	    // Visibility and the delete marker are set on every bind because a recycled cell may come
	    // from the other mode.
	    convertView.setVisibility(View.VISIBLE);
	    OapGroupRelation tempShield = mUsers.get(position);
	    if (tempShield != null) {
		holder.faceImg.setTag(R.id.face, tempShield.getFid());
		HeadImageLoader.displayImage(tempShield.getFid(), UserCacheManager.getSysAvatarId(tempShield.getFid()), holder.faceImg);
	    }
	    holder.deleteImg.setVisibility(View.VISIBLE);
	}else{
	    // The add cell is found by position == getCount() - 1, which matches the extra cell
	    // counted only in normal mode.
	    if (position == getCount() - 1) {
		// 最后一项为添加成员按钮
		holder.faceImg.setImageResource(R.drawable.bt_member_add_bg);
		// A fixed -2 tag in place of a member fid marks the add button for the click listener.
		holder.faceImg.setTag(R.id.face, Long.valueOf(-2L));
		convertView.setVisibility(View.VISIBLE);
	    } else {
		convertView.setVisibility(View.VISIBLE);
		OapGroupRelation tempShield = mUsers.get(position);
		if (tempShield != null) {
		    holder.faceImg.setTag(R.id.face, tempShield.getFid());
		    // Normal mode reads the avatar id from the cached OapUser, while delete mode asks
		    // UserCacheManager.getSysAvatarId directly.
		    OapUser user = UserCacheManager.getInstance().getUser(tempShield.getFid());
		    HeadImageLoader.displayImage(tempShield.getFid(), user.getSysavatar(), holder.faceImg);
		}
	    }
	    holder.deleteImg.setVisibility(View.GONE);
	}
	
	return convertView;
    }
    
    public final void setGroupMember(List<OapGroupRelation> users) {
	mUsers = users;
	if (mUsers == null) {
	    mUsers = new ArrayList<OapGroupRelation>();
	}
    }

    public final void setDeleteModule(boolean isRemoveModule) {
        deleteModule=isRemoveModule;
    }

    /**
     * 返回当前的删除模式状态是否选择删除.
     * @return 当前的删除模式状态是否选择删除
     */
    public final boolean isDeleteModule() {
	return deleteModule;
    }

    class Holder {
	ImageView faceImg;
	ImageView deleteImg;
    }
}
