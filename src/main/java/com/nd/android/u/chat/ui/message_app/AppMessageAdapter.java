/*
 * Binds each ImsMessage from the inherited list to an AppMessageView row, reusing recycled rows
 * and only refilling their content.
 */
package com.nd.android.u.chat.ui.message_app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.ui.base.BaseMessageAdapter;

public class AppMessageAdapter extends BaseMessageAdapter {
	private int mAppid;
	private String mCode;
	
	public AppMessageAdapter(Activity context) {
		super(context);
	}
	
	/**
	 * Must run before the first row is built, because the id and code reach only views created
	 * afterwards.
	 */
	public void setParams(int appid,String code){
		mAppid=appid;
		mCode=code;
	}
	
	@Override
	protected View getConvertView(int position, View convertView, ViewGroup parent) {
		ImsMessage msg = list.get(position);		
		if (convertView == null) {
			convertView = new AppMessageView(mContext,mAppid,mCode);
		}
		AppMessageView messageView	= (AppMessageView)convertView;
		messageView.initMessageDetail(msg);
		return convertView;
	}
	
	
	
	
}
