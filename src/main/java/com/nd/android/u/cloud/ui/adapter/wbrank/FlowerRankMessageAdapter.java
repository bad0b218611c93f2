/*
 * Shows each message of the inherited list as an AppRankMessageView, built with the app id and
 * code passed in through setParams.
 */
package com.nd.android.u.cloud.ui.adapter.wbrank;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.ui.base.BaseMessageAdapter;
import com.nd.android.u.cloud.view.wbrank.AppRankMessageView;

public class FlowerRankMessageAdapter extends BaseMessageAdapter{

	private int mAppid;
	private String mCode;
	
	public FlowerRankMessageAdapter(Activity context) {
		super(context);
	}

	public void setParams(int appid,String code){
		mAppid = appid;
		mCode = code;
	}

	protected View getConvertView(int position, View convertView,ViewGroup parent) {

		ImsMessage msg = list.get(position);
		if(convertView==null){
			// The ids reach a view only when it is created, and recycled views keep their earlier
			// values, so setParams must run before rows are drawn.
			convertView = new AppRankMessageView(mContext,mAppid,mCode);
		}
		AppRankMessageView messageView = (AppRankMessageView)convertView;
		messageView.initMessageDetail(msg);
		return convertView;
	}
}
