/*
 * Image view added straight to a window through WindowManager that follows the finger while
 * dragged and counts as clicked when the finger barely moves. The layout params passed in should
 * be the ones the view was added with, since they are changed in place on every move.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 悬浮在窗口上的图标，可拖动位置，点击时回调点击监听
 */
public class FloatView extends ImageView {
	private final WindowManager mWindowManager;
	private final WindowManager.LayoutParams mParams;
	private float mTouchX, mTouchY;
	private float mDownX, mDownY;

	public FloatView(Context context, WindowManager.LayoutParams params) {
		super(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mParams = params;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Where the finger sits inside the view, subtracted while moving so the view keeps
			// that grip point under the finger.
			mTouchX = event.getX();
			mTouchY = event.getY();
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// With raw x 300 and a grip offset of 20, the window's x becomes 280.
			mParams.x = (int) (event.getRawX() - mTouchX);
			mParams.y = (int) (event.getRawY() - mTouchY);
			mWindowManager.updateViewLayout(this, mParams);
			break;
		case MotionEvent.ACTION_UP:
			// 几乎没有移动时算作点击
			if (Math.abs(event.getRawX() - mDownX) < 10 && Math.abs(event.getRawY() - mDownY) < 10) {
				performClick();
			}
			break;
		default:
			break;
		}
		// Always consumes the event so the view keeps receiving the rest of the gesture.
		return true;
	}
}
