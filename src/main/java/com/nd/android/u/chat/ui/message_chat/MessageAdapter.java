/*
 * List adapter that turns each chat message into a MessageView, reusing recycled views, and logs
 * how long each view took to build by message kind. showTime tells whether a timestamp should be
 * drawn between two messages.
 */
package com.nd.android.u.chat.ui.message_chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.chat.business.message.ImageMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.ui.base.BaseMessageAdapter;
import com.nd.android.u.chat.ui.widge.MessageView;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseMessageAdapter {

	public MessageAdapter(Activity context) {
		super(context);
	}

	@Override
	protected View getConvertView(int position, View view, ViewGroup parent) {
		long startTime = System.currentTimeMillis();
		ImsMessage msg = list.get(position);
		MessageView v = (MessageView) view;
		// A new view is created only when there is no recycled one.
		if (v == null) {
			v = new MessageView(mContext);
		}
		try {
			v.initDetailMessage(msg);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		printTime(msg, startTime);
		return v;
	}

	private void printTime(ImsMessage msg, long startTime) {
		String sType = "";
		switch (msg.getType()) {
			case 0:
				List<ImageMessage> list = msg.getImagemsgList();
				// Type 0 counts as an image message when it has an image list and as text
				// otherwise.
				if (list == null) {
					sType = " text ";
				} else {
					sType = " image ";
				}
				break;
			case MessageConst.ServerMessageType.MSG_AUDIO:
				sType = " audio ";
				break;
			case MessageConst.ServerMessageType.MSG_FILE:
				sType = " file ";
				break;
			default:
				break;
		}
		Log.d("debug", "get" + sType + "view used:"
				+ (System.currentTimeMillis() - startTime));
	}

	@Override
	public boolean showTime(Date pre, Date now) {
		// The first message, with no previous date, always shows its time.
		return pre == null ? true : TimeUtils.comparent(pre, now);
	}
}
