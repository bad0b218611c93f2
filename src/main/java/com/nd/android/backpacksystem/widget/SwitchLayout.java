/*
 * Two-tab switch in which one child TextView, with id tvTabSelect, slides horizontally under
 * ViewDragHelper control and shows the left or right label. A tap away from the selector jumps to
 * the half that was tapped. A drag of the selector settles at one end, based on fling velocity or
 * on how far it was moved. Each selection sets mSelectedTab, relabels the selector and may notify
 * TabSelectCallBack. onLayout places the selector at mLeft, which drag callbacks keep current, and
 * recomputes mDragRange from the widths.
 */
package com.nd.android.backpacksystem.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.backpacksystem.R;
import android.support.v4.widget.ViewDragHelper;

public class SwitchLayout extends ViewGroup
{
	/**
	 * A callback to be invoked when a tab is selected.
	 */
	public static interface TabSelectCallBack
	{
		public void selectLeftTab();

		public void selectRightTab();
	}

	private final ViewDragHelper	mDragHelper;
	private int						mDragRange;
	/**
	 * Records whether the last ACTION_DOWN landed on the selector. ACTION_UP then treats the
	 * gesture as a drag release rather than a tap.
	 */
	private boolean					mIsSelectViewUnder	= false;
	/**
	 * The value -1 means neither tab, so the first tabToLeft or tabToRight call always slides and
	 * selects.
	 */
	private int						mSelectedTab		= -1;
	/**
	 * Ratio of the selector's left edge to mDragRange: 0 at the left end and 1 at the right. A
	 * release sets it to exactly 0 or 1.
	 */
	private float					mDragOffset;
	private TextView				mTvTabSelect;
	private TabSelectCallBack		mTabSelectCallBack;
	/**
	 * Selector left edge that onLayout uses, so a relayout does not snap the selector away from
	 * where it was dragged.
	 */
	private int						mLeft;
	private float					mInitialMotionX;
	private float					mInitialMotionY;

	private String					mLeftTabText;
	private String					mRightTabText;

	public static final int			TAB_SELECTED_LEFT	= 0;
	public static final int			TAB_SELECTED_RIGHT	= 1;

	public SwitchLayout(Context context)
	{
		this(context, null);
	}

