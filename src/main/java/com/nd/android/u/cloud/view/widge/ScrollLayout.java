/*
 * Horizontal pager that lays its children side by side, each one full width, and scrolls to show
 * one page at a time. Swipes longer than a quarter of the width, or the auto-scroll timer, call
 * snapToScreen, which starts a Scroller animation that computeScroll then plays frame by frame.
 * The listener is told the new page as soon as the move starts.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页的布局：每页占满整个宽度，可左右滑动翻页，也可定时自动循环翻页
 */
public class ScrollLayout extends ViewGroup {

	/** 翻到某页时回调 */
	public interface PageListener {
		void page(int page);
	}

	private final Scroller mScroller;
	private PageListener mPageListener;
	private int mCurScreen;
	private float mDownX;
	private long mInterval;

	private final Runnable mAutoScroll = new Runnable() {
		@Override
		public void run() {
			if (getChildCount() > 0) {
				// Wraps from the last page to the first: with 4 pages, page 3 goes to page 0.
				snapToScreen((mCurScreen + 1) % getChildCount());
			}
			// Reposts even when there are no children, so auto-scroll resumes once pages are
			// added.
			postDelayed(this, mInterval);
		}
	};

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setPageListener(PageListener listener) {
		mPageListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the parent's own specs, so every page measures at the full width.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i sits at x from i*width to (i+1)*width: with width 480, page 2 spans 960 to
			// 1440.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Keeps the current page in view after a re-layout, such as a size change.
		scrollTo(mCurScreen * width, 0);
	}

	/** 直接显示某页 */
	public void setToScreen(int whichScreen) {
		// Clamped into range; with no children the bound becomes -1 and max brings it back to 0.
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
		notifyPage();
	}

	/** 每隔interval毫秒自动翻到下一页，最后一页之后回到第一页 */
	public void startScoll(long interval) {
		mInterval = interval;
		// The pending runnable is removed first so calling this again changes the interval without
		// stacking timers.
		removeCallbacks(mAutoScroll);
		postDelayed(mAutoScroll, interval);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// Duration in milliseconds equals the distance in pixels, so moving one 480-pixel page
		// takes 480 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		mCurScreen = whichScreen;
		invalidate();
		notifyPage();
	}

	private void notifyPage() {
		if (mPageListener != null) {
			mPageListener.page(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		// While the Scroller is running, each frame scrolls to its next position and asks for
		// another redraw.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			// With width 480 the threshold is 120 pixels; dragging left goes to the next page,
			// right to the previous, and at either end the clamp keeps the current page.
			if (dx < -getWidth() / 4f) {
				snapToScreen(mCurScreen + 1);
			} else if (dx > getWidth() / 4f) {
				snapToScreen(mCurScreen - 1);
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAutoScroll);
		super.onDetachedFromWindow();
	}
}
