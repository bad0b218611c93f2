/*
 * A LinearLayout that shows a pull-to-refresh ranking list, loaded page by page in the background,
 * with subclasses supplying the rows through two abstract fetch methods. init inflates the layout,
 * wires the listeners and calls startTask. startTask cancels any running GetTopTask and runs a new
 * one. Its getData picks a fetch by mRankType and mCurrentPage, and TopTaskListener then merges
 * mTempListRank into mlistRank on the UI thread. Pull-to-refresh resets mCurrentPage to 0,
 * reaching the last item asks for the next page, and two running flags keep the two kinds of load
 * from overlapping. init must run before any method that touches the views.
 */
package com.nd.android.u.cloud.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.cloud.adapter.TopRankListViewAdapter;
import com.nd.android.u.cloud.bean.RankFilterInfo;
import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.DateTimeHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 排行榜combview
 */
public abstract class TopRankView extends LinearLayout implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener
{

	private Context mContext;

	public static final int FLOWER_RANK = 0; // 鲜花榜
	public static final int SECRETLOVE_RANK = 1; // 暗恋榜
	public static final int SENDFLOWERTOME_RANK = 2; // 送花给我的人

	private RankFilterInfo mFilter = new RankFilterInfo();

	private ProgressBar mPbLoad; // 加载进度

	private TextView mTvTip; // 列表中显示的提示内容

	private PullToRefreshListView mListView;

	private View mFooterView;

	private boolean mIsGetMoreRunning = false;
	private boolean mIsGetNewRunning = false;
	private int mCurrentPage = 0; // 当前页

	private int mRankType = FLOWER_RANK; // 当前Rank类型

	private TopRankListViewAdapter mAdapter;

	private GenericTask mGetTask; // 获取数据线程

	private TopTaskListener mGetTaskListener; // 获取数据监听器

	private int mScreenWidth; // 屏幕分辨率

	private TextView mTvTimeTip; // 时间提示
	private Timer mTimer = null;
	private boolean mIsHideActionRunning = false;