	public SwitchLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SwitchLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
	}

	public void setTabSelectCallBack(TabSelectCallBack tabSelectCallBack)
	{
		this.mTabSelectCallBack = tabSelectCallBack;
	}

	public void setLeftTabText(String left)
	{
		mLeftTabText = left;
	}

	public void setRightTabText(String right)
	{
		mRightTabText = right;
	}

	@Override
	protected void onFinishInflate()
	{
		// The child must carry id tvTabSelect; every later method uses it without a null check.
		mTvTabSelect = (TextView) findViewById(R.id.tvTabSelect);
	}

	/**
	 * Does nothing if the left tab is already selected. doCallback lets code change the tab
	 * without notifying the listener.
	 */
	public void tabToLeft(boolean doCallback)
	{
		if (mSelectedTab != TAB_SELECTED_LEFT)
		{
			smoothSlideTo(0f, doCallback);
		}

	}

	public void tabToRight(boolean doCallback)
	{
		if (mSelectedTab != TAB_SELECTED_RIGHT)
		{
			smoothSlideTo(1f, doCallback);
		}
	}

	/**
	 * The selection and label change at once, before the animation; the listener is told first.
	 * The target is padding plus range times offset. For example, with no padding, width 300 and a
	 * 100-wide selector, the range is 200 and offset 1 gives x 200. A true result means frames
	 * remain, which computeScroll then drives.
	 */
	private boolean smoothSlideTo(float slideOffset, boolean doCallback)
	{
		if (slideOffset == 1f)
		{
			if (mTabSelectCallBack != null && doCallback)
			{
				mTabSelectCallBack.selectRightTab();
			}
			selectRightTab();
		}
		else
		{
			if (mTabSelectCallBack != null && doCallback)
			{
				mTabSelectCallBack.selectLeftTab();
			}
			selectLeftTab();
		}

		final int leftBound = getPaddingLeft();

		int x = (int) (leftBound + mDragRange * slideOffset);
		if (mDragHelper.smoothSlideViewTo(mTvTabSelect, x, mTvTabSelect.getTop()))
		{
			ViewCompat.postInvalidateOnAnimation(this);
			return true;
		}
		return false;
	}

	private class DragHelperCallback extends ViewDragHelper.Callback
	{

		@Override
		public boolean tryCaptureView(View child, int pointerId)
		{
			return child == mTvTabSelect;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
		{
			// left is the new left edge. The ratio is set from mDragRange, which onLayout fills.
			mLeft = left;
			mDragOffset = (float) left / mDragRange;
			// By the time of this callback the view has already moved, so getLeft() equals left
			// and the sum is twice the new edge. With width 400, the right label appears once left
			// reaches 100.
			if (mLeft + changedView.getLeft() < SwitchLayout.this.getWidth() / 2)
			{
				toLeftTab();
			}
			else
			{
				toRightTab();
			}
			requestLayout();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel)
		{
			int left = getPaddingLeft();

			// Any rightward fling goes right, and a leftward fling goes left even past halfway. At
			// rest, the offset decides. For example, with range 200 and offset 0.7, xvel 0 settles
			// right and xvel -50 settles left.
			if (xvel > 0 || xvel == 0 && mDragOffset > 0.5f)
			{
				left += mDragRange;
			}
			// Keeps the settle target so the release handling in onTouchEvent selects the same tab.
			mDragOffset = left > getPaddingLeft() ? 1f : 0f;
			// settleCapturedViewAt is only valid during onViewReleased; invalidate starts the
			// computeScroll loop.
			mDragHelper.settleCapturedViewAt(left, releasedChild.getTop());
			invalidate();
		}

		@Override
		public int getViewHorizontalDragRange(View child)
		{
			return mDragRange;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx)
		{
			final int leftBound = getPaddingLeft();
			// The right bound also subtracts the selector's right padding. For example, width 300,
			// selector width 100 and right padding 10 give a right bound of 190.
			final int rightBound = getWidth() - mTvTabSelect.getWidth() - mTvTabSelect.getPaddingRight();

			final int newLeft = Math.min(Math.max(left, leftBound), rightBound);

			return newLeft;
		}

	}

	private void toLeftTab()
	{
		mTvTabSelect.setText(mLeftTabText);
	}

	private void toRightTab()
	{
		mTvTabSelect.setText(mRightTabText);
	}

	private void selectLeftTab()
	{
		mSelectedTab = TAB_SELECTED_LEFT;
		toLeftTab();
	}

	private void selectRightTab()
	{
		mSelectedTab = TAB_SELECTED_RIGHT;
		toRightTab();
	}

	@Override
	public void computeScroll()
	{
		// Each frame advances the settle one step, and the view re-posts until the helper reports
		// it is done.
		if (mDragHelper.continueSettling(true))
		{
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		final int action = MotionEventCompat.getActionMasked(ev);

		// Any action other than ACTION_DOWN cancels the helper and returns the default ViewGroup
		// interception result.
		if (action != MotionEvent.ACTION_DOWN)
		{
			mDragHelper.cancel();
			return super.onInterceptTouchEvent(ev);
		}

		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
		{
			mDragHelper.cancel();
			return false;
		}

		boolean result = false;
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
		{
			mInitialMotionX = x;
			mInitialMotionY = y;
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			final float adx = Math.abs(x - mInitialMotionX);
			final float ady = Math.abs(y - mInitialMotionY);
			final int slop = mDragHelper.getTouchSlop();
			if (ady > slop && adx > ady)
			{
				mDragHelper.cancel();
				return result;
			}
		}
		}
		// On ACTION_DOWN, the helper decides whether to intercept, based on whether a drag can
		// start.
		result = mDragHelper.shouldInterceptTouchEvent(ev);
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Every event goes to the helper first so the selector can be dragged; the switch below
		// only decides tab selection.
		mDragHelper.processTouchEvent(ev);
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			mInitialMotionX = x;
			mInitialMotionY = y;
			mIsSelectViewUnder = mDragHelper.isViewUnder(mTvTabSelect, (int) mInitialMotionX, (int) mInitialMotionY);
			break;
		case MotionEvent.ACTION_UP:
		{
			// A tap off the selector picks the half it landed in. For example, with width 300,
			// lifting at x 100 selects left. tabToLeft and tabToRight do nothing if that tab is
			// already selected.
			if (!mIsSelectViewUnder)
			{
				if (x < this.getWidth() / 2)
				{
					tabToLeft(true);
				}
				else
				{
					tabToRight(true);
				}
				break;
			}
			// A release on the selector follows the settle target chosen in onViewReleased. The
			// callback fires only if that tab differs from the current selection.
			if (mDragOffset < 0.5f)
			{
				if (mTabSelectCallBack != null && mSelectedTab != TAB_SELECTED_LEFT)
				{
					mTabSelectCallBack.selectLeftTab();
				}
				selectLeftTab();
			}
			else
			{
				if (mTabSelectCallBack != null && mSelectedTab != TAB_SELECTED_RIGHT)
				{
					mTabSelectCallBack.selectRightTab();
				}
				selectRightTab();
			}
			break;
		}
		}

		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The layout takes the size from the measure specs and ignores the children's measured
		// sizes.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, 0),
				resolveSizeAndState(maxHeight, heightMeasureSpec, 0));
	}

	/**
	 * UNSPECIFIED keeps size, AT_MOST caps it at the spec size and adds MEASURED_STATE_TOO_SMALL
	 * when size is larger, and EXACTLY takes the spec size. Because & binds tighter than |, only
	 * the masked child state is merged in.
	 */
	public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState)
	{
		int result = size;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (specMode)
		{
		case MeasureSpec.UNSPECIFIED:
			break;
		case MeasureSpec.AT_MOST:
			if (specSize < size)
			{
				result = specSize | MEASURED_STATE_TOO_SMALL;
			}
			else
			{
				result = size;
			}
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}
		return result | childMeasuredState & MEASURED_STATE_MASK;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The range is width minus selector width, and it feeds the drag offsets and the settle
		// targets.
		mDragRange = getWidth() - mTvTabSelect.getMeasuredWidth();
		// A right selection made while idle, even before the first layout, is placed at the right end.
		if (mSelectedTab == TAB_SELECTED_RIGHT && mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE)
		{
			mLeft = getPaddingLeft() + mDragRange;
			mDragOffset = 1f;
		}
		// The selector spans the full height, from 0 to b - t, starting at mLeft.
		mTvTabSelect.layout(mLeft, 0, mLeft + mTvTabSelect.getMeasuredWidth(), b - t);
	}

}
