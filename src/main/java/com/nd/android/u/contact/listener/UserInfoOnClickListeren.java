/*
 * Click handler that opens the profile screen for the id set by setFid; there is no -1 check, so
 * an unset id of 0 is passed on.
 */
package com.nd.android.u.contact.listener;

import android.content.Context;
import android.view.View;

import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;

public class UserInfoOnClickListeren implements View.OnClickListener {
	private long mFid;
	private Context mContext;
	public UserInfoOnClickListeren(Context context){
		mContext = context;
	}
	public final void setFid(long fid){
		mFid = fid;
	}
	public final void onClick(View v) {
		ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(mContext, mFid);
	}

}
