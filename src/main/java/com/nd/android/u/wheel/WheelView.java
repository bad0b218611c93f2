/*
 * Draws its adapter's rows itself, one fixed-height row per slot centred on currentItem, rather
 * than holding child views. A touch drag adds to scrollingOffset, and every whole row of offset
 * moves currentItem through setCurrentItem. setCurrentItem is the one place that wraps or rejects
 * indexes and tells the changing listeners. The adapter's observer and setViewAdapter both go
 * through onDataChanged, which clears the cached row height so that the next measure or draw asks
 * the adapter again.
 */
package com.nd.android.u.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker that shows a few rows of its adapter around the current one; dragging it up or down
 * changes the current row (wrapping round when cyclic). The changing listeners hear each change,
 * the scrolling listeners the start and end of a drag.
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic;
	/**
	 * Cached row height in pixels; 0 means not yet measured, see getItemHeight.
	 */
	private int itemHeight;
	private float lastY;
	/**
	 * Pixels dragged past the current row, positive when the content has moved up. onTouchEvent
	 * keeps it within one row and resets it to 0 when the finger lifts.
	 */
	private int scrollingOffset;
	private boolean scrolling;
	private final Paint centerPaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public WheelView(Context context) {
		super(context);
		centerPaint.setColor(Color.argb(0x30, 0x1E, 0x88, 0xE5));
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		centerPaint.setColor(Color.argb(0x30, 0x1E, 0x88, 0xE5));
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		centerPaint.setColor(Color.argb(0x30, 0x1E, 0x88, 0xE5));
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		onDataChanged();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	private void onDataChanged() {
		int count = getItemsCount();
		// Keeps the current row inside a list that shrank: with currentItem 9, a change to 4 rows
		// makes it 3. No changing listener hears of this.
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Makes the row current (wrapped when cyclic, ignored when out of range) and tells the listeners. */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps both ways: with 10 rows, -1 becomes ((-1 % 10) + 10) % 10 = 9, and 12 becomes
			// 2.
			index = ((index % count) + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Listeners are called from a copy of the list, so one may remove itself while it is being
		// called.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private View itemView(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				// Past either end of a non-cyclic wheel, the slot shows the adapter's blank row.
				return viewAdapter.getEmptyItem(null, null);
			}
			index = ((index % count) + count) % count;
		}
		return viewAdapter.getItem(index, null, null);
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			View view = itemView(currentItem);
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = view.getMeasuredHeight();
			}
			if (itemHeight <= 0) {
				// Falls back to 48 pixels when there is no adapter or the row measures to nothing.
				// Without this, the drag loop in onTouchEvent, which steps while the offset is at
				// least one row, would never end.
				itemHeight = 48;
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for exactly visibleItems rows, for example 5 rows of 48 pixels is 240, which
		// resolveSize may cut to the parent's limit. The width falls back to 200 only when the
		// parent leaves it unconstrained.
		int height = getItemHeight() * visibleItems;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = 200;
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int center = getHeight() / 2;
		canvas.drawRect(0, center - h / 2, getWidth(), center + h / 2, centerPaint);
		// Draws one extra row beyond each edge so that rows sliding in during a drag are already
		// painted: 5 visible rows give half 3 and slots -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			View view = itemView(currentItem + i);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), h);
			canvas.save();
			// Slot i sits i rows from the centred band and moves up with the drag. With h 48,
			// height 240 and offset 10, slot 1 is drawn at 120 - 24 + 48 - 10 = 134.
			canvas.translate(0, center - h / 2 + i * h - scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps parent views from taking over the gesture once the finger is down on the
			// wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					listener.onScrollingStarted(this);
				}
			}
			// A finger moving up makes lastY minus y positive, which moves the wheel to later
			// rows.
			scrollingOffset += (int) (lastY - event.getY());
			lastY = event.getY();
			int h = getItemHeight();
			// Each whole row of offset becomes one step: with h 48, an offset of 100 moves two
			// rows and keeps 4 pixels.
			while (Math.abs(scrollingOffset) >= h) {
				int step = scrollingOffset > 0 ? 1 : -1;
				int before = currentItem;
				setCurrentItem(currentItem + step, false);
				scrollingOffset -= step * h;
				// At the end of a non-cyclic list the step is refused, so the leftover offset is
				// dropped and the last row stays centred instead of sliding on.
				if (before == currentItem) {
					scrollingOffset = 0;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, more than half a row of drag snaps to the neighbour row (with h 48, an
			// offset of 30 moves one row and 20 stays), and the offset is then cleared either way.
			if (Math.abs(scrollingOffset) > getItemHeight() / 2) {
				setCurrentItem(currentItem + (scrollingOffset > 0 ? 1 : -1), false);
			}
			scrollingOffset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
