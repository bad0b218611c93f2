/*
 * Lists the partner app's messages using ChinaPartnerMessageView rows, while the base adapter
 * supplies the message list and context. setParams should be called before rows are created,
 * because each new row view receives the app id and code when it is constructed.
 */
package com.nd.android.u.chat.ui.message_app.chinapartner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.ui.base.BaseMessageAdapter;

public class ChinaPartnerMessageAdapter extends BaseMessageAdapter {

	private int mAppid;
	private String mCode;
	public ChinaPartnerMessageAdapter(Activity context) {
		super(context);
	}
	
	public void setParams(int appid, String code) {
		this.mAppid = appid;
		this.mCode = code;
	}

	@Override
	protected View getConvertView(int position, View convertView,
			ViewGroup parent) {
		// Recycled views keep the id and code they were built with, so calling setParams later
		// affects only newly created rows.
		ImsMessage msg = this.list.get(position);
		if (convertView == null) {
			convertView = new ChinaPartnerMessageView(this.mContext, mAppid, mCode);
		}
		((ChinaPartnerMessageView)convertView).initMessageDetail(msg);
		return convertView;
	}

}
