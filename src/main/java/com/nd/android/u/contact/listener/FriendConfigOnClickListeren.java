/*
 * Click handler that opens the profile screen for the id given to setFid; a click does nothing
 * when that id is -1, but an unset id of 0 is still passed on.
 */
package com.nd.android.u.contact.listener;

import android.content.Context;
import android.view.View;

import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;

public class FriendConfigOnClickListeren implements View.OnClickListener {
	private long mFid;
	private Context mContext;
	public FriendConfigOnClickListeren(Context context){
		mContext = context;
	}
	public final void setFid(long fid){
		mFid = fid;
	}
	public final void onClick(View v) {
		if (mFid != -1) {
			ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(mContext, mFid);
		}
	}
}
