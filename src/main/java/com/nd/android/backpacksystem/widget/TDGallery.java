/*
 * Rebuilds every child from the adapter on each layout pass, calling getView with no view to
 * reuse, and records in mPositions which position each child shows. A drag shifts the laid-out
 * children directly and sums the shift in mDragOffset. On release the sum is turned into whole
 * rows, and setSelection stores the new position, clears the offset and requests a layout that
 * builds the strip again around it. All rows are spaced by the selected view's height.
 */
package com.nd.android.backpacksystem.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A vertical strip of the adapter's views with the selected one in the middle. Dragging moves
 * the views; on release the view nearest the middle becomes the selection. With a cyclic scroll
 * the strip wraps around from the last item to the first.
 */
public class TDGallery extends TDAdapterView<Adapter> {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	protected boolean mScrollCycle;
	/**
	 * Measured height of the selected view at the last layout, at least 1 so the row and step
	 * divisions never divide by zero.
	 */
	private int mItemHeight;
	private float mLastY;
	/**
	 * Pixels dragged since the last selection; onLayout adds it to every row's top, so a relayout
	 * in the middle of a drag keeps the rows where the finger left them.
	 */
	private int mDragOffset;
	private final java.util.HashMap<View, Integer> mPositions = new java.util.HashMap<View, Integer>();
	private View mSelectedChild;

	public TDGallery(Context context) {
		this(context, null);
	}

	public TDGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// A new adapter starts at its first item, or at no selection when it is empty; the
		// listener is not told.
		mSelectedPosition = adapter == null || adapter.getCount() == 0 ? INVALID_POSITION : 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		for (int i = 0; i < getChildCount(); i++) {
			// mSelectedChild is returned only while it is still a child, so before the first
			// layout this gives null.
			if (getChildAt(i) == mSelectedChild) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Without cyclic scroll an out-of-range position becomes INVALID_POSITION, which empties
		// the strip at the next layout and makes the listener hear onNothingSelected.
		mSelectedPosition = wrap(position);
		mDragOffset = 0;
		requestLayout();
		fireSelectionChanged();
	}

	private int getPositionOf(View child) {
		Integer position = mPositions.get(child);
		return position == null ? INVALID_POSITION : position;
	}

	/** The position a row offset from the selection stands for, or INVALID_POSITION past the ends. */
	private int wrap(int position) {
		int count = mAdapter.getCount();
		if (mScrollCycle) {
			// Adding count before the second modulo keeps negatives in range: count 5 and position
			// -1 give ((-1 % 5) + 5) % 5 = 4.
			return ((position % count) + count) % count;
		}
		return position >= 0 && position < count ? position : INVALID_POSITION;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// All children and their recorded positions are dropped first, so nothing from the
		// previous pass survives.
		removeAllViewsInLayout();
		mPositions.clear();
		mSelectedChild = null;
		if (mAdapter == null || mSelectedPosition == INVALID_POSITION) {
			return;
		}
		int height = bottom - top;
		int width = right - left;
		View first = mAdapter.getView(mSelectedPosition, null, this);
		mSelectedChild = first;
		measureChild(first);
		mItemHeight = Math.max(first.getMeasuredHeight(), 1);
		// Enough rows to cover half the height each way, plus one: height 500 and item height 100
		// give 500 / 100 / 2 + 1 = 3, so offsets run from -3 to 3.
		int rows = height / mItemHeight / 2 + 1;
		for (int offset = -rows; offset <= rows; offset++) {
			int position = wrap(mSelectedPosition + offset);
			if (position == INVALID_POSITION) {
				continue;
			}
			// The selected view was already made for measuring, so it is reused instead of asking
			// the adapter twice.
			View child = offset == 0 ? first : mAdapter.getView(position, null, this);
			mPositions.put(child, position);
			measureChild(child);
			// Row tops are measured from the middle: height 500, item height 100, offset 1 and no
			// drag give 250 - 50 + 100 = 300.
			int childTop = height / 2 - mItemHeight / 2 + offset * mItemHeight + mDragOffset;
			int childLeft = (width - child.getMeasuredWidth()) / 2;
			addViewInLayout(child, -1, child.getLayoutParams() == null
					? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
					: child.getLayoutParams(), true);
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
		}
	}

	private void measureChild(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// A positive size in the layout params is enforced exactly; anything else, including match
		// or wrap values, lets the child choose its own size.
		int w = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mSelectedPosition == INVALID_POSITION) {
			// With nothing selected the touch is not consumed.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Consuming the down event is what lets this view receive the move and up events that
			// follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - mLastY);
			mLastY = event.getY();
			mDragOffset += dy;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetTopAndBottom(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dragging up makes the offset negative, which means later items: an offset of -130
			// with item height 100 rounds to 1 step forward.
			int steps = Math.round(-mDragOffset / (float) mItemHeight);
			int target = wrap(mSelectedPosition + steps);
			if (target == INVALID_POSITION) {
				// Past the ends without cyclic scroll, the selection stops at the first or the
				// last item.
				target = steps < 0 ? 0 : mAdapter.getCount() - 1;
			}
			setSelection(target);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
