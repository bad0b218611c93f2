/*
 * Shows user avatars and names in a grid built from a list of uids, revealing them page by page.
 * getCount caps the visible count at PAGESIZE times one more than the page number. addPage,
 * initValue and setList move or reset that page. Each cell's face image is sized from the width
 * passed to the constructor. The current user is drawn from the logged-in BindUser, and other
 * users come from the user cache.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.TextHelper;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	
	private int      mScrollerStatus;
	private Context mContext;
	private int pageNo = 0;
	private final int PAGESIZE = 40;
	private int mWidth;
	ArrayList<Long> mList;
	
	public ImageAdapter(Context c ,int width) {
		mContext = c;
		mWidth = width;
	}
	
	/**
	 * Also resets to the first page, so a new list starts by showing at most 40 entries.
	 */
	public final void setList(ArrayList<Long> list){
		this.mList = list;
		pageNo = 0;
	}
	
	public final void initValue(){
		pageNo = 0;
	}
	
	public final void setScrollerStatus(int scrollerStatus) {
        this.mScrollerStatus = scrollerStatus;
    }
	
	/**
	 * Does not redraw; call notifyDataSetChanged for the extra cells to appear.
	 */
	public final void addPage(){
		pageNo++;
	}
    
	@Override
	public final int getCount() {
		int length = 0;
		if(mList != null){
			// Example with 100 uids: page 0 shows 40 and page 1 shows 80. Page 2 would show 120,
			// which is capped to 100. A null list shows 0.
			length = (pageNo + 1)*PAGESIZE;
			if(length > mList.size()){
				length = mList.size();
			}
		}
		return length;
	}
    
	@Override
	public final Object getItem(int position) {
		return mList != null && position < mList.size() ? mList.get(position) :null;
	}
    
	@Override
	public final long getItemId(int position) {
		return position;
	}
    
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
        } else {
        	LayoutInflater inflate = LayoutInflater.from(mContext);
		    convertView = inflate.inflate(R.layout.image_grid_item,null);
		    holder = new Holder();
		    holder.mFaceImageView = (ImageView)  convertView.findViewById(R.id.image_grid_item_img_face);
		    holder.nameText = (TextView)  convertView.findViewById(R.id.image_grid_item_text_name);
		    holder.mMaskImageView = (ImageView)convertView.findViewById(R.id.image_grid_item_img_mask);

            // Face images fill a quarter of the grid width, less a margin
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mFaceImageView.getLayoutParams();
            if (lp != null && mWidth != 0) {
                // With a width of 400, each side is 400 / 4 - 10 = 90. A width of 0 leaves the
                // layout's own size.
                lp.width = mWidth / 4 - 10;
                lp.height = mWidth / 4 - 10;
                holder.mFaceImageView.setLayoutParams(lp);
            } else if(mWidth != 0) {
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(mWidth / 4 - 10, mWidth / 4 - 10);
                holder.mFaceImageView.setLayoutParams(lp1);
            }
		    convertView.setTag(holder);
		}
		// Positions beyond the list leave the recycled cell as it was.
		if(mList != null && position < mList.size()){
			long uid = mList.get(position);
			// The logged-in user is matched by uid and drawn from the BindUser rather than from
			// the user cache.
			if(uid == ApplicationVariable.INSTANCE.getCurrentUser().getUid()){
				if(ApplicationVariable.INSTANCE.getCurrentUser() != null) {
				    BindUser bindUser = ApplicationVariable.INSTANCE.getCurrentUser();
				    HeadImageLoader.displayImage(bindUser.getUid(), bindUser.getSysavatar(), holder.mFaceImageView);
					
					holder.nameText.setText(TextHelper.getFliteStr(bindUser.getUsername()));
					holder.mMaskImageView.setVisibility(View.GONE);
				}
			}else{
				OapUser user = UserCacheManager.getInstance().getUser(uid);
				// If the user is not cached, the name is cleared and the avatar is loaded by uid.
				if (user != null) {
				    holder.nameText.setText(TextHelper.getFliteStr(user.getUserName()));
				    HeadImageLoader.displayImage(user.getFid(), user.getSysavatar(), holder.mFaceImageView);
				} else {
				    holder.nameText.setText("");
				    HeadImageLoader.displayImage(uid, 0, holder.mFaceImageView);
				}
		    }
		}
		return convertView;
	}
	
	class Holder {
	    ImageView mFaceImageView;
        ImageView mMaskImageView;
        TextView nameText;
	}
}
