/*
 * Click listener that passes the context and the fid from setFid to
 * ChatCallOtherModel.WeiboEntry.gotoTweetProfileActivity; mFid stays 0 until setFid is called.
 */
package com.nd.android.u.chat.ui;

import android.content.Context;
import android.view.View;

import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;

public class UserFaceImgOnClickListeren implements View.OnClickListener {

	private Context mContext;
	
	private long mFid;
	
	public UserFaceImgOnClickListeren(Context context) {
		mContext = context;
	}
	
	public void setFid(long fid) {
		mFid = fid;
	}
	@Override
	public void onClick(View v) {
		ChatCallOtherModel.WeiboEntry.gotoTweetProfileActivity(mContext, mFid);
	}

}
