package com.nd.android.u.chat.ui.widge;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 橡皮的一笔：把经过的地方擦成透明
 */
public class MyEraser extends Action {
	public MyEraser(float x, float y, int size, int color) {
		super(x, y, size, color);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
}
