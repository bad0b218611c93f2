/*
 * Stand-in for the app's changed ViewPagerIndicator TitlePageIndicator (com.viewpagerindicator), with
 * setmHandler and showNew: shows the pager's page titles, the current one underlined, and switches
 * pages on a tap.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A row of the pager's page titles in equal cells; the current title is highlighted (and underlined with
 * the Underline style); a tap on a title opens its page. Each page change is also sent to the handler as
 * a message whose what is the page index.
 */
public class TitlePageIndicatorExl extends View implements ViewPager.OnPageChangeListener {

	/** How the current title is marked below. */
	public enum IndicatorStyle {
		/**
		 * ViewPagerIndicator's TitlePageIndicator also has a Triangle style; this stub offers only
		 * None and Underline.
		 */
		None, Underline
	}

	private static final int COLOR_SELECTED = Color.rgb(0x1E, 0x88, 0xE5);
	private static final int COLOR_TEXT = Color.rgb(0x55, 0x55, 0x55);
	private static final int COLOR_NEW = Color.rgb(0xE5, 0x39, 0x35);

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private Handler handler;
	private IndicatorStyle style = IndicatorStyle.None;
	private int currentPage;
	private float pageOffset;
	private boolean showNew;
	private final Set<Integer> seenPages = new HashSet<Integer>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public TitlePageIndicatorExl(Context context) {
		this(context, null);
	}

	public TitlePageIndicatorExl(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(COLOR_SELECTED);
	}

	public void setViewPager(ViewPager view) {
		// ViewPagerIndicator's TitlePageIndicator throws IllegalStateException when the pager has
		// no adapter; this stub binds it anyway, and count() then gives 0, so nothing is drawn.
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		seenPages.add(currentPage);
		requestLayout();
		invalidate();
	}

	public void setFooterIndicatorStyle(IndicatorStyle indicatorStyle) {
		style = indicatorStyle;
		invalidate();
	}

	/** The handler that is sent each selected page's index as the message's what. */
	public void setmHandler(Handler handler) {
		this.handler = handler;
	}

	/** Marks each page not yet opened with a small dot beside its title. */
	public void showNew() {
		showNew = true;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		currentPage = item;
		seenPages.add(item);
		invalidate();
	}

	/** The size of the titles, in pixels. */
	public void setTextSize(float textSizePx) {
		textPaint.setTextSize(textSizePx);
		requestLayout();
		invalidate();
	}

	private int count() {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	private String title(int position) {
		PagerAdapter adapter = viewPager.getAdapter();
		CharSequence title = adapter instanceof TitleProvider ? ((TitleProvider) adapter).getTitle(position)
				: adapter.getPageTitle(position);
		return title == null ? "" : title.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int height = (int) Math.ceil(fm.descent - fm.ascent + 16 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		if (count == 0) {
			return;
		}
		// ViewPagerIndicator's TitlePageIndicator scrolls the titles with the pager around the
		// current one; this stub gives every title a fixed, equal cell.
		float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = (getHeight() - fm.ascent - fm.descent) / 2;
		for (int i = 0; i < count; i++) {
			float center = getPaddingLeft() + cell * i + cell / 2;
			boolean selected = i == currentPage;
			textPaint.setColor(selected ? COLOR_SELECTED : COLOR_TEXT);
			textPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			String title = title(i);
			canvas.drawText(title, center, baseline, textPaint);
			if (showNew && !seenPages.contains(i)) {
				linePaint.setColor(COLOR_NEW);
				canvas.drawCircle(center + textPaint.measureText(title) / 2 + 4 * density,
						baseline + fm.ascent + 3 * density, 3 * density, linePaint);
				linePaint.setColor(COLOR_SELECTED);
			}
		}
		if (style == IndicatorStyle.Underline) {
			float left = getPaddingLeft() + cell * (currentPage + pageOffset);
			canvas.drawRect(left, getHeight() - 3 * density, left + cell, getHeight(), linePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int count = count();
		if (count == 0) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
			// ViewPagerIndicator's TitlePageIndicator moves one page back or forward on a tap in
			// the left or right third; this stub jumps to the tapped cell, e.g. x 250 in 100-pixel
			// cells with no left padding opens page 2.
			int page = (int) ((ev.getX() - getPaddingLeft()) / cell);
			if (page >= 0 && page < count && page != currentPage) {
				viewPager.setCurrentItem(page);
			}
		}
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		pageOffset = 0;
		seenPages.add(position);
		invalidate();
		if (handler != null) {
			handler.sendEmptyMessage(position);
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			pageOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
