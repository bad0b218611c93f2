/*
 * Runs a user's profile screen: a pull-to-refresh list of that user's posts under a header with
 * avatar, signature, level and a tab fragment, plus a birthday banner when the user has a birthday
 * record. onCreate builds the views and listeners, then initData starts GetUserTask and
 * GetBirthuserTask. GetUserTask fills the header and, in onPostExecute, requests the first
 * timeline page. Timeline results come back through ServerCallback into afterGetNewTweetList or
 * afterGetMoreTweetList, which apply them on the UI thread. Subclasses must set mContentLayoutId,
 * mHeaderLayoutId, mUid and mWhose before super.onCreate runs, and they receive non-OapUser user
 * data through processGetUserTaskPublish.
 */
package com.ixvatra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.commonInterface.task.BirthBlessResult;
import com.common.commonInterface.task.BirthUserData;
import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.buss.type.UserPageInfo;
import com.nd.weibo.ui.TweetListAdapter;
import com.nd.weibo.ui.wbflow.FlowerMsgValueView;
import com.nd.weibo.util.ConvertTweetListUtils;
import com.nd.weibo.util.TweetCountForGlances;
import com.nd.weibo.util.Utils;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nd.weibo.widget.HomePageTabFragment;
import com.ixvatra.android.u.ixvatraInterfaceImpl.IxvatraCallOtherModel;
import com.ixvatra.widget.WeiBoGradeProgressBar;

