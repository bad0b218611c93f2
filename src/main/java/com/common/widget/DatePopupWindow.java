/*
 * Wraps a layout the caller inflated. The constructor finds the pickers, fixes their ranges, wires
 * the OK button and preselects the current month. Callers may then preset another month and
 * register a listener before showing the popup.
 */
package com.common.widget;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.nd.android.u.allcommon.R;

import java.util.Calendar;

/**
 * A popup to choose a year and a month: the given view holds the pickers datectrl_year and
 * datectrl_month and the button datectrl_ok, which hands the choice (day 1) to the listener and
 * closes the popup.
 */
public class DatePopupWindow extends PopupWindow {
	private static final int MIN_YEAR = 1970;
	private static final int MAX_YEAR = 2100;

	public interface onDateSetListener {
		void onDateSet(int year, int monthOfYear, int dayOfMonth);
	}

	private final NumberPicker mYear;
	private final NumberPicker mMonth;
	private onDateSetListener mListener;

	public DatePopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		// The layout must contain these ids, or the setMinValue calls below throw.
		mYear = (NumberPicker) contentView.findViewById(R.id.datectrl_year);
		mMonth = (NumberPicker) contentView.findViewById(R.id.datectrl_month);
		mYear.setMinValue(MIN_YEAR);
		mYear.setMaxValue(MAX_YEAR);
		mMonth.setMinValue(1);
		mMonth.setMaxValue(12);
		contentView.findViewById(R.id.datectrl_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The month goes out as 1 to 12, not Calendar's 0 to 11, and the day is always
					// 1; with no listener the popup just closes.
					mListener.onDateSet(mYear.getValue(), mMonth.getValue(), 1);
				}
				dismiss();
			}
		});
		SetToday();
	}

	public void setOnDateSetListener(onDateSetListener listener) {
		mListener = listener;
	}

	/** Shows the year and the month (1 to 12). */
	public void SetDateInfo(int year, int month) {
		// The month is 1 to 12, matching the picker range set in the constructor.
		mYear.setValue(year);
		mMonth.setValue(month);
	}

	public void SetToday() {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so March, stored as 2, is shown as 3.
		SetDateInfo(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
	}
}
