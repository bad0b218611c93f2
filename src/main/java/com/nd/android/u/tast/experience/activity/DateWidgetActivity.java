/*
 * Builds a monthly sign-in calendar with the list of other ways to earn experience below it.
 * onCreate sizes a 6x7 grid of day cells once. showMonth then redraws those same cells for any
 * month and starts SignListTask to mark signed days, while TodayStatusTask and SignInTask drive
 * the sign-in button through setSigned. Each network call runs in its own AsyncTask and touches
 * views only in onPostExecute. The static helpers initMoreExperience and
 * setListViewHeightBasedOnChildren work on whatever activity and list they are given.
 */
package com.nd.android.u.tast.experience.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.http.HttpException;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.TaskGlobalVariable;
import com.nd.android.u.tast.com.AjaxCom;
import com.nd.android.u.tast.experience.adapter.MoreExperienceAdapter;
import com.nd.android.u.tast.experience.calendar.DateWidgetDayCell;
import com.nd.android.u.tast.experience.calendar.SaveDate;
import com.nd.android.u.tast.experience.calendar.SignInPopWindow;
import com.nd.android.u.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到日历: the month's signed days, today's sign-in, and the list of the other ways to earn
 * experience. Signing in returns result code 2 to the caller.
 */
public class DateWidgetActivity extends Activity {
	/**
	 * Sent back whenever the sign-in request returns any JSON, including the already-signed 403
	 * answer.
	 */
	public static final int RESULT_SIGNED = 2;

	/** The order of the statuses is the order of the list. */
	public enum MORE_EXP_STATUS {
		/**
		 * parseItems maps server status 1 to FINISH, 2 to FAIL and any other value to NORMAL.
		 */
		NORMAL, FINISH, FAIL
	}

	/**
	 * One row of the more-experience list, filled by parseItems. Fields missing from the JSON stay
	 * as empty strings or 0, because optString and optInt default to those.
	 */
	public static class MoreExperienceItem {
		private String mItemname;
		private String mCondition;
		private int mExp;
		private int mMoney;
		private int mFlower;
		private MORE_EXP_STATUS mStatus = MORE_EXP_STATUS.NORMAL;
		private String mItemCode;
		private String mUrl;

		public String getmItemname() {
			return mItemname;
		}

		public void setmItemname(String itemname) {
			mItemname = itemname;
		}

		public String getmCondition() {
			return mCondition;
		}

		public void setmCondition(String condition) {
			mCondition = condition;
		}

		public int getmExp() {
			return mExp;
		}

		public void setmExp(int exp) {
			mExp = exp;
		}

		public int getmMoney() {
			return mMoney;
		}

		public void setmMoney(int money) {
			mMoney = money;
		}

		public int getmFlower() {
			return mFlower;
		}

		public void setmFlower(int flower) {
			mFlower = flower;
		}

		public MORE_EXP_STATUS getmStatus() {
			return mStatus;
		}

		public void setmStatus(MORE_EXP_STATUS status) {
			mStatus = status;
		}

		public String getmItemCode() {
			return mItemCode;
		}

		public void setmItemCode(String itemCode) {
			mItemCode = itemCode;
		}

		public String getmUrl() {
			return mUrl;
		}

		public void setmUrl(String url) {
			mUrl = url;
		}
	}

	/**
	 * The 42 cells of the six-week grid in reading order. createGrid fills this once, and every
	 * month shown reuses the same cells.
	 */
	private final List<DateWidgetDayCell> mCells = new ArrayList<DateWidgetDayCell>();
	private int mYear;
	/**
	 * 1-based month (1..12), unlike Calendar.MONTH. showMonth keeps it in range by carrying into
	 * mYear.
	 */
	private int mMonth;
	/**
	 * Loaded once from resources and passed unchanged to every fillMonth call.
	 */
	private String[] mSpecialDays;
	private TextView mTvMonth;
	private TextView mTip;
	private Button mBtnSignIn;
	private ListView mListView;
	private ProgressBar mProgressBar;
	private MoreExperienceAdapter mAdapter;