public abstract class XYTweetProfileBaseActivity extends FragmentActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	/**
	 * Values for mLastAction: afterGetMoreTweetList drops its result when mLastAction is
	 * LAST_ACTION_REFRESH, so an older page that arrives after a pull-to-refresh has started is
	 * not appended.
	 */
	protected static final int LAST_ACTION_GET_MORE = 0;
	protected static final int LAST_ACTION_REFRESH = 1;
	private View mFooterProgressBar;
	private TextView mFooterText;
	protected long mUid;
	/**
	 * Passed to every timeline request; for MINE it is replaced by mWeiboUser.weibo_uid in
	 * GetUserTask.onPostExecute before the first fetch.
	 */
	protected long mSinaUid = 0;
	/**
	 * Set false only when an older-page request returns an empty list, and set back to true by
	 * each successful refresh; onLastItemVisible requests nothing while it is false.
	 */
	protected boolean mHasMore = true;
	protected int mLastAction = LAST_ACTION_GET_MORE;
	protected static final int MINE = 0;
	protected static final int OTHER = 1;
	// 0:me 1:other
	protected int mWhose;
	/**
	 * Both layout ids are read during onCreate (setContentView and the header inflate), so a
	 * subclass must assign them before calling super.onCreate.
	 */
	protected int mContentLayoutId;
	protected int mHeaderLayoutId;
	/**
	 * Not assigned in this class; the local-delete branch of mMessageReceiver iterates it, so it
	 * must be non-null before such a broadcast arrives.
	 */
	protected TopicInfoList mLocalTweetListCache;
	protected PullToRefreshListView mListView;
	protected View mHeaderView;

	protected View mEmptyView;
	protected View mFootView;
	protected HeaderViewHolder mHeaderViewHolder;

	protected TweetListAdapter mAdapter;
	protected ServerCallback mCallback;
	protected OapUser mOapUser;
	protected UserPageInfo mWeiboUser;
	protected HomePageTabFragment mFragment;

	/**
	 * Written on the GetUserTask background thread, and only when mWhose is OTHER.
	 */
	protected boolean mIsInBlackList = false;
	protected GetUserTask getUserTask;
	protected GetBirthuserTask getBirthuserTask;

	protected FlowerMessageInfo mFlowerInfo;

	// 生日祝福
	protected View birthdayView;
	protected TextView mTxtHeartNum;
	protected TextView mTextSendGift;
	protected ImageView mAddOneImg;
	protected Button mblessingBtn;

	protected int mBlessCnt = 0;
	/**
	 * Lets initBirthdayBanner look up the banner views only once; later calls reuse the stored
	 * references.
	 */
	protected boolean isInitBirthdayBanner = false;

	private PostblessTask postblessTask;

	protected ImageView mWriteTweet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: setContentView must precede the findViewById calls in initComponent,
		// initEvent needs mListView, and initData(true) creates mCallback before any request uses
		// it.
		super.onCreate(savedInstanceState);
		setContentView(mContentLayoutId);
		initComponent();
		initComponentValue();
		initEvent();
		initData(true);
	}

	/**
	 * 初始化控件
	 */
	protected void initComponent() {
		mListView = (PullToRefreshListView) this
				.findViewById(R.id.tweet_list_view);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent because ListView attaches it itself; createHeaderViewHolder then
		// reads its children, so it must run after this line.
		mHeaderView = inflater.inflate(mHeaderLayoutId, null);
		mHeaderViewHolder = createHeaderViewHolder();
		// Added with null data and isSelectable false, so a tap on it yields a null item in
		// onItemClick and is ignored.
		mListView.getRefreshableView().addHeaderView(mHeaderView, null, false);

		// The empty prompt is a list footer rather than the ListView empty view, so the header
		// stays visible when there are no posts; showEmptyView toggles it.
		mEmptyView = inflater.inflate(R.layout.ixvatra_profile_empty_view, null);
		mWriteTweet = (ImageView) mEmptyView
				.findViewById(R.id.weibo_prompt_btn);
		mListView.getRefreshableView().addFooterView(mEmptyView, null, false);

		mFootView = (LinearLayout) inflater.inflate(R.layout.list_view_footer,
				null);
		// Second footer holding the loading spinner and the "no more" text used by the older-page
		// path.
		mListView.getRefreshableView().addFooterView(mFootView, null, false);
		mFooterProgressBar = mFootView.findViewById(R.id.progressBar_footer);
		mFooterText = (TextView) mFootView.findViewById(R.id.text_footer);
	}

	protected void initComponentValue() {

	}

	/**
	 * 初始化事件
	 */
	protected void initEvent() {
		// Runs after initComponent so the header and footers are already added when the adapter is
		// set.
		mAdapter = new TweetListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
	}

	/**
	 * 初始化数据
	 */
	protected void initData(boolean first) {
		// Receivers and the callback are created only on the first call, so repeated initData
		// calls do not register the receivers twice.
		if (first) {
			LocalBroadcastManager
					.getInstance(this)
					.registerReceiver(mMessageReceiver,
							new IntentFilter("like-event"));
			LocalBroadcastManager.getInstance(this).registerReceiver(mReplyOrRetweetReceiver, new IntentFilter("refresh_data"));
			mCallback = new ServerCallback();
		}
		// A running task is interrupted, and a new instance is built each time because an
		// AsyncTask can execute only once.
		if (getUserTask != null
				&& getUserTask.getStatus() == Status.RUNNING) {
			getUserTask.cancel(true);
		}
		getUserTask = new GetUserTask();
		getUserTask.execute();

		if (getBirthuserTask != null
				&& getBirthuserTask.getStatus() == Status.RUNNING) {
			getBirthuserTask.cancel(true);
		}
		getBirthuserTask = new GetBirthuserTask();
		getBirthuserTask.execute();
	}

	protected class HeaderViewHolder {
		ImageView imgAvatar;
		TextView txtName;
		TextView txtSignature;
		TextView golden;
		WeiBoGradeProgressBar levelview;
		TextView txtlevel;
		Button rightButton;
		Button leftButton;
		Button actionButtongift;
		View rlSetting;
		FlowerMsgValueView viewMsgValue;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The parent's adapter maps positions past the header, so header and footer rows return
		// their null data here.
		TopicInfo tweet = (TopicInfo) parent.getAdapter().getItem(position);
		// Local (unsent) posts have no comment page, so taps on them do nothing.
		if (tweet == null || Utils.isLocalTopic(tweet)) {
			return;
		}
		WeiboActivityUtils.toCommentListActivity(this, tweet);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		FlurryAgent.onEvent("个人主页刷新数据");
		// With no network the refresh spinner is stopped after a one-second delay instead of at
		// once, and only a toast is shown.
		if (!CommUtil.JudgeNetWorkStatus(this)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mListView != null) {
						mListView.onRefreshComplete();
					}
				}
			}, 1000);
			ToastUtils.display(R.string.net_warn_no_network);
		} else {
			// Marks the refresh so that any older-page result still in flight is discarded by
			// afterGetMoreTweetList.
			mLastAction = LAST_ACTION_REFRESH;
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(label);
			Manager manager = Manager.getInstance(this);
			// Fetches the newest page directly; the restarted GetUserTask will issue another
			// refreshUserTimeline from its onPostExecute once user data arrives.
			manager.refreshUserTimeline(mUid, mSinaUid, true, mCallback);

			if (getUserTask != null
					&& getUserTask.getStatus() == Status.RUNNING) {
				getUserTask.cancel(true);
			}
			getUserTask = new GetUserTask();
			getUserTask.execute();

			if (getBirthuserTask != null
					&& getBirthuserTask.getStatus() == Status.RUNNING) {
				getBirthuserTask.cancel(true);
			}
			getBirthuserTask = new GetBirthuserTask();
			getBirthuserTask.execute();
		}
	}

	@Override
	public void onLastItemVisible() {
		if (mHasMore) {
			mHasMore = true;
			// The older page is keyed on the last item: the last nd post id found in the adapter
			// data plus that item's post_time. An empty adapter sends no request.
			TopicInfo topic = (TopicInfo) mAdapter.getLastItem();
			if (topic != null) {
				mFootView.setVisibility(View.VISIBLE);
				// Set so the result is not discarded by the LAST_ACTION_REFRESH check in
				// afterGetMoreTweetList.
				mLastAction = LAST_ACTION_GET_MORE;
				Manager manager = Manager.getInstance(this);
				manager.getOlderUserTimeline(mUid, mSinaUid, Utils
						.getLastNdTweetId(mAdapter.getData(), topic),
						topic.post_time, mCallback);
			}
		}
	}

	/**
	 * Loads profile data off the UI thread; fields are written in doInBackground and read in
	 * onPostExecute, which AsyncTask orders after the background work.
	 */
	private class GetUserTask extends AsyncTask<Void, Object, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			NdWeiboManager manager = NdWeiboManager.getInstance(XYTweetProfileBaseActivity.this);
			if (mWhose == OTHER) {
				// Publishes up to two values, the OapUser and then the score, each routed by type
				// in onProgressUpdate.
				publishProgress(WeiboCallOtherModel
						.getOapUserBaseAndExtInfo(mUid));
			} else {
				publishProgress(WeiboCallOtherModel.synGetOapUser(mUid));// 获取个人资料
			}
			publishProgress(IxvatraCallOtherModel.getOapScoreFromNet(mUid));
			mWeiboUser = manager.getUserPageInfo(mUid);
			if (mWhose == OTHER) {
				mIsInBlackList = WeiboCallOtherModel.isInBlackList(mUid);
			}
			try {
				// A failure is only logged, leaving mFlowerInfo as it was.
				mFlowerInfo = manager.getUserFlowerInfo(mUid);
			} catch (WeiBoException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			Object obj = null;
			if (values != null && values.length > 0) {
				obj = values[0];
			}
			// Null values are dropped, so a null OapUser or score never reaches the header or
			// processGetUserTaskPublish.
			if (obj != null) {
				if (obj instanceof OapUser) {
					mOapUser = (OapUser) obj;

					// 更新用户信息
					HeadImageLoader.displayImage(mUid,
							mOapUser.getSysavatar(), mHeaderViewHolder.imgAvatar);
					mHeaderViewHolder.imgAvatar.setOnClickListener(XYTweetProfileBaseActivity.this);
					updateSignature(mOapUser.getSignature());
				} else {
					processGetUserTaskPublish(obj);
				}
				super.onProgressUpdate(values);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// When no page info is loaded, the header is not built, no timeline is requested and
			// the header buttons get no listeners.
			if (mWeiboUser != null) {
				if (mWhose == MINE) {
					mSinaUid = mWeiboUser.weibo_uid;
				}
				initHeaderView();

				// init new weibo data
				Manager manager = Manager.getInstance(XYTweetProfileBaseActivity.this);
				manager.refreshUserTimeline(mUid, mSinaUid, true, mCallback);

				mHeaderViewHolder.rightButton.setOnClickListener(XYTweetProfileBaseActivity.this);
				mHeaderViewHolder.leftButton.setOnClickListener(XYTweetProfileBaseActivity.this);
				mHeaderViewHolder.rlSetting.setOnClickListener(XYTweetProfileBaseActivity.this);
			}
		}
	}

	/**
	 * Routes timeline replies by business id; replies with any other id are ignored. Both handlers
	 * post their UI work with runOnUiThread, so the callback may arrive on any thread.
	 */
	private class ServerCallback implements NdWeiboListener {

		@Override
		public void onComplete(int BusinessID, Object Content, String message) {
			TopicInfoList tweetList = (TopicInfoList) Content;
			if (BusinessID == Manager.BUSINESSID_GET_TEETLIST_USER) {
				afterGetNewTweetList(tweetList, null);
			} else if (BusinessID == Manager.BUSINESSID_GET_OLDER_TEETLIST_USER) {
				afterGetMoreTweetList(tweetList, null);
			}
		}

		@Override
		public void onError(int BusinessID, NdWeiboException exp) {

			if (BusinessID == Manager.BUSINESSID_GET_TEETLIST_USER) {
				afterGetNewTweetList(null, exp);
			} else if (BusinessID == Manager.BUSINESSID_GET_OLDER_TEETLIST_USER) {
				afterGetMoreTweetList(null, exp);
			}
		}
	}

	private void afterGetNewTweetList(final TopicInfoList tweetList,
			final NdWeiboException exp) {

		ConvertTweetListUtils.convertTopicList(tweetList, true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on success and on failure so the pull-to-refresh spinner always stops.
				mListView.onRefreshComplete();

				if (!CommUtil.JudgeNetWorkStatus(XYTweetProfileBaseActivity.this)) {
					Toast.makeText(XYTweetProfileBaseActivity.this, R.string.net_warn_no_network,
							Toast.LENGTH_SHORT).show();
				}
				// On success the adapter's data is replaced, not appended, and the footer is reset
				// to its loading state in case an earlier older-page request left it showing "no
				// more".
				if (exp == null && tweetList != null) {
					// 取回的微博列表可能为空（仍为0）
					mFooterProgressBar.setVisibility(View.VISIBLE);
					mFooterText.setText(R.string.foot_loading);
					mAdapter.setData(tweetList);
					mAdapter.notifyDataSetChanged();
					if (tweetList.isEmpty()) {
						showEmptyView(true);
					} else {
						showEmptyView(false);
					}

					String label = DateUtils.formatDateTime(XYTweetProfileBaseActivity.this.getApplicationContext(), System
							.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_ABBREV_ALL);
					mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
					// A new first page means older pages can be requested again.
					mHasMore = true;
				} else {
					// The server's message is preferred; the generic failure text is used when
					// there is no exception or its message is empty.
					if (exp != null && !TextUtils.isEmpty(exp.getMessage())) {
						ToastUtils.display(exp.getMessage());
					} else {
						ToastUtils.display(getString(R.string.get_weibo_fail_msg));
					}
				}
			}
		});
	}

	private void afterGetMoreTweetList(final TopicInfoList tweetList,
			final NdWeiboException execp) {
		ConvertTweetListUtils.convertTopicList(tweetList, true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The footer is hidden first and shown again only for the "no more data" case
				// below.
				mFootView.setVisibility(View.GONE);
				if (mLastAction != LAST_ACTION_REFRESH) {
					if (!CommUtil.JudgeNetWorkStatus(XYTweetProfileBaseActivity.this)) {
						Toast.makeText(XYTweetProfileBaseActivity.this, R.string.net_warn_no_network,
								Toast.LENGTH_SHORT).show();
					} else if (execp == null && tweetList != null) {
						// 换id取数据时若没有则不会返回null
						if (tweetList.size() == 0) {
							// An empty older page ends paging: the footer then shows the text
							// without the spinner until the next successful refresh.
							mHasMore = false;
							mFootView.setVisibility(View.VISIBLE);
							mFooterProgressBar.setVisibility(View.GONE);
							mFooterText.setText(R.string.foot_no_more_data);
						} else {
							mAdapter.addTweetList(tweetList);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						if (execp != null
								&& !TextUtils.isEmpty(execp.getMessage())) {
							ToastUtils.display(execp.getMessage());
						} else {
							ToastUtils.display(getString(R.string.get_weibo_fail_msg));
						}
					}
				}
			}
		});
	}

	protected void showEmptyView(boolean isToShow) {
		if (isToShow) {
			// Showing the empty prompt also hides the loading footer; hiding the prompt leaves the
			// footer's visibility as it was.
			mFootView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * isblessed equal to 1 swaps the bless button for the gift text; the count label and both
	 * click listeners are set again on every call.
	 */
	protected void initBirthdayBanner(int isblessed, int blesscount) {
		if (!isInitBirthdayBanner) {
			// These views are looked up on the activity layout, not on mHeaderView.
			birthdayView = this.findViewById(R.id.birthday_banner);
			mTxtHeartNum = (TextView) this.findViewById(R.id.heart_num);
			mTextSendGift = (TextView) this.findViewById(R.id.send_gift_txt);
			mTxtHeartNum.setBackgroundResource(R.drawable.heart_bg);
			mAddOneImg = (ImageView) this.findViewById(R.id.add_one_img);
			mAddOneImg.setBackgroundResource(R.drawable.add_one_gif);
			mblessingBtn = (Button) this.findViewById(R.id.blessing_btn);
		}
		mTxtHeartNum.setText("" + blesscount);
		if (isblessed == 1) {
			mblessingBtn.setVisibility(View.GONE);
			mTextSendGift.setVisibility(View.VISIBLE);
		}
		mblessingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A second tap while a bless request is running interrupts it and sends a new one.
				if (postblessTask != null
						&& postblessTask.getStatus() == Status.RUNNING) {
					postblessTask.cancel(true);
				}
				postblessTask = new PostblessTask();
				postblessTask.execute();
			}
		});
		mTextSendGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.display(v.getContext(), "暂不支持，敬请期待");
			}
		});
		birthdayView.setVisibility(View.VISIBLE);
		isInitBirthdayBanner = true;
	}

	private class GetBirthuserTask extends
			AsyncTask<Void, Void, BirthUserData> {
		public GetBirthuserTask() {
		}

		@Override
		protected BirthUserData doInBackground(Void... params) {
			return WeiboCallOtherModel.getBirthuser(mUid);
		}

		@Override
		protected void onPostExecute(BirthUserData retJson) {
			super.onPostExecute(retJson);
			// The banner is shown only when the user has a non-empty birthday string.
			if (retJson != null
					&& !TextUtils.isEmpty(retJson.strBirthday)) {
				mBlessCnt = retJson.iBlessCount;
				initBirthdayBanner(retJson.iBlessed, mBlessCnt);
			}
		}
	}

	/**
	 * Sends one blessing and maps the reply code to UI: 200 updates the banner, 201 shows the
	 * "already blessed" text, 401, 405, 406 and 409 show the generic failure, and other codes
	 * change nothing.
	 */
	private class PostblessTask extends AsyncTask<Void, Void, BirthBlessResult> {
		public PostblessTask() {
		}

		@Override
		protected BirthBlessResult doInBackground(Void... params) {
			return WeiboCallOtherModel.postBless(mUid);
		}

		@Override
		protected void onPostExecute(BirthBlessResult result) {
			super.onPostExecute(result);
			if (result != null) {
				switch (result.iCode) {
				case 200: {
					int blesscount = result.iBlessCount;
					// mBlessCnt keeps its previous value when the server reports zero or less,
					// while the label below shows the reported number as is.
					if (blesscount > 0) {
						mBlessCnt = blesscount;
					}
					// The banner views exist only after initBirthdayBanner has run, so without it
					// the success case changes no views.
					if (isInitBirthdayBanner) {
						mTxtHeartNum.setText("" + blesscount);
						mTextSendGift.setVisibility(View.VISIBLE);
						mblessingBtn.setVisibility(View.GONE);
						mAddOneImg.setVisibility(View.VISIBLE);
					}
				}
					break;
				case 401:
					ToastUtils
							.display(XYTweetProfileBaseActivity.this, R.string.blessing_fail);
					break;
				case 406:
					ToastUtils
							.display(XYTweetProfileBaseActivity.this, R.string.blessing_fail);
					break;
				case 409:
					ToastUtils
							.display(XYTweetProfileBaseActivity.this, R.string.blessing_fail);
					break;
				case 405:
					ToastUtils
							.display(XYTweetProfileBaseActivity.this, R.string.blessing_fail);
					break;
				case 201:
					ToastUtils
							.display(XYTweetProfileBaseActivity.this, R.string.blessing_fail_double);
					break;
				default:
					break;
				}
			} else {
				ToastUtils.display(XYTweetProfileBaseActivity.this,
						R.string.blessing_fail);
			}
		}
	}

	protected HeaderViewHolder createHeaderViewHolder() {
		// Reads every header child from mHeaderView, which initComponent inflates before calling
		// this.
		HeaderViewHolder holder = new HeaderViewHolder();
		holder.rlSetting = mHeaderView.findViewById(R.id.go_setting);
		holder.imgAvatar = (ImageView) mHeaderView.findViewById(R.id.my_avatar);
		holder.txtName = (TextView) mHeaderView.findViewById(R.id.name);
		holder.txtSignature = (TextView) mHeaderView
				.findViewById(R.id.signature);
		holder.txtlevel = (TextView) mHeaderView.findViewById(R.id.level);
		holder.levelview = (WeiBoGradeProgressBar) mHeaderView
				.findViewById(R.id.levelview);
		holder.levelview.setBarBackground(R.drawable.ixvatra_gradeprogressbar);
		// -1 is 0xFFFFFFFF, opaque white.
		holder.levelview.setTextColor(-1);
		holder.levelview.setTextSize(10);
		holder.golden = (TextView) mHeaderView.findViewById(R.id.golden);
		holder.leftButton = (Button) mHeaderView.findViewById(R.id.bt_left);
		holder.rightButton = (Button) mHeaderView.findViewById(R.id.bt_right);
		holder.actionButtongift = (Button) mHeaderView
				.findViewById(R.id.btn_gift);
		holder.viewMsgValue = (FlowerMsgValueView) mHeaderView
				.findViewById(R.id.wbflower_value);
		holder.viewMsgValue.setViewBackground(R.drawable.wbflower_profile_msg_bg);
		holder.viewMsgValue.setTextColor(getResources().getColor(
				R.color.white));
		return holder;
	}

	protected abstract void processGetUserTaskPublish(Object obj);

	@Override
	protected void onPause() {
		super.onPause();
		// Sends the browse counts on every pause, not only when the screen closes.
		TweetCountForGlances.getInstance(this).postGlancesCount(); // 提交浏览量
		if (mHeaderViewHolder != null
				&& mHeaderViewHolder.viewMsgValue != null)
			mHeaderViewHolder.viewMsgValue.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onPostExecute from running, so a task that finishes after destroy does
		// not touch the views.
		stopTask();
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReplyOrRetweetReceiver);
	}

	protected void stopTask() {
		if (getBirthuserTask != null
				&& getBirthuserTask.getStatus() == Status.RUNNING) {
			getBirthuserTask.cancel(true);
		}
		if (getUserTask != null && getUserTask.getStatus() == Status.RUNNING) {
			getUserTask.cancel(true);
		}
		if (postblessTask != null
				&& postblessTask.getStatus() == Status.RUNNING) {
			postblessTask.cancel(true);
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long tweetId;
			boolean isLike;
			// 如果是删除微博成功后的刷新
			boolean isDeleteRefresh = intent.getBooleanExtra(
					"afterDelete2Refresh", false);
			// Handles both deletion cases: a server post removed by id, or an unsent local post
			// matched by localCreateAt with post_time 0. For example, extras of deleteTweetId 0
			// and localCreateAt 5 remove the first item with post_time 0 and localCreateAt 5, and
			// also drop it from mLocalTweetListCache.
			if (isDeleteRefresh) {// 删除微博后的刷新，不影响其他内容
				long delId = intent.getLongExtra("deleteTweetId", 0);
				TopicInfoList topicList = mAdapter.getData();
				if (topicList == null || topicList.isEmpty()) {
					// With an empty list nothing can be removed, and the empty-view check at the
					// end is skipped.
					return;
				}
				if (delId > 0) {// 服务器微博删除
					topicList.removeItemByID(delId);
				} else {// 未发送成功的微博删除
					long locCreAt = intent.getLongExtra("localCreateAt", 0);
					if (locCreAt > 0) {
						int removeFlag = -1;
						for (int i = 0; i < topicList.size(); i++) {
							TopicInfo topic = topicList.get(i);
							if (0 == topic.post_time
									&& topic.localCreateAt == locCreAt) {
								removeFlag = i;
								break;
							}
						}
						if (removeFlag != -1) {
							topicList.remove(removeFlag);
							mAdapter.setData(topicList);
							mAdapter.notifyDataSetChanged();
						}

						for (int j = 0; j < mLocalTweetListCache.size(); j++) {
							TopicInfo topic = mLocalTweetListCache.get(j);
							if (topic.localCreateAt == locCreAt) {
								mLocalTweetListCache.remove(j);
							}
						}
					}
					if (topicList.isEmpty()) {
						showEmptyView(true);
					} else {
						showEmptyView(false);
					}
				}
				mAdapter.notifyDataSetChanged();
			} else {// 点赞通知
				// Like events carry the post id and the new like state; an id of 0 is passed to
				// the adapter unchanged.
				tweetId = intent.getLongExtra("id", 0);
				isLike = intent.getBooleanExtra("like", false);
				mAdapter.setLike(tweetId, isLike);
				mAdapter.notifyDataSetChanged();
			}
			// Runs after either branch so the empty prompt matches the adapter's data after any
			// change.
			if (mAdapter.getData() != null && !mAdapter.getData().isEmpty()) {
				showEmptyView(false);
			} else {
				showEmptyView(true);
			}
		}
	};

    private BroadcastReceiver mReplyOrRetweetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reply and retweet updates are applied to the adapter by the shared helper.
            Utils.recvRefreshDataBroadCast(intent, mAdapter);
        }
    };

	/**
	 * The tab fragment is added only while the activity is not finishing. commitAllowingStateLoss
	 * lets this run from a task callback even after state has been saved. Each call replaces the
	 * fragment in the container.
	 */
	protected void initHeaderView() {

		// Runs before the fragment swap so the flower message view is set even when the activity
		// is finishing.
		setRequestMsg();
		if (!isFinishing()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			int type = mWhose == MINE ? 0 : 1;
			findViewById(R.id.other_profile_contain).setVisibility(View.VISIBLE);
			// The uap uid is 0 when no OapUser has been published yet.
			mFragment = HomePageTabFragment.getInstance(mUid,
					mOapUser == null ? 0 : mOapUser.getUap_uid(), type,
					mWeiboUser);
			fragmentTransaction.replace(R.id.other_profile_contain, mFragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
		// For these three uids the left button is hidden and the gift button gets no click
		// listener.
		if (mUid == 10003057L
				|| mUid == 666666666L
				|| mUid == 999999999L) {
			mHeaderViewHolder.leftButton.setVisibility(View.GONE);
		} else {
			mHeaderViewHolder.leftButton.setVisibility(View.VISIBLE);
			mHeaderViewHolder.actionButtongift.setOnClickListener(this);
		}
	}

	protected void setRequestMsg() {
		// Reads the cached flower message of type 1 for this user from the local database.
		FlowerMessageInfo mRequestInfo = NdWeiboDatabase.getInstance(this)
				.getFlowerMessageInfo(mUid, 1);
		// Another user's view is hidden when no message is set; for MINE the view is always shown
		// with whatever value was read.
		if (mWhose == OTHER && !FlowerMsgValueView.hasSetFlowerMsg(mRequestInfo)) {
			mHeaderViewHolder.viewMsgValue.setVisibility(View.GONE);
		} else if (mHeaderViewHolder != null
				&& mHeaderViewHolder.viewMsgValue != null) {
			mHeaderViewHolder.viewMsgValue.setVisibility(View.VISIBLE);
			mHeaderViewHolder.viewMsgValue.setValue(mRequestInfo);
		}
	}

	protected void updateSignature(String mSignature) {
		// A non-empty signature is shown after the title prefix; an empty or null one shows the
		// "no signature" text.
		if (!TextUtils.isEmpty(mSignature)) {
			mHeaderViewHolder.txtSignature.setText(getString(R.string.ixvatra_sign_title) + mSignature);
		} else {
			mHeaderViewHolder.txtSignature.setText(R.string.ixvatra_no_sign);
		}
	}
}
