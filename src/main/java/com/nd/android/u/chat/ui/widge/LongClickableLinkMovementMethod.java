package com.nd.android.u.chat.ui.widge;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 链接可点击，按住超过长按时间后松开则交给长按监听(弹出消息操作)，不再打开链接
 */
public class LongClickableLinkMovementMethod extends LinkMovementMethod {
	private final View.OnLongClickListener mLongClickListener;
	private long mDownTime;

	public LongClickableLinkMovementMethod(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownTime = event.getEventTime();
		} else if (action == MotionEvent.ACTION_UP && mLongClickListener != null
				&& event.getEventTime() - mDownTime >= ViewConfiguration.getLongPressTimeout()) {
			return mLongClickListener.onLongClick(widget);
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