	/**
	 * Receives the codes that initMoreExperience sends. 0 hides the tip, 1 shows the no-data text,
	 * and any other code (-1 on failure) shows the error text. The spinner is hidden in every
	 * case.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mProgressBar.setVisibility(View.GONE);
			if (msg.what == 0) {
				mTip.setVisibility(View.GONE);
			} else {
				mTip.setVisibility(View.VISIBLE);
				mTip.setText(msg.what == 1 ? R.string.score_more_exp_no_data : R.string.common_get_data_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_widget);
		((TextView) findViewById(R.id.title)).setText(R.string.task_sign_in_calendar);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSpecialDays = getResources().getStringArray(R.array.special_day_list);
		int margin = (int) getResources().getDimension(R.dimen.pop_margin);
		// Seven equal columns fill the screen width minus both margins. For example, a 720 px
		// screen with a 20 px margin gives (720 - 40) / 7 = 97 px cells, which are 97 * 2 / 3 = 64
		// px tall.
		int cellWidth = (getResources().getDisplayMetrics().widthPixels - margin * 2) / 7;
		int cellHeight = cellWidth * 2 / 3;
		LinearLayout calendar = (LinearLayout) findViewById(R.id.llCalendar);
		calendar.addView(SignInPopWindow.createWeekTitle(this, cellWidth));
		// createGrid fills mCells here, so this must run before the first showMonth.
		calendar.addView(SignInPopWindow.createGrid(this, cellWidth, cellHeight, mCells));

		mTvMonth = (TextView) findViewById(R.id.tvMonth);
		mTip = (TextView) findViewById(R.id.tip);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mBtnSignIn = (Button) findViewById(R.id.btnSignIn);
		mBtnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SignInTask().execute();
			}
		});
		findViewById(R.id.btnPrevMonth).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(-1);
			}
		});
		findViewById(R.id.btnNextMonth).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(1);
			}
		});

		mListView = (ListView) findViewById(R.id.lv);
		mAdapter = new MoreExperienceAdapter(this, findViewById(R.id.root), mListView, new SaveDate().getDate(this));
		mListView.setAdapter(mAdapter);

		Calendar today = Calendar.getInstance();
		mYear = today.get(Calendar.YEAR);
		// Adding 1 turns Calendar's 0-based month into the 1-based value used everywhere else
		// here.
		mMonth = today.get(Calendar.MONTH) + 1;
		// A delta of 0 draws the current month without moving and also fetches its sign list.
		showMonth(0);
		new TodayStatusTask().execute();
		// No loading view is passed; mHandler hides this screen's own spinner instead.
		initMoreExperience(this, mListView, mAdapter, null, mHandler);
	}

	/** Moves the shown month by delta months and loads its sign-in days. */
	private void showMonth(int delta) {
		// Only one carry is done, so delta must stay within -11..11; the callers pass only -1, 0
		// and 1. Stepping back from month 1 gives month 12 of the previous year.
		mMonth += delta;
		if (mMonth < 1) {
			mMonth = 12;
			mYear--;
		} else if (mMonth > 12) {
			mMonth = 1;
			mYear++;
		}
		mTvMonth.setText(String.format(Locale.getDefault(), "%d-%02d", mYear, mMonth));
		// Draws the month at once with no signed days. The real marks arrive when SignListTask
		// finishes.
		SignInPopWindow.fillMonth(mCells, mYear, mMonth, "", 0, 0, 0, 0, false, mSpecialDays);
		new SignListTask(mYear, mMonth).execute();
	}

	/** Reads the month's sign-in days: {"signlist": one "0" or "1" per day, 31 in all}. */
	private class SignListTask extends AsyncTask<Void, Void, String> {
		/**
		 * The month this task was started for. onPostExecute compares it with the month shown by
		 * then.
		 */
		private final int year;
		private final int month;

		SignListTask(int year, int month) {
			this.year = year;
			this.month = month;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				JSONObject json = new AjaxCom().getSignlist(year, month);
				// A missing key gives null, and the blank grid stays as it is.
				return json == null ? null : json.optString("signlist", null);
			} catch (HttpException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String signList) {
			// Drops answers that arrive after the user has moved on. For example, a request for
			// March that finishes while April is shown is ignored.
			if (signList != null && year == mYear && month == mMonth) {
				SignInPopWindow.fillMonth(mCells, year, month, signList, 0, 0, 0, 0, false, mSpecialDays);
			}
		}
	}

