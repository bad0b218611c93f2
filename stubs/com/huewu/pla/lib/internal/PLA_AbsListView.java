/*
 * Stand-in for PinterestLikeAdapterView's PLA_AbsListView (com.huewu.pla.lib.internal): a scrolling list
 * of adapter items that tells an OnScrollListener of its scrolling.
 */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/** A scrolling list of adapter items; tells its {@link OnScrollListener} what shows and how it scrolls. */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	/** Hears the list scroll. */
	public interface OnScrollListener {
		/** Not scrolling. */
		int SCROLL_STATE_IDLE = 0;
		/** Scrolled by a finger on the screen. */
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		/** Still moving after the finger left. */
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		/** The first shown position, how many positions show, and all positions (headers and footers counted). */
		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	protected OnScrollListener mOnScrollListener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public PLA_AbsListView(Context context) {
		super(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stores the listener; Android's AbsListView also calls onScroll at once when a listener
	 * is set.
	 */
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/** Sets the scroll state, telling the listener when it changes. */
	protected void reportScrollStateChange(int newState) {
		if (newState != scrollState) {
			scrollState = newState;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, newState);
			}
		}
	}

	protected int getScrollState() {
		return scrollState;
	}
}
