/*
 * Shows two columns of records, each column taking one record from its own list, and advances both
 * every three seconds. update replaces the data and restarts the timer; the timer stops when the
 * view is detached.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 两列滚动显示中奖记录：每隔几秒换下一条。每条记录为 {uid, 头像, 名字, 奖品, 时间}
 */
public class ScrollDoubleLayout extends LinearLayout {
	private static final long INTERVAL = 3000;

	private final TextView mLeft;
	private final TextView mRight;
	private List<String[]> mData12;
	private List<String[]> mData34;
	private int mIndex;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// A single index serves both lists; line wraps it separately for each list.
			mIndex++;
			show();
			postDelayed(this, INTERVAL);
		}
	};

	public ScrollDoubleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mLeft = new TextView(context);
		mRight = new TextView(context);
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		addView(mLeft, lp);
		addView(mRight, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void update(List<String[]> data12, List<String[]> data34) {
		mData12 = data12;
		mData34 = data34;
		mIndex = 0;
		show();
		// The pending runnable is removed first so repeated updates never stack timers.
		removeCallbacks(mNext);
		postDelayed(mNext, INTERVAL);
	}

	private void show() {
		mLeft.setText(line(mData12));
		mRight.setText(line(mData34));
	}

	private String line(List<String[]> data) {
		if (data == null || data.isEmpty()) {
			return "";
		}
		// Modulo wraps each list on its own: with index 5, a list of 3 shows item 2 and a list of
		// 2 shows item 1.
		String[] item = data.get(mIndex % data.size());
		// Shows fields 2, 3 and 4, name, prize and time, so each array needs at least five
		// entries; uid and avatar are not displayed.
		return item[2] + " " + item[3] + "\n" + item[4];
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so it does not keep running after the view leaves the window.
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}
}
