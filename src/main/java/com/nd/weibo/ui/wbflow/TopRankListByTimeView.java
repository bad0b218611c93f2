/*
 * A pull-to-refresh ranking list of flower senders or receivers, chosen by the rank type passed at
 * construction, that loads 30 rows per request. initData sets up the listeners and starts the
 * first GetTopTask. Pulling down resets to page 0, and reaching the last item loads the next page.
 * The task fills mTempListRank and mTotalFlower off the UI thread. TopTaskListener then merges
 * them into mListRank, reports the total to the parent handler after a first page, and redraws.
 * Two flags keep a refresh and a load-more from running at the same time.
 */
package com.nd.weibo.ui.wbflow;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

public class TopRankListByTimeView extends RelativeLayout implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	private Context mContext;
	private int mRankType = 0;
	/**
	 * Rank types: 0 lists flowers received by mUid, and 1 lists flowers sent.
	 */
	public static final int SENDFLOWERTOME_RANK = 0;
	public static final int HAVESENDFLOWER_RANK = 1;
	private PullToRefreshListView mLvRankByTimeList;
	private TextView mTvTip;
	private ProgressBar mPbLoad;
	private GenericTask mGetTask;
	private TopTaskListener mGetTaskListener;
	private TopRankListByTimeAdapter mAdapter;
	// 是否正在加载中
	private boolean mIsGetMoreRunning = false, mIsGetNewRunning = false;
	// 第几页 0开始 ,用于表视图更新
	private int mCurrentPage = 0;
	// 显示的列表全部数据
	private ArrayList<RankInfo> mListRank;
	// 临时数据
	public ArrayList<RankInfo> mTempListRank;
	// 发出或者收到花的总数
	public int mTotalFlower;
	/**
	 * Receives the total after each first-page load. It uses what 200 for received,
	 * MSG_HAVESENDFLOWER for sent, and arg1 for the total.
	 */
	private Handler mParentHandler;
	// 加载中视图
	private View footerView;
	/**
	 * Used only for the received ranking. Set it before initData, since initData starts the first
	 * request.
	 */
	private long mUid=0;

	public TopRankListByTimeView(Context context) {
		super(context);
	}

	public TopRankListByTimeView(Context context, int nRankType,
			Handler pHandler) {
		super(context);
		mContext = context;
		mRankType = nRankType;
		mParentHandler = pHandler;
		initView();
	}
	
	public void setUid(long uid){
		mUid = uid;
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(
				R.layout.wbflow_top_rank_by_time_view, this, true);
		mLvRankByTimeList = (PullToRefreshListView) findViewById(R.id.lvRankByTimeList);
		mPbLoad = (ProgressBar) findViewById(R.id.pbLoad);
		mTvTip = (TextView) findViewById(R.id.tvTip);
		// Inflated once and added as a non-selectable footer. It is shown while a next page loads
		// and hidden when loading finishes.
		footerView = LayoutInflater.from(mContext).inflate(R.layout.list_view_footer, null);
		mLvRankByTimeList.getRefreshableView().addFooterView(footerView, null, false);
	}

	public void initData() {
		mAdapter = new TopRankListByTimeAdapter(mContext,mRankType);
		mListRank = new ArrayList<RankInfo>();
		mLvRankByTimeList.setOnRefreshListener(this);
		mLvRankByTimeList.setOnLastItemVisibleListener(this);
		mLvRankByTimeList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true,null));
		mLvRankByTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The null check skips positions that give no RankInfo.
				RankInfo rankInfo = (RankInfo)parent.getAdapter().getItem(position);
				if(null!=rankInfo){
					WeiboActivityUtils.toTweetProfileActivity(mContext, rankInfo.uid);
				}
			}
		});
		// initData must run before any task, because the listener relies on mListRank and
		// mAdapter, which are created here.
		startTask();
	}

	/**
	 * 拉取一页排行数据到 mTempListRank，并补全用户名
	 */
	private TaskResult getData() {
		TaskResult result = TaskResult.FAILED;
		int pos = 0;
		// Later pages start at the current row count; after two pages of 30, pos is 60.
		if (0 != mCurrentPage) {
			pos = (mListRank.size());
		}
		mTempListRank = new ArrayList<RankInfo>();	
		if(SENDFLOWERTOME_RANK==mRankType)//如果是被赠送的花篮
			mTotalFlower = NdWeiboManager.getInstance(mContext).getFlowerInfoRecv(mUid, 0L, pos,30 ,"0",mTempListRank);
		else
			mTotalFlower = NdWeiboManager.getInstance(mContext).getFlowerInfoSend(0L, pos,30 ,"0",mTempListRank);
		// Names are filled in for every row before the UI sees the list. When a lookup returns
		// null, the row uses its uid as text.
		for(RankInfo user:mTempListRank){
			OapUser oapUser = WeiboCallOtherModel.synGetOapUser(user.uid);
			if(null!=oapUser){
				user.userName = oapUser.getUserName();
			}else{
				user.userName = user.uid+"";
			}
		}
		// Returns OK whatever the manager returned. An empty first page therefore shows the
		// no-data tip rather than the failure text.
		return TaskResult.OK;
	}

	public void showData() {
		if (mListRank.size() == 0) {
			mLvRankByTimeList.setVisibility(View.GONE);
			mTvTip.setVisibility(View.VISIBLE);
			mPbLoad.setVisibility(View.GONE);
			mTvTip.setText(mContext.getString(R.string.no_data_now));
		} else {
			mLvRankByTimeList.setVisibility(View.VISIBLE);
			mTvTip.setVisibility(View.GONE);
			mPbLoad.setVisibility(View.GONE);
			// The first page attaches the adapter. Later pages only notify it, so the list is not
			// reset.
			if (mCurrentPage == 0) {
				mAdapter.setData(mListRank);
				mLvRankByTimeList.setAdapter(mAdapter);
			} else {
				mAdapter.setData(mListRank);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void startTask() {
		// Cancels any running request before starting the next, so the newer request takes its
		// place.
		stopTask();
		mGetTask = new GetTopTask();
		mGetTaskListener = new TopTaskListener();
		mGetTask.setListener(mGetTaskListener);
		mGetTask.execute(new TaskParams[] { new TaskParams() });
	}

	public void stopTask() {
		if (null != mGetTask
				&& mGetTask.getStatus() == AsyncTask.Status.RUNNING) {
			mGetTask.cancel(true);
		}
	}

	public void refresh() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Assumes initData ran, since the main list is dereferenced without a check.
	 */
	public void onDestroy() {
		stopTask();
		mListRank.clear();
		if (null != mTempListRank) {
			mTempListRank.clear();
		}
	}

	@Override
	public void onLastItemVisible() {
		// mCurrentPage is left unchanged, so after the first success this fetches the next offset.
		if (mIsGetNewRunning) { // 正在刷新中不能加载更多
			Toast.makeText(mContext, mContext.getString(R.string.refreshing_please_wait),
					Toast.LENGTH_LONG).show();
		} else if (!mIsGetMoreRunning) { // 没有加载更多
			footerView.setVisibility(View.VISIBLE);
			startTask();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mIsGetMoreRunning) { // 正在获取更多中不能刷新
			mLvRankByTimeList.onRefreshComplete();
			Toast.makeText(mContext, mContext.getString(R.string.gettingmore_please_wait),
					Toast.LENGTH_LONG).show();
		} else if (!mIsGetNewRunning) { // 刷新按钮没触发
			// Returns to page 0 so that the request starts at offset 0 and the listener clears the
			// old rows.
			mCurrentPage = 0;
			startTask();
		}
	}

	/**
	 * True once initData has created the list.
	 */
	public boolean isInit() {
		return mListRank != null;
	}

	private class TopTaskListener extends TaskAdapter {

		@Override
		public void onPreExecute(GenericTask task) {
			// The page number at start decides which flag is set; onPostExecute clears both.
			if (mCurrentPage == 0) {
				mIsGetNewRunning = true;
			} else {
				mIsGetMoreRunning = true;
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			mIsGetMoreRunning = false;
			mIsGetNewRunning = false;
			// On success or failure, page 0 ends the pull-to-refresh animation and later pages
			// hide the footer.
			if (mCurrentPage == 0) {
				mLvRankByTimeList.onRefreshComplete();
			} else {
				footerView.setVisibility(View.GONE);
			}
			if (result == TaskResult.OK) {
				if (null != mTempListRank) {
					// Only a first page clears the old rows and reports the total; later pages are
					// appended.
					if (mCurrentPage == 0) {
						mListRank.clear();
						if (null != mParentHandler) {
							Message msg = mParentHandler.obtainMessage();
							if(SENDFLOWERTOME_RANK==mRankType)
								msg.what = 200;
							else
								msg.what = MSG_HAVESENDFLOWER;
							msg.arg1 = mTotalFlower;
							mParentHandler.sendMessage(msg);
						}
					}
					mListRank.addAll(mTempListRank);
				}
				showData();
				// Advanced only on success, so a failed next page is retried at the same offset.
				mCurrentPage++;
			} else {
				// A failed first load replaces the list with an error tip. A failed later page
				// keeps the rows and shows a toast.
				if (mCurrentPage == 0) {
					mLvRankByTimeList.setVisibility(View.GONE);
					mTvTip.setVisibility(View.VISIBLE);
					mPbLoad.setVisibility(View.GONE);
					mTvTip.setText(mContext.getString(R.string.get_fail));
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.get_fail),
							Toast.LENGTH_LONG).show();
				}
			}
			super.onPostExecute(task, result);
		}
	}

	private class GetTopTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			return getData();
		}
	}

	/**
	 * Message code for the sent-flowers total; the received total uses 200.
	 */
	public static final int MSG_HAVESENDFLOWER = 300;
}
