/*
 * Builds the calendar views shared by this popup and DateWidgetActivity. createWeekTitle and
 * createGrid make the rows once, and fillMonth writes dates and markers into the existing cells. A
 * popup instance keeps every constructor input and builds its view tree in init. showPopWindow
 * then centres it over the root view, so init must run first.
 */
package com.nd.android.u.tast.experience.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.tasklib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The sign-in calendar of this month in a popup: the signed days are marked, and so are the
 * birthday, the join anniversary and the special days. When no sign-in list is given, the last
 * sign-in date (yyyy-MM-dd) marks its day.
 */
public class SignInPopWindow {
	/**
	 * Six weeks always suffice. A 31-day month that starts on Saturday needs 6 + 31 = 37 of the 42
	 * cells.
	 */
	private static final int ROWS = 6;

	private Activity mActivity;
	private View mRootView;
	private int mCellWidth;
	private int mCellHeight;
	private String mSignInList;
	private int mJoinMonth;
	private int mJoinDay;
	private int mBirthMonth;
	private int mBirthDay;
	private boolean mIsAnniversary;
	private String mTip;
	private String[] mSpecialDays;
	private String mSignDate;
	private PopupWindow mPopupWindow;

	public SignInPopWindow(Activity activity, View rootView, int cellWidth, int cellHeight,
			String signInList, int joinMonth, int joinDay, int birthMonth, int birthDay,
			boolean isAnniversary, String tip, String[] specialDays, String signDate) {
		mActivity = activity;
		mRootView = rootView;
		mCellWidth = cellWidth;
		mCellHeight = cellHeight;
		mSignInList = signInList;
		mJoinMonth = joinMonth;
		mJoinDay = joinDay;
		mBirthMonth = birthMonth;
		mBirthDay = birthDay;
		mIsAnniversary = isAnniversary;
		mTip = tip;
		mSpecialDays = specialDays;
		mSignDate = signDate;
	}

	public void init() {
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH) + 1;
		String signInList = mSignInList;
		// A missing or wrong-length list is replaced by one built from the last sign date, if
		// there is one. Otherwise it is passed on as given.
		if ((signInList == null || signInList.length() != 31) && mSignDate != null) {
			signInList = signListOf(mSignDate, year, month);
		}

		LinearLayout content = new LinearLayout(mActivity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(mActivity);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(0xFF5E5043);
		title.setText(String.format(Locale.getDefault(), "%d-%02d", year, month));
		content.addView(title);
		content.addView(createWeekTitle(mActivity, mCellWidth));
		List<DateWidgetDayCell> cells = new ArrayList<DateWidgetDayCell>();
		content.addView(createGrid(mActivity, mCellWidth, mCellHeight, cells));
		// The popup always shows the current month, with today marked by fillMonth.
		fillMonth(cells, year, month, signInList, mJoinMonth, mJoinDay, mBirthMonth, mBirthDay,
				mIsAnniversary, mSpecialDays);
		if (mTip != null && mTip.length() > 0) {
			TextView tip = new TextView(mActivity);
			tip.setText(mTip);
			content.addView(tip);
		}

		// The final true makes the popup focusable. Outside touches close it.
		mPopupWindow = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setAnimationStyle(R.style.PopSlideAnimation);
	}

	public void showPopWindow() {
		// init must have run first, because it creates mPopupWindow.
		mPopupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
	}

	/** A 31-day sign-in list with only the day of date (yyyy-MM-dd) signed, if it is in the month. */
	static String signListOf(String date, int year, int month) {
		char[] days = new char[31];
		// Every day starts unsigned.
		java.util.Arrays.fill(days, '0');
		String[] parts = date.split("-");
		try {
			// Both year and month must match, so a sign date from another month marks nothing.
			if (parts.length == 3 && Integer.parseInt(parts[0]) == year
					&& Integer.parseInt(parts[1]) == month) {
				// Day d sets index d - 1, so day 5 sets the fifth character. A day outside 1..31
				// throws and is caught below, which leaves all zeros.
				days[Integer.parseInt(parts[2]) - 1] = '1';
			}
		} catch (RuntimeException e) {
			// not a date: nothing is marked
		}
		return new String(days);
	}

	/** The row of weekday names, Sunday first. */
	public static LinearLayout createWeekTitle(Context context, int cellWidth) {
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < 7; i++) {
			TextView name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			name.setTextColor(0xFF5E5043);
			// Columns start on Sunday, the same day fillMonth starts each grid on.
			name.setText(DayStyle.getWeekDayName(DayStyle.getWeekDay(i, Calendar.SUNDAY), false));
			row.addView(name, new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return row;
	}

	/** Six weeks of day cells; the cells are added to cells in reading order. */
	public static LinearLayout createGrid(Context context, int cellWidth, int cellHeight,
			List<DateWidgetDayCell> cells) {
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		for (int r = 0; r < ROWS; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 7; c++) {
				DateWidgetDayCell cell = new DateWidgetDayCell(context, cellWidth, cellHeight);
				// Cells are appended to the list, not replaced in it. The list passed in must
				// start empty for it to hold exactly these 42 cells.
				cells.add(cell);
				row.addView(cell);
			}
			grid.addView(row);
		}
		return grid;
	}

	/**
	 * Shows month (1-12) of year in the cells, starting with the Sunday on or before its first
	 * day. Months are 1-based throughout, like the "M-D" special days.
	 */
	public static void fillMonth(List<DateWidgetDayCell> cells, int year, int month,
			String signInList, int joinMonth, int joinDay, int birthMonth, int birthDay,
			boolean isAnniversary, String[] specialDays) {
		Calendar today = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		// clear() drops the time of day, so set() gives the start of the 1st.
		day.clear();
		day.set(year, month - 1, 1);
		// Moves back to the preceding Sunday. DAY_OF_WEEK runs from 1 (Sunday) to 7, so a month
		// starting on Wednesday (4) moves back 3 days, and one starting on Sunday does not move.
		day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		// Advances one day per cell, so the last cells show the first days of the next month.
		for (DateWidgetDayCell cell : cells) {
			int y = day.get(Calendar.YEAR);
			int m = day.get(Calendar.MONTH) + 1;
			int d = day.get(Calendar.DAY_OF_MONTH);
			int weekDay = day.get(Calendar.DAY_OF_WEEK);
			boolean isToday = y == today.get(Calendar.YEAR)
					&& m == today.get(Calendar.MONTH) + 1 && d == today.get(Calendar.DAY_OF_MONTH);
			boolean holiday = weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
			// A null sign list is passed as empty text, the same as the blank grid
			// DateWidgetActivity draws first.
			cell.setData(y, m, d, isToday, holiday, month, false, signInList == null ? "" : signInList,
					month, joinMonth, joinDay, birthMonth, birthDay, isAnniversary, specialDays);
			// Makes each cell redraw with its new data.
			cell.invalidate();
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