	/** Whether today is signed: {"status":0} not yet, {"status":1} signed. */
	private class TodayStatusTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				JSONObject json = new AjaxCom().getTodayStatus();
				// -1 means unknown: either the request failed or the status field was missing.
				return json == null ? -1 : json.optInt("status", -1);
			} catch (HttpException e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer status) {
			// Any value except 1, including the failure value -1, leaves the button enabled.
			setSigned(status == 1);
		}
	}

	/**
	 * Disables the button once today is signed, so this screen cannot send a second sign-in.
	 */
	private void setSigned(boolean signed) {
		mBtnSignIn.setEnabled(!signed);
		mBtnSignIn.setText(signed ? R.string.task_signed_today : R.string.task_sign_in);
	}

	/** Signs in today; a "code" of 403 means today was signed already. */
	private class SignInTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				return new AjaxCom().getscore();
			} catch (HttpException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// Null means the request itself failed, so nothing is saved or changed.
			if (json == null) {
				ToastUtils.display(DateWidgetActivity.this, R.string.task_sign_in_fail);
				return;
			}
			// 403 only skips the success toast; the steps below still run, so the screen and the
			// caller end up signed either way. A missing code reads as 0 and counts as success.
			if (json.optInt("code") != 403) {
				ToastUtils.display(DateWidgetActivity.this, R.string.task_sign_in_success);
			}
			// Stores today in the yyyy-MM-dd form that SignInPopWindow splits on '-' for its last
			// sign-in date.
			new SaveDate().saveDate(DateWidgetActivity.this,
					new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
			setSigned(true);
			setResult(RESULT_SIGNED);
			// today is signed in the kept score, and one's own profile fetches the score again
			// when it shows (设置我的微博刷新标志)
			TaskGlobalVariable.getInstance().mOapScore.setSignstatus(1);
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.bPara = true;
			CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_IXVATRA_SET_SCORE_REFRESH_30100, msg);
			// Redraws the current month and fetches its sign list again, so today's mark appears.
			showMonth(0);
		}
	}

	/**
	 * Sizes a list inside a scrolling page to the sum of its rows, so that all rows show.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Each row is measured no wider than the list, with unbounded height, which gives its
		// natural height.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so every row is measured.
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows. Three 50 px rows with 1 px dividers give 150 + 2 = 152
		// px, and an empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * Loads the ways to earn more experience ({"items":[...]}, only those with "isopen" 1), keeps
	 * the answer as the user's cached list, and shows it. The handler hears -1 on failure, 1 for
	 * an empty list and 0 when there are items; loadingView, if any, is hidden at the end.
	 */
	public static void initMoreExperience(final Activity activity, final ListView listView,
			final MoreExperienceAdapter adapter, final View loadingView, final Handler handler) {
		new AsyncTask<Void, Void, List<MoreExperienceItem>>() {
			@Override
			protected List<MoreExperienceItem> doInBackground(Void... params) {
				try {
					JSONObject json = new AjaxCom().getGetItemList();
					// An answer without "items" counts as a failure (-1), not as an empty list.
					if (json == null || !json.has("items")) {
						return null;
					}
					List<MoreExperienceItem> list = parseItems(json);
					// The raw answer is cached per user under "moreexpdata" plus the uid. This
					// happens only after parseItems succeeds, so a malformed answer never replaces
					// the cache.
					SharedPreferenceHelper.getInstance(activity).saveKey(
							"moreexpdata" + ApplicationVariable.INSTANCE.getOapUid(), json.toString());
					return list;
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<MoreExperienceItem> list) {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				// A finishing activity gets no message and no adapter update, though the loading
				// view has already been hidden.
				if (activity.isFinishing()) {
					return;
				}
				if (list == null) {
					handler.sendEmptyMessage(-1);
				} else if (list.isEmpty()) {
					handler.sendEmptyMessage(1);
				} else {
					adapter.setData(list);
					adapter.notifyDataSetChanged();
					// Runs after the data change, so the measurement sees the new rows.
					setListViewHeightBasedOnChildren(listView);
					handler.sendEmptyMessage(0);
				}
			}
		}.execute();
	}

	static List<MoreExperienceItem> parseItems(JSONObject json) throws JSONException {
		List<MoreExperienceItem> list = new ArrayList<MoreExperienceItem>();
		// Throws if "items" is not an array, which makes the whole load count as a failure.
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject itemJson = items.getJSONObject(i);
			// A missing isopen counts as 2, so only items explicitly marked 1 are kept.
			if (itemJson.optInt("isopen", 2) != 1) {
				continue;
			}
			MoreExperienceItem item = new MoreExperienceItem();
			item.setmItemname(itemJson.optString("itemname"));
			item.setmCondition(itemJson.optString("condition"));
			item.setmExp(itemJson.optInt("exp"));
			item.setmMoney(itemJson.optInt("money"));
			item.setmFlower(itemJson.optInt("flower"));
			item.setmItemCode(itemJson.optString("itemcode"));
			item.setmUrl(itemJson.optString("url"));
			int status = itemJson.optInt("status");
			item.setmStatus(status == 1 ? MORE_EXP_STATUS.FINISH
					: status == 2 ? MORE_EXP_STATUS.FAIL : MORE_EXP_STATUS.NORMAL);
			list.add(item);
		}
		return list;
	}

	/** The day cells' base colour. */
	public static int getCalendar_DayBgColor() {
		return 0xFFFFFFFF;
	}
}
