package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;

/**
 * 任务(ERP)消息的气泡：显示任务标题和内容，可点时点击查看任务详情
 */
public class ErpLayoutView extends LinearLayout {
	private TextView mText;
	private ImsMessage mMessage;

	public ErpLayoutView(Context context) {
		super(context);
		init(context);
	}

	public ErpLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mText = new TextView(context);
		mText.setTextColor(0xFF000000);
		addView(mText);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMessage != null && mMessage.erpInfo != null && mMessage.erpInfo.clickable) {
					ChatCallOtherModel.ErpEntry.viewDetail(getContext(), mMessage.erpInfo);
				}
			}
		});
	}

	public void setData(ImsMessage message) {
		mMessage = message;
		if (message.erpInfo == null) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		String title = message.erpInfo.tasktitle == null ? "" : message.erpInfo.tasktitle;
		String content = message.erpInfo.content == null ? "" : message.erpInfo.content;
		mText.setText(title + "\n" + content);
	}
}
