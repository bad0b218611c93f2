/*
 * Gift wheel text that invalidates itself after every vertical offset, so moving it with
 * offsetTopAndBottom repaints its content at once.
 */
package com.nd.android.backpacksystem.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 
 * 类说明: 礼物转盘中的文本内容
 * 
 */
public class TDWheelTextView extends TextView{

	public TDWheelTextView(Context context) {
		super(context);
	}

	public TDWheelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void offsetTopAndBottom(int offset)
	{
		super.offsetTopAndBottom(offset);
		this.invalidate();
	}
	
	
}
