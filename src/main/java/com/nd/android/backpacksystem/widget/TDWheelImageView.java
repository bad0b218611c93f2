/*
 * Gift wheel image that invalidates itself after every vertical offset, so moving it with
 * offsetTopAndBottom repaints its content at once.
 */
package com.nd.android.backpacksystem.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 
 * 类说明: 礼物转盘中的礼物图片
 * 
 */
public class TDWheelImageView extends ImageView{

	public TDWheelImageView(Context context) {
		super(context);
	}

	public TDWheelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void offsetTopAndBottom(int offset)
	{
		super.offsetTopAndBottom(offset);
		this.invalidate();
	}
	
}
