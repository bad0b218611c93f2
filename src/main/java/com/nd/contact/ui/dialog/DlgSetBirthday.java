/*
 * Lets the user pick a birthday on three wheels for year, month and day, then hands the committed
 * date to a listener. The constructor parses an optional date string into m_dateBirth. onCreate
 * binds the buttons and wheels, and initData seeds m_curDateInfo from that date before building
 * the wheels. When a scroll finishes, the wheel's value is written into m_curDateInfo and the day
 * wheel is rebuilt for the current month. m_iYear, m_iMonth and m_iDay hold the last committed
 * date, which Reset returns to and Set reports.
 */
package com.nd.contact.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.nd.android.u.wheel.DateInfo;
import com.nd.android.u.wheel.NumericWheelAdapter;
import com.nd.android.u.wheel.OnWheelScrollListener;
import com.nd.android.u.wheel.WheelView;
import com.nd.weibo.R;

import java.util.Date;
import java.util.regex.Pattern;

/** 设置生日的对话框*/
public class DlgSetBirthday extends Dialog implements OnWheelScrollListener {
	private Button m_btnCancel;
	private Button m_btnReset;
	private Button m_btnSet;
	/**
	 * Working date that follows the wheels as they stop; it is copied into m_iYear, m_iMonth and
	 * m_iDay only by setDate.
	 */
	private DateInfo m_curDateInfo;
	/** 用于初始化选择器 */
	private Date m_dateBirth;
	private static final int m_ciDefaultYear = 1990, m_ciDefaultMonth = 1,
			m_ciDefaultDay = 1;
	/**
	 * Last committed date; it starts at 1990-01-01 and is replaced by setDate during initData.
	 */
	private int m_iYear = m_ciDefaultYear, m_iMonth = m_ciDefaultMonth,
			m_iDay = m_ciDefaultDay;

	/**上下文,用于获取资源**/
	private Context mContext;

	public interface OnDlgBirthDismissListener {
		/**
		 * 返回选择的日期
		 * 
		 * @param iYear
		 * @param iMonth
		 * @param iDay
		 */
		public abstract void GetDate(int iYear, int iMonth, int iDay);
	}

	private OnDlgBirthDismissListener m_DismissListener;

	public DlgSetBirthday(final Context context, String strDate,
			int Resid) {
		super(context, Resid);
		mContext = context;
		getDateByString(strDate);
	}

	public void setOnAfterDismissListener(
			OnDlgBirthDismissListener dismissListener) {
		m_DismissListener = dismissListener;
	}

