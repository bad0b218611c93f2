/*
 * Stand-in for PinterestLikeAdapterView's MultiColumnListView (com.huewu.pla.lib): a vertically
 * scrolling list that lays its adapter's items out in columns (each into the shortest one), between
 * header and footer views. It keeps a view for every item (no recycling).
 */
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.huewu.pla.lib.internal.PLA_AbsListView;

import java.util.ArrayList;

/**
 * Items in columns (android:numColumns in the layout, 2 by default), headers above and footers below,
 * scrolled by drag and fling; a tap on an item goes to the item click listener.
 */
public class MultiColumnListView extends PLA_AbsListView {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final LinearLayout content;
	private final LinearLayout headerBox;
	private final LinearLayout columnsRow;
	private final LinearLayout footerBox;
	private final LinearLayout[] columns;
	private final ArrayList<View> headers = new ArrayList<View>();
	private final ArrayList<View> footers = new ArrayList<View>();
	/** The view of each adapter position. */
	private final ArrayList<View> itemViews = new ArrayList<View>();
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private float downY;
	private float lastY;
	private boolean dragging;

	public MultiColumnListView(Context context) {
		this(context, null);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int columnCount = attrs == null ? 2 : Math.max(1, attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 2));
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		headerBox = verticalBox(context);
		columnsRow = new LinearLayout(context);
		columnsRow.setOrientation(LinearLayout.HORIZONTAL);
		footerBox = verticalBox(context);
		columns = new LinearLayout[columnCount];
		for (int i = 0; i < columnCount; i++) {
			columns[i] = verticalBox(context);
			columnsRow.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		content.addView(headerBox, matchWidth());
		content.addView(columnsRow, matchWidth());
		content.addView(footerBox, matchWidth());
		addView(content);
		scroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	private static LinearLayout verticalBox(Context context) {
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		return box;
	}

	private static LinearLayout.LayoutParams matchWidth() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void addHeaderView(View v) {
		headers.add(v);
		headerBox.addView(v, matchWidth());
	}

	public void addFooterView(View v) {
		footers.add(v);
		footerBox.addView(v, matchWidth());
	}

	public boolean removeFooterView(View v) {
		if (footers.remove(v)) {
			footerBox.removeView(v);
			return true;
		}
		return false;
	}

	public int getHeaderViewsCount() {
		return headers.size();
	}

	public int getFooterViewsCount() {
		return footers.size();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		itemViews.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillItems();
	}

	@Override
	public int getCount() {
		return headers.size() + (adapter == null ? 0 : adapter.getCount()) + footers.size();
	}

	/** Asks the adapter for every item again (handing back the old view of each position) and deals them to the columns. */
	private void fillItems() {
		for (LinearLayout column : columns) {
			column.removeAllViews();
		}
		int count = adapter == null ? 0 : adapter.getCount();
		int columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns.length;
		int[] heights = new int[columns.length];
		ArrayList<View> views = new ArrayList<View>(count);
		for (int position = 0; position < count; position++) {
			View old = position < itemViews.size() ? itemViews.get(position) : null;
			// Every item gets a view at once, and the old view of the same position is handed back
			// even when the adapter's view type differs; ListView recycles views only within the
			// same view type.
			View view = adapter.getView(position, old, columns[0]);
			views.add(view);
			int column = position % columns.length;
			if (columnWidth > 0) {
				if (view.getLayoutParams() == null) {
					view.setLayoutParams(matchWidth());
				}
				view.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				column = 0;
				for (int i = 1; i < columns.length; i++) {
					if (heights[i] < heights[column]) {
						column = i;
					}
				}
				heights[column] += view.getMeasuredHeight();
			}
			final int itemPosition = position;
			// Taps reach the item click listener through a click listener set on each item view,
			// which replaces any the adapter set; a library list finds the tapped child from its
			// own touch handling and leaves the children's listeners alone.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, headers.size() + itemPosition, adapter.getItemId(itemPosition));
				}
			});
			columns[column].addView(view, matchWidth());
		}
		itemViews.clear();
		itemViews.addAll(views);
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw && adapter != null) {
			post(new Runnable() {
				@Override
				public void run() {
					fillItems();
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		content.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		content.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + content.getMeasuredWidth(),
				getPaddingTop() + content.getMeasuredHeight());
		if (getScrollY() > maxScroll()) {
			scrollTo(0, maxScroll());
		}
		reportScroll();
	}

	private int maxScroll() {
		return Math.max(0, content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom() - getHeight());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
	}

	/** The view of a list position: headers, then items, then footers. */
	private View viewAt(int position) {
		if (position < headers.size()) {
			return headers.get(position);
		}
		position -= headers.size();
		if (position < itemViews.size()) {
			return itemViews.get(position);
		}
		return footers.get(position - itemViews.size());
	}

	/** Tells the scroll listener which positions show now. */
	private void reportScroll() {
		if (mOnScrollListener == null) {
			return;
		}
		int total = headers.size() + itemViews.size() + footers.size();
		int top = getScrollY();
		int bottom = top + getHeight();
		int first = -1;
		int last = -1;
		for (int position = 0; position < total; position++) {
			View v = viewAt(position);
			int vTop = 0;
			for (View p = v; p != null && p != this; p = (View) p.getParent()) {
				vTop += p.getTop();
				if (!(p.getParent() instanceof View)) {
					break;
				}
			}
			int vBottom = vTop + v.getHeight();
			if (vTop < bottom && vBottom >= top && v.getParent() != null) {
				if (first < 0) {
					first = position;
				}
				last = position;
			}
		}
		mOnScrollListener.onScroll(this, Math.max(first, 0), first < 0 ? 0 : last - first + 1, getCount());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = !scroller.isFinished();
			if (dragging) {
				scroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				lastY = ev.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				int y = Math.max(0, Math.min(maxScroll(), getScrollY() + (int) (lastY - ev.getY())));
				scrollTo(0, y);
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean fling = false;
			if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity && maxScroll() > 0) {
					scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScroll());
					fling = true;
					reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
					postInvalidateOnAnimation();
				}
			}
			if (!fling) {
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			}
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, Math.max(0, Math.min(maxScroll(), scroller.getCurrY())));
			postInvalidateOnAnimation();
		} else if (getScrollState() == OnScrollListener.SCROLL_STATE_FLING) {
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}
}
