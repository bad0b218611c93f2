/*
 * Binds each ImsMessage in the inherited list to a SystemMessageView, reusing the recycled row
 * when one is passed and rebuilding its content from the message on every call.
 */
package com.nd.android.u.chat.ui.message_system;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.ui.base.BaseMessageAdapter;
import com.nd.android.u.chat.ui.widge.SystemMessageView;

public class SystemMessageAdapter extends BaseMessageAdapter {

	public SystemMessageAdapter(Activity context) {
		super(context);
	}

	@Override
	protected View getConvertView(int position, View convertView, ViewGroup parent) {
		ImsMessage msg = list.get(position);

		// Recycled views are assumed to be SystemMessageViews; a null convertView gets a fresh
		// one.
		SystemMessageView messageView = (SystemMessageView) convertView;
		if (messageView == null) {
			messageView = new SystemMessageView(mContext);
		}
		
		messageView.initMessageDetail(msg);
		
		return messageView;
	}

}