	/**
	 * 根据字符串获得Date
	 * 
	 * @param strDate
	 *            字符串日期
	 */
	private void getDateByString(String strDate) {
		// Null or empty input leaves m_dateBirth null, so initData uses DateInfo(true) instead.
		if (strDate == null || strDate.length() == 0)
			return;
		Pattern pattern = Pattern.compile("//^[\\d]{4}[-\\ ][\\d]{1,2}[-\\ ][\\d]{1,2}$//");
		// Only a string the pattern does not match is parsed: dashes become slashes for the
		// Date(String) constructor, and a parse failure leaves m_dateBirth null.
		if (!pattern.matcher(strDate).matches()) {
			try {
				m_dateBirth = new Date(strDate.replace("-", "/"));
			} catch (Exception e) {
				m_dateBirth = null;
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.birthday_set);

		m_btnCancel = (Button) findViewById(R.id.button_cancel);
		m_btnReset = (Button) findViewById(R.id.button_reset);
		m_btnSet = (Button) findViewById(R.id.button_set);

		wheelYear = (WheelView) findViewById(R.id.wheel_year);
		wheelMonth = (WheelView) findViewById(R.id.wheel_month);
		wheelDay = (WheelView) findViewById(R.id.wheel_day);

		// 注册按钮点击监听器
		m_btnCancel.setOnClickListener(clickListener);
		m_btnReset.setOnClickListener(clickListener);
		m_btnSet.setOnClickListener(clickListener);

		initData();
	}

	/**
	 * 初始化成员数据以表示出初始状态
	 */
	private void initData() {
		if (m_dateBirth != null) {// 存在初始出生日期
			m_curDateInfo = new DateInfo(false);
			// Date.getYear counts from 1900 and getMonth from 0, so a stored 1985-03-07 gives year
			// 1985, month 3 and day 7.
			m_curDateInfo.year = m_dateBirth.getYear() + 1900;
			m_curDateInfo.month = m_dateBirth.getMonth() + 1;
			m_curDateInfo.day = m_dateBirth.getDate();
		} else {
			m_curDateInfo = new DateInfo(true);
		}

		// setDate runs first so that initDefault positions the wheels from the seeded date rather
		// than the 1990 default.
		setDate();
		initYear();
		initMonth();
		initDay();
		initDefault();
	}

	/**
	 * 初始化选择器
	 */
	private void initDefault() {
		if (wheelYear != null) {
			// Year items start at 1900, so year 1990 is item 90; months and days are 1-based, so
			// month 3 is item 2.
			wheelYear.setCurrentItem(m_iYear - 1900, false);
		}
		if (wheelMonth != null) {
			wheelMonth.setCurrentItem(m_iMonth - 1, false);
		}
		if (wheelDay != null) {
			// Rebuilds the day wheel for the current year and month before selecting the day, so
			// the day count is right whenever the wheels are repositioned.
			initDay();
			wheelDay.setCurrentItem(m_iDay - 1, false);
		}
	}

	/**
	 * 做点击事件监听的回调函数
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.button_cancel) {
				dismiss();
			} else if (id == R.id.button_reset) {
				// Throws away scrolled but uncommitted values by copying the committed date back
				// before repositioning the wheels.
				m_curDateInfo.year = m_iYear;
				m_curDateInfo.month = m_iMonth;
				m_curDateInfo.day = m_iDay;
				initDefault();
			} else if (id == R.id.button_set) {
				// Commits whatever the wheels last settled on, then reports it.
				setDate();
				if (m_DismissListener != null) {// 实现自定义接口
					m_DismissListener.GetDate(m_iYear, m_iMonth, m_iDay);
				}
				dismiss();
			}
		}
	};

	/**
	 * 初始化月选择器
	 */
	private void initMonth() {
		initWheel(wheelMonth, 1, 12, true);
	}

	/**
	 * 初始化年选择器
	 */
	private void initYear() {
		initWheel(wheelYear, 1900, 2049, false);
	}

	/**
	 * 初始化日选择器
	 */
	private void initDay() {
		// Rebuilding with the right length keeps the day in range: moving from January to February
		// 2023 drops the wheel to 28 items, and a current item of 30 (day 31) is clamped to 27.
		int dayCount = getMonthData(m_curDateInfo.year, m_curDateInfo.month);
		initWheel(wheelDay, 1, dayCount, true);

		if (wheelDay.getCurrentItem() > dayCount - 1) {
			wheelDay.setCurrentItem(dayCount - 1, true);
		}
	}

	/**
	 * 根据年与月的状态得到天数
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @return 返回该月天数
	 */
	private int getMonthData(int year, int month) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			return 31;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			// Gregorian leap rule: 2000 and 2024 give 29, while 1900 and 2023 give 28.
			return ((year % 4) == 0 && (year % 100) != 0) || (year % 400) == 0 ? 29
					: 28;
		}
	}

	private WheelView wheelYear;
	private WheelView wheelMonth;
	private WheelView wheelDay;

	/**
	 * 初始化选择器
	 * @param wheelView 选择器
	 * @param iStart 开始值
	 * @param iEnd 结束值
	 * @param bCyclic 是否循环滚动
	 * @return 返回初始化完成的Adapter
	 */
	private NumericWheelAdapter initWheel(WheelView wheelView, int iStart,
			int iEnd, boolean bCyclic) {
		// Each call makes a fresh adapter, shows values two digits wide (for example "05"), and
		// registers this dialog as a scrolling listener of the wheel.
		NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(mContext,
				iStart, iEnd, "%02d");

		wheelAdapter.setTextColor(Color.BLACK);
		wheelView.setViewAdapter(wheelAdapter);
		wheelView.setCyclic(bCyclic);
		wheelView.setVisibleItems(3);
		wheelView.addScrollingListener(this);

		return wheelAdapter;
	}

	/**
	 * 设置日期
	 */
	public void setDate() {
		m_iYear = m_curDateInfo.year;
		m_iMonth = m_curDateInfo.month;
		m_iDay = m_curDateInfo.day;
	}

	/**
	 * 选择器滚动开始
	 */
	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	/**
	 * 选择器滚动结束
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		// State changes only when a scroll finishes; a year or month change reruns initDay so that
		// February and 30-day months trim the day wheel.
		int id = wheel.getId();
		if (id == R.id.wheel_year) {
			m_curDateInfo.year = wheel.getCurrentItem() + 1900;
			initDay();
		} else if (id == R.id.wheel_month) {
			m_curDateInfo.month = wheel.getCurrentItem() + 1;
			initDay();
		} else if (id == R.id.wheel_day) {
			m_curDateInfo.day = wheel.getCurrentItem() + 1;
		}
	}
}
