/*
 * Shows a video chat message as a TextView with a movie background, and starts the message's
 * download on bind when its extra flag is -1.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.message.messageInterface.IDisplayDataInterface;
import com.nd.android.u.message.messageInterface.IMessageInterface;

public class ChatListItemView_Video extends TextView implements IDisplayDataInterface {

	private IMessageInterface mMessage;
	
	private Context mContext;
	
	public ChatListItemView_Video(Context context) {
		super(context);
		initView(context);
	}
	public ChatListItemView_Video(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	private void initView(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.chat_item_text, null);
	}
	
	@Override
	public void setData(IMessageInterface message) {
		mMessage = message;
		setBackgroundResource(R.drawable.chat_selector_movie);
		
		int extraFlag = message.getExtraFlag();
		switch (extraFlag) {
		case -1:
			// doDownload runs on every setData call that sees flag -1, so rebinding before the
			// flag changes calls it again.
			mMessage.doDownload();
			break;
		default:
			break;
		}
	}

	@Override
	public IMessageInterface getData() {
		return mMessage;
	}
	
	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void unShow() {
		setVisibility(View.GONE);
	}
	private View.OnLongClickListener mLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			mMessage.popOperationDialog(mContext);
			// Returning false leaves the long press unconsumed, so a click can also fire after the
			// dialog opens.
			return false;
		}
	};

}