	public final int MSG_HIDETIMETIP = 100; // 影藏时间tip
	public static final int MSG_TOTALCOUNT = 200; // 刷新鲜花总数

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so the Timer
	 * thread's MSG_HIDETIMETIP ends up calling hideTimeTip on that thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_HIDETIMETIP: // 收起时间提示
					hideTimeTip();
					break;
			}
		}
	};

	private Handler mParentHandler; // 传递消息Handler

	private TranslateAnimation mShowTimeTipAni;
	private TranslateAnimation mHideTimeTipAni;
	
	private ArrayList<RankInfo> mlistRank = new ArrayList<RankInfo>();
	
	private long mUid = 0; // 被查看的用户id

	public TopRankView(Context context)
	{
		super(context);
		mContext = context;
	}

	public void setUid(long uid)
	{
		mUid = uid;
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param rankType
	 * @param screenWidth
	 */
	public TopRankView(Context context, int rankType, int screenWidth)
	{
		super(context);
		mContext = context;
		mRankType = rankType;
		mScreenWidth = screenWidth;

	}

	public void init()
	{
		LayoutInflater.from(mContext).inflate(R.layout.top_rank_view, this, true);

		mPbLoad = (ProgressBar) findViewById(R.id.pbload);
		mTvTip = (TextView) findViewById(R.id.tvtip);
		mListView = (PullToRefreshListView) findViewById(R.id.rlvlist);
		mFooterView = LayoutInflater.from(mContext).inflate(R.layout.list_view_footer,
				null);
		// The footer is added before setAdapter because older Android versions require footers to
		// be added before the adapter is set; passing false makes the "loading" row unselectable.
		mListView.getRefreshableView().addFooterView(mFooterView, null, false);

		mAdapter = new TopRankListViewAdapter(mContext, mRankType, mScreenWidth);
		mListView.setAdapter(mAdapter);

		mTvTimeTip = (TextView) findViewById(R.id.tvtimetip);

		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
		// PauseOnScrollListener pauses image loading only while flinging, then forwards events to
		// the inner listener.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true, new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any state other than 0 (idle) means the user started scrolling, so the week
				// banner is slid away.
				if (scrollState != 0)
				{
					hideTimeTip();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{

			}
		}));

		// The first load runs with mCurrentPage still 0, so it fills the list rather than
		// appending.
		startTask();
	}

	/**
	 * 停止线程
	 */
	public void stopTask()
	{
		// 停止请求线程
		if ((mGetTask != null) && (mGetTask.getStatus() == AsyncTask.Status.RUNNING))
		{
			mGetTask.cancel(true);
		}
	}

	/**
	 * 开始线程
	 */
	public void startTask()
	{
		// The old task is cancelled first, so its result does not land after a newer request, for
		// example a refresh that follows a filter change.
		stopTask();
		mGetTask = new GetTopTask();
		mGetTaskListener = new TopTaskListener();
		mGetTask.setListener(mGetTaskListener);
		mGetTask.execute(new TaskParams());
	}

	// 摧毁页面
	public void onDestroy()
	{
		stopTask();
		StopTimer();
		mlistRank.clear();
	}

	private class GetTopTask extends GenericTask
	{
		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			return getData();
		}
	}

	private class TopTaskListener extends TaskAdapter
	{
		@Override
		public void onPreExecute(GenericTask task)
		{
			// The page number decides which kind of load is running; onLastItemVisible and
			// onRefresh read these flags to reject overlapping requests.
			if (mCurrentPage == 0) // 刷新
			{
				mIsGetNewRunning = true;
			} else
			{
				mIsGetMoreRunning = true;
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			mIsGetMoreRunning = false;
			mIsGetNewRunning = false;
			// Each branch ends the indicator its own load started: the pull header for page 0, the
			// footer for later pages.
			if (mCurrentPage == 0)
			{
				mListView.onRefreshComplete();
			} else
			{
				mFooterView.setVisibility(View.GONE);
			}

			if (result == TaskResult.OK)
			{
				if (mTempListRank != null)
				{
					// On page 0 the fetched rows replace the old list. The parent also receives
					// mTotalFlower as arg1, which getData only sets for SENDFLOWERTOME_RANK and
					// otherwise keeps its earlier value.
					if (mCurrentPage == 0)
					{
						mlistRank.clear();

						// 发送送花给我的人总个数
						if (mParentHandler != null)
						{
							Message msg = mParentHandler.obtainMessage();
							msg.what = MSG_TOTALCOUNT;
							msg.arg1 = mTotalFlower;
							mParentHandler.sendMessage(msg);
						}
					}
					if (mTempListRank.size() > 0)
					{
						mlistRank.addAll(mTempListRank);
						mAdapter.setRankInfos(mlistRank);
						mAdapter.notifyDataSetChanged();
					}

				}
				showData();
				// The page only advances on success, so after a failure the next scroll to the end
				// asks for the same page again.
				mCurrentPage++;
			} else
			// 获取失败
			{
				// A failed first page replaces the list with an error text, while a failed later
				// page keeps the rows already shown and only toasts.
				if (mCurrentPage == 0)
				{
					mListView.setVisibility(View.GONE);
					mTvTip.setVisibility(View.VISIBLE);
					mPbLoad.setVisibility(View.GONE);
					mTvTip.setText(mContext.getString(R.string.get_fail));
				} else
				{
					Toast.makeText(mContext, mContext.getString(R.string.get_fail),
							Toast.LENGTH_LONG).show();
				}
			}
			super.onPostExecute(task, result);
		}
	}

	public ArrayList<RankInfo> mTempListRank; // 临时获取的列表

	public int mTotalFlower; // 赠送鲜花总数

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	private TaskResult getData()
	{
		// Any exception from the subclass fetch leaves the result FAILED; it runs on the task's
		// background thread.
		TaskResult ret = TaskResult.FAILED;
		int rankMin = 1;
		int start = 0;
		
		// For later pages the fetch continues after what is loaded: with 30 rows whose last
		// ranking is 30, rankMin becomes 31 and start becomes 30.
		if (mCurrentPage != 0)
		{
			int mListSize = mlistRank.size();
			if (mListSize == 0)
			{
				rankMin = 1;
			}
			else
			{
				rankMin = mlistRank.get(mListSize-1).ranking+1;
			}
			start = mListSize;
		} 

		try
		{
			switch (mRankType)
			{
				case FLOWER_RANK:
				case SECRETLOVE_RANK:
					// Ranking pages are asked for 30 rows at a time, starting at rankMin.
					mTempListRank = getRankList(mFilter.getTimeSelect(), mFilter
							.getDepartid(), mFilter.getGenderSelect(), 30,
							rankMin, 0);
					break;

				case SENDFLOWERTOME_RANK:
					// A fresh list is passed in, to be filled by the subclass; the returned int is
					// kept as the total flower count.
					mTempListRank = new ArrayList<RankInfo>();
					mTotalFlower = getSendFlowerToMeList(mUid, 0, start, mTempListRank, "1");
					break;
			}
			ret = TaskResult.OK;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 显示获取的数据
	 */
	public void showData()
	{
		if (mlistRank.size() == 0)
		{
			mListView.setVisibility(View.GONE);
			mTvTip.setVisibility(View.VISIBLE);
			mPbLoad.setVisibility(View.GONE);
			mTvTip.setText(mContext.getString(R.string.no_data_now));
		} else
		{
			mListView.setVisibility(View.VISIBLE);
			mTvTip.setVisibility(View.GONE);
			mPbLoad.setVisibility(View.GONE);

			// On a first page the adapter is set on the list again, which shows the list from the
			// top after a refresh or filter change.
			if (mCurrentPage == 0)
			{

				mAdapter.setRankInfos(mlistRank);
				mListView.setAdapter(mAdapter);

				// A time selection of 1 shows the week-leaderboard banner with the last-week date.
				if (mFilter.getTimeSelect() == 1)
				{
					showTimeTip();
				}
			}
		}

	}

	/**
	 * 显示时间tip
	 */
	public void showTimeTip()
	{
		if (mShowTimeTipAni == null)
		{
			// Slides the banner down from 100 px above into place over one second; fillAfter keeps
			// it at the end position.
			mShowTimeTipAni = new TranslateAnimation(0.0f, 0.0f, -100.0f, 0.0f);
			mShowTimeTipAni.setDuration(1000);
			mShowTimeTipAni.setFillAfter(true);
			mShowTimeTipAni.setAnimationListener(mShowAniListener);

		}
		mTvTimeTip.setText(mContext.getString(R.string.week_leaderboard)
				+ DateTimeHelper.getLastWeekStr());
		mTvTimeTip.startAnimation(mShowTimeTipAni);

	}

	/**
	 * 隐藏时间tip
	 */
	public void hideTimeTip()
	{
		// The flag stops a second hide from restarting an animation already under way, since both
		// scrolling and the repeating timer call this; a banner that is already GONE is left
		// alone.
		if (mIsHideActionRunning == false && mTvTimeTip.getVisibility() != View.GONE)
		{
			mIsHideActionRunning = true;
			// The timer is stopped first so it sends no more hide messages.
			StopTimer();

			if (mHideTimeTipAni == null)
			{
				mHideTimeTipAni = new TranslateAnimation(0.0f, 0.0f, 0.0f, -100.0f);
				mHideTimeTipAni.setDuration(1000);
				mHideTimeTipAni.setFillAfter(true);
				mHideTimeTipAni.setAnimationListener(mHideAniListener);
			}

			mTvTimeTip.startAnimation(mHideTimeTipAni);
		}
	}

	/**
	 * 设置过滤参数，并刷新
	 * 
	 * @param filter
	 */
	public void setFilter(RankFilterInfo filter)
	{
		// The given filter object itself is kept, so later setTimeSelect or setGender calls change
		// it. The progress bar shows until the reload, restarted from page 0, finishes.
		mFilter = filter;
		mListView.setVisibility(View.GONE);
		mTvTip.setVisibility(View.GONE);
		mPbLoad.setVisibility(View.VISIBLE);
		mCurrentPage = 0;
		startTask();
	}

	/**
	 * @return the filter
	 */
	public RankFilterInfo getFilter()
	{
		return mFilter;
	}

	public void onLastItemVisible()
	{
		// While a refresh is running, a load-more would mix two pages into the list, so the user
		// is told to wait.
		if (mIsGetNewRunning)
		{
			Toast.makeText(mContext, mContext.getString(R.string.refreshing_please_wait),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (mIsGetMoreRunning == false)
		{
			mFooterView.setVisibility(View.VISIBLE);
			startTask();
		}
	}

	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// The pull gesture has already shown the refresh header, so it is closed at once while a
		// load-more runs.
		if (mIsGetMoreRunning)
		{
			mListView.onRefreshComplete();
			Toast.makeText(mContext, mContext.getString(R.string.gettingmore_please_wait),
					Toast.LENGTH_LONG).show();
		} else if (!mIsGetNewRunning)
		{
			mCurrentPage = 0;
			startTask();
		}
	}

	/**
	 * 释放计时
	 */
	private void StopTimer()
	{
		if (mTimer != null)
		{
			// A cancelled Timer cannot be scheduled again, which is why StartTimer always creates
			// a new one.
			mTimer.purge();
			mTimer.cancel();
		}
	}

	/**
	 * 开始计时
	 */
	private void StartTimer()
	{
		StopTimer();
		mTimer = new Timer();
		// The first run fires 2000 ms after the show animation ends and then repeats every 1 ms
		// until hideTimeTip calls StopTimer.
		mTimer.schedule(new TimerTask()
		{

			public void run()
			{
				mHandler.sendEmptyMessage(MSG_HIDETIMETIP);
			}

		}, 2000, 1);
	}

	/**
	 * 设置周榜 总榜
	 * 
	 * @param timeSelect
	 */
	public void setTimeSelect(int timeSelect)
	{
		mFilter.setTimeSelect(timeSelect);
	}

	/**
	 * 设置性别
	 */
	public void setGender(int genderSelect)
	{
		mFilter.setGenderSelect(genderSelect);
	}

	/**
	 * 根据选择的类型获取榜单列表
	 * 
	 * @param selectTime
	 *            周榜/总榜
	 * @param selectDeparId
	 *            部门ID
	 * @param selectGender
	 *            性别
	 * @param pageCount
	 *            每页条数
	 * @param pagecurr
	 *            起始排名
	 * @param type
	 *            更早按时间排序
	 * @return
	 */
	protected abstract ArrayList<RankInfo> getRankList(int selectTime,
			long selectDeparId, int selectGender, int pageCount, int pagecurr, int type);

	/**
	 * 获取送花给我的人列表
	 * 
	 * @param uid
	 * @param type
	 * @param start
	 *            开始排位
	 * @param mTempListRank
	 * @param fromType
	 * @return
	 */
	protected abstract int getSendFlowerToMeList(long uid, int type, int start,
			ArrayList<RankInfo> mTempListRank, String fromType);

	/**
	 * 刷新界面
	 */
	public void refresh()
	{
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置传递消息Handler
	 * 
	 * @param parHandler
	 */
	public void setParentHanlder(Handler parHandler)
	{
		mParentHandler = parHandler;
	}

	/** 显示时间标题动画监听 */
	private Animation.AnimationListener mShowAniListener = new Animation.AnimationListener()
	{

		public void onAnimationStart(Animation animation)
		{
			// The banner becomes visible only when the slide starts, so it never flashes in place
			// before animating.
			mTvTimeTip.setVisibility(View.VISIBLE);
		}

		public void onAnimationRepeat(Animation animation)
		{

		}

		public void onAnimationEnd(Animation animation)
		{
			// The hide countdown starts only after the slide-in has finished.
			StartTimer();
		}
	};

	/** 隐藏时间标题动画监听 */
	private Animation.AnimationListener mHideAniListener = new Animation.AnimationListener()
	{

		public void onAnimationStart(Animation animation)
		{

		}

		public void onAnimationRepeat(Animation animation)
		{

		}

		public void onAnimationEnd(Animation animation)
		{
			// Clearing the flag allows the next hide once the banner is GONE again.
			mIsHideActionRunning = false;
			mTvTimeTip.setVisibility(View.GONE);
		}
	};

	
	public boolean isInit()
	{
		// mlistRank is created with the object and onDestroy only clears it, so this stays true.
		return mlistRank != null;
	}
}
