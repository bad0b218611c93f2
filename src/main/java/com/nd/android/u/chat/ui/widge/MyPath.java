package com.nd.android.u.chat.ui.widge;

/**
 * 颜色笔的一笔
 */
public class MyPath extends Action {
	public MyPath(float x, float y, int size, int color) {
		super(x, y, size, color);
	}
}
