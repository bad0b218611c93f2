/*
 * Lists rows like a normal ListView while also watching each touch gesture for a mostly horizontal
 * swipe, which is reported to a FilpperListener when the finger lifts. ACTION_DOWN records the
 * start point, moves set a direction flag, and ACTION_UP fires the callback and resets. Each event
 * is still passed to ListView, so scrolling keeps working.
 */
package com.nd.android.u.tast.lottery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 抽奖界面的listview，可监听左右滑动
 */
public class LotteryListview extends ListView {

	public LotteryListview(Context context) {
		super(context);
	}

	public LotteryListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float myLastX = -1;
	private float myLastY = -1;

	private boolean Filpperleft = false;
	private boolean FilpperRight = false;

	private FilpperListener filpperListener;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			myLastX = ev.getX(0);
			myLastY = ev.getY(0);

			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX(ev.getPointerCount() - 1) - myLastX;
			float dy = Math.abs(ev.getY(ev.getPointerCount() - 1) - myLastY);

			// A drag of more than 100 px sideways with under 50 px of vertical drift sets a
			// direction. For example, dx = 120 and dy = 30 marks right. The flags change only when
			// a threshold is crossed, so the last crossing wins.
			if (dx > 100 && dy < 50) {
				Filpperleft = false;
				FilpperRight = true;
			} else if (dx < -100 && dy < 50) {
				Filpperleft = true;
				FilpperRight = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (filpperListener != null) {
				if (Filpperleft) {
					// The callback receives the start point from ACTION_DOWN, not the point where
					// the finger lifted.
					filpperListener.filpperLeft(myLastX, myLastY);

				} else if (FilpperRight) {
					filpperListener.filpperRight(myLastX, myLastY);
				}
			}
			reset();
			break;

		}

		return super.onTouchEvent(ev);
	}

	public void reset() {
		Filpperleft = false;
		FilpperRight = false;
		myLastX = -1;
		myLastY = -1;
	}

	public void setFilpperListener(FilpperListener filpperListener) {
		this.filpperListener = filpperListener;
	}

	public static interface FilpperListener {
		void filpperLeft(float x, float y);

		void filpperRight(float x, float y);
	}

}
