/*
 * Shows one tweet, with its pictures and quoted root tweet, above a pull-to-refresh list that
 * switches between the tweet's comments, retweets and praisers. The tweet arrives as JSON in the
 * launching intent. Manager requests deliver list pages to ServerCallback, which puts them into
 * ThreeTypeAdapter on the UI thread. A background tally task and two local broadcasts keep
 * mTopicInfo's counters current. initCommentHeader points the three count buttons at either the
 * header inside the list or the fixed header above it, depending on scroll position. Praise,
 * comment and delete actions change counts and adapter data locally first, then pass the server
 * work to a task, a service or a thread.
 */
package com.nd.weibo.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ApplicationVariable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasator.gif.GifImageView;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.widget.WbAtView;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.PostTweetService;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.ReplyInfoParser;
import com.nd.weibo.buss.nd.parser.json.TopicInfoParser;
import com.nd.weibo.buss.sina.NdPostOrReTweetListener;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.type.Image;
import com.nd.weibo.buss.type.ImageList;
import com.nd.weibo.buss.type.Praisor;
import com.nd.weibo.buss.type.PraisorList;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;
import com.nd.weibo.buss.type.Tally;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.buss.type.UserInfo;
import com.nd.weibo.ui.ThreeTypeAdapter.ListViewDataType;
import com.nd.weibo.util.ConvertTweetListUtils;
import com.nd.weibo.util.RequestCode;
import com.nd.weibo.util.Utils;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nd.weibo.widget.ProTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ixvatra.utils.PraiseUtils;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, item-click and scroll listener, so onClick dispatches on view id
 * and onItemClick on the adapter's current type.
 */
public class CommentListActivity extends FragmentActivity implements OnClickListener, OnItemClickListener,
		OnScrollListener {
	
	/** 宽高都小于该值时直接使用原图*/
	public static final int MIN_SNAP_SIZE = 240;
	
	/**
	 * Holds the comment, retweet and praiser lists at the same time, and its mType picks which one
	 * the list shows. Data that arrives for another tab is stored but is only drawn once that tab
	 * is selected.
	 */
	private ThreeTypeAdapter mAdapter;
	private PullToRefreshListView mTotalListView;
	/**
	 * The tweet on screen. Its replys, forwards, praises and glances counters and its praised flag
	 * feed every header button. They are written by broadcasts, server callbacks, user actions and
	 * the tally task's worker thread.
	 */
	private TopicInfo mTopicInfo;
	private View mHeaderView;//微博(被评论内容)
	private View mCommentHeaderInList;//评论头
	private View mFakeCommentHeader;//固定评论头
	private Button mBtnReply;//回复按钮
	private Button mBtnLike;//赞按钮
	private Button mBtnForward;//转发按钮
	
	private ImageView mImgCover;
	private GifImageView mgifView;
	
	/**
	 * Loading footer. onLastItemVisible shows it when it asks for an older page, and the
	 * older-page callbacks hide it again.
	 */
	private View mGetMoreFoot;
	/**
	 * Blank filler footer that setListViewHeight creates on first use and resizes on every call.
	 * It lets a short list still scroll the tweet header out of view.
	 */
	private View mVoidFoot;
	private ServerCallback mCallback;
	private DeleteTweetDialog mDelTweetDlg;
	private Context mContext;
	private AlertDialog mLongClickDlg;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private View viewPraiseBg;//赞View
	private ImageView imgPraiseIcon;
	private TextView tvLikeBottom;//"赞"TextView
	private doGetGlanceCountTask mDoGetGlanceCountTask = null;// 获取访问量的task.
	private TextView mTvGlanceNum;
	/**
	 * After initComponent this flag has a second job: onScroll uses it so that its own
	 * setListViewHeight call runs only once.
	 */
	private boolean mIsFromComment;//是否从评论跳转过来
	
	//用于获取数据
	private boolean mIsGetReply = false;
	/**
	 * Together with mIsGetReply, these flags record that showListData has already sent a tab's
	 * first request. Returning to a tab shows the stored data, and only pull-to-refresh or paging
	 * fetches that tab again.
	 */
	private boolean mIsGetRetweet = false;
	private boolean mIsGetPraise = false;
	
	/**
	 * The praise task in flight. onClick starts a new one only when this is null or no longer
	 * RUNNING, and mHandler replaces it with whatever LikeAsyncTask a message carries.
	 */
	private LikeAsyncTask mLikeTask;
	//接受进行评论的广播
	private BroadcastReceiver mRefreshComment = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast comes in two forms. With a createAt extra, updateLocalComment gets
			// localCreateAt and -1. Otherwise the comment JSON is parsed and replaces the entry
			// matched by localCreateAt. If the JSON fails to parse, replyInfo stays null and
			// nothing changes.
			long localCreatAt = intent.getLongExtra("localCreateAt", 0L);
			if (intent.hasExtra("createAt")) {
				mAdapter.updateLocalComment(localCreatAt, -1L);
			} else {
				ReplyInfo replyInfo = null;
				try {
					replyInfo = new ReplyInfoParser().parse(new JSONObject(intent.getStringExtra("comment")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (replyInfo != null) {
					ConvertTweetListUtils.convertReply(replyInfo, false);
					mAdapter.updateLocalComment(replyInfo, localCreatAt);// 评论的ID的更新
				}
			}
			// Redraws only while the comment tab is showing. On other tabs the changed data
			// appears later, when showNextData notifies the adapter on a tab switch.
			if (mAdapter.mType == ListViewDataType.COMMENT) {
				mAdapter.notifyDataSetChanged();// 通知列表刷新，但是刷新的时机不知道...
			}
		}
	};
	//接受进行转发的广播
	private BroadcastReceiver mRefreshForword = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Empty or unparsable payloads are ignored. The forward counter goes up only when
			// updateRetweet returns true, so a retweet the adapter does not accept leaves the
			// count alone.
			String str = intent.getStringExtra("retweet");
			if (!TextUtils.isEmpty(str)) {
				TopicInfo retweet = null;
				try {
					retweet = new TopicInfoParser().parse(new JSONObject(str));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (retweet != null) {
					ConvertTweetListUtils.convertTopic(retweet, false);
					if (mAdapter.updateRetweet(retweet)) {
						mTopicInfo.forwards++;
						refreshCommentHeaderCount();// 刷新总数
					}
					if (mAdapter.mType == ListViewDataType.RETWEET) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Lets a LikeAsyncTask, or code holding this handler, replace mLikeTask through a
			// message, which changes the running check in onClick.
			mLikeTask = (LikeAsyncTask) msg.obj;
		}
	};
	
	private boolean mStickHeaderInitFlag = false;//滑动评论头是否初始化过
	private boolean mFloatHeaderInitFlag = false;//固定头是否初始化过

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData may call finish(), but it returns normally. This null check is what keeps
		// initComponent from reading a missing tweet or user, and it means the receivers are
		// registered only for a usable tweet.
		super.onCreate(savedInstanceState);
		initData();
		if (mTopicInfo == null || mTopicInfo.user == null) {
			return;
		}
		initComponent();
		initEvent();
		LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshComment,
				new IntentFilter("refresh-local-comment"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshForword,
				new IntentFilter("refresh-forward-tweet"));
		mContext = this;

	}
	
	private void initData(){
		// A missing, empty or malformed 'tweet' extra leaves mTopicInfo null and finishes the
		// activity. The isScroll extra asks initComponent to open already scrolled to the comment
		// header.
		String str = getIntent().getStringExtra("tweet");
		try {
			if (!TextUtils.isEmpty(str)) {
				mTopicInfo = new TopicInfoParser().parse(new JSONObject(str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mTopicInfo == null || mTopicInfo.user == null)
			finish();
		mIsFromComment = getIntent().getBooleanExtra("isScroll", false);
		mAdapter = new ThreeTypeAdapter(CommentListActivity.this);
	}
	
	private void initComponent(){
		// Order matters here. The header views and tvLikeBottom must exist before
		// initCommentHeader binds the buttons. Both headers are added before showListData attaches
		// the adapter, as ListView requires for header views on older platforms.
		setContentView(R.layout.comment_list_activity_view);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.new_news_content);
		View deleteMyTw = findViewById(R.id.right_btn);
		// The delete button is shown only to the tweet's owner. For a tweet that is not Sina-only,
		// the owner's uid must equal the app uid. For a Sina-only tweet, it must equal the bound
		// Sina uid.
		if ((!mTopicInfo.isOnlySina && mTopicInfo.user.uid == GlobalSetting.getUid())
				|| (mTopicInfo.isOnlySina && mTopicInfo.user.uid == Manager.getInstance(this).getBindSinaUid())) {
			deleteMyTw.setVisibility(View.VISIBLE);
			deleteMyTw.setOnClickListener(this);
			deleteMyTw.setBackgroundResource(R.drawable.top_button_right_selector);
		} else {
			deleteMyTw.setVisibility(View.GONE);
		}
		// header
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mHeaderView = inflater.inflate(R.layout.weibo_list_next_item, null);
		mCommentHeaderInList = inflater.inflate(R.layout.comment_header, null);
		mFakeCommentHeader = findViewById(R.id.comments_header);
		tvLikeBottom = (TextView) findViewById(R.id.tvLike);
		initHeaderView(mHeaderView, mTopicInfo, false, 1);
		initCommentHeader(mCommentHeaderInList);
		// 访问量设定
		mTvGlanceNum = (TextView) mHeaderView.findViewById(R.id.glance_num);
		Utils.setGlanceView(this, mTvGlanceNum, mTopicInfo.glances);
		// 开始获取访问量的task.
		if (mTopicInfo != null) {
			startGlanceTask(mTopicInfo.tid);
		}
		// init listview
		mTotalListView = (PullToRefreshListView) findViewById(R.id.comment_list);
		mTotalListView.getRefreshableView().addHeaderView(mHeaderView);
		mTotalListView.getRefreshableView().addHeaderView(mCommentHeaderInList);
		mTotalListView.setSelected(true);
		mTotalListView.getRefreshableView().setSelected(true);
		mGetMoreFoot = inflater.inflate(R.layout.list_view_footer, null);
		mGetMoreFoot.setBackgroundColor(getResources().getColor(R.color.weibo_list_bg));
		// Added with isSelectable false, so tapping the loading footer does not reach onItemClick
		// as an item.
		mTotalListView.getRefreshableView().addFooterView(mGetMoreFoot, null, false);

		mCallback = new ServerCallback();
		// Makes the comment tab the current type and sends the first comment request before the
		// optional jump below.
		showListData(ListViewDataType.COMMENT);// 设置显示的是评论列表
		if (mIsFromComment) {// 从评论列表跳进来的
			// 选中评论头
			mTotalListView.getRefreshableView().setSelection(
					mTotalListView.getRefreshableView().getHeaderViewsCount() - 1);
			mIsFromComment = false;
		}
	}
	
	private void initEvent(){
		findViewById(R.id.llTransmit).setOnClickListener(this);
		findViewById(R.id.llLike).setOnClickListener(this);
		findViewById(R.id.llComment).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		// 设置滚动状态的监听
		mTotalListView.setOnScrollListener(this);
		//长按事件
		mHeaderView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if (mTopicInfo != null) {
					onLongClickMsg(mTopicInfo);
				}
				return false;
			}
		});
		// 触屏检测
		mHeaderView.setOnTouchListener(new OnTouchListener() {
			private long mTime = 0;
			private final int LONG_PRESS_TIME = 1000;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A second path to the long-press menu. ACTION_DOWN stores the time; a MOVE or UP
				// more than 1000 ms later opens the menu. The isShowing check stops this from
				// opening a second dialog when the long-click listener has already shown one.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					if ((mLongClickDlg == null || !mLongClickDlg.isShowing())
							&& (System.currentTimeMillis() - mTime > LONG_PRESS_TIME)) {
						onLongClickMsg(mTopicInfo);
					}
					break;
				}
				return false;
			}

		});
		// 设置最后一条item监听
		mTotalListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Paging starts only when the current list holds at least 20 items. For example,
				// 19 comments never trigger a request for an older page.
				if (mAdapter != null && mAdapter.getCount() >= 20) {
					Manager weiboManager = Manager.getInstance(mContext);
					mGetMoreFoot.setVisibility(View.VISIBLE);
					switch (mAdapter.mType) {
					case COMMENT:
						// The last item is the paging cursor. A comment uses its rid and
						// post_time, a retweet its request_id and post_time, and a praiser its id.
						// If the last item is null, a first-page refresh is sent instead.
						ReplyInfo ri = (ReplyInfo) mAdapter.getItem(mAdapter.getCount() - 1);
						if (ri == null)
							weiboManager.refreshCommentList(mTopicInfo.tid, false, mTopicInfo.isOnlySina, mCallback);
						else
							weiboManager.getOlderCommentList(mTopicInfo.tid, mTopicInfo.isOnlySina, ri.rid, ri.post_time,
									mCallback);
						break;
					case RETWEET:
						TopicInfo retweet = (TopicInfo) mAdapter.getItem(mAdapter.getCount() - 1);
						if (retweet == null)
							weiboManager.refreshRetweetList(mTopicInfo.tid, false, mTopicInfo.isOnlySina, mCallback);
						else
							weiboManager.getOlderRetweetList(mTopicInfo.tid, mTopicInfo.isOnlySina, retweet.request_id,
									retweet.post_time, mCallback);
						break;
					case LIKE:
						Praisor puser = (Praisor) mAdapter.getItem(mAdapter.getCount() - 1);
						if (puser == null)
							weiboManager
									.refreshpRraiseUserList(mTopicInfo.tid, false, mTopicInfo.isOnlySina, mCallback);
						else
							weiboManager.getOlderPraiseUserList(mTopicInfo.tid, mTopicInfo.isOnlySina, puser.id,
									mCallback);
						break;
					}
				}
			}
		});
		//下拉刷新
		mTotalListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mTopicInfo != null) {
					// 开始获取访问量的task.
					startGlanceTask(mTopicInfo.tid);
					Manager weiboManager = Manager.getInstance(mContext);
					// 刷新各自的内容
					switch (mAdapter.mType) {
					case COMMENT: // 评论
						weiboManager.refreshCommentList(mTopicInfo.tid, false, mTopicInfo.isOnlySina, mCallback);
						break;
					case RETWEET: // 转发
						weiboManager.refreshRetweetList(mTopicInfo.tid, false, mTopicInfo.isOnlySina, mCallback);
						break;
					case LIKE: // 赞
						weiboManager.refreshpRraiseUserList(mTopicInfo.tid, true, mTopicInfo.isOnlySina, mCallback);
						break;
					}
				}
			}
		});
		
		mTotalListView.setOnItemClickListener(this);
	}
	
	/**
	 * description 设置列表高度   
	 */
	private void setListViewHeight() {
		// The space left under the headers. Example: with a content height of 1920, an action bar
		// of 96, comment_height 120 and comment_bottom_height 100, this is 1920-96-120-200 = 1504.
		int footHeight = (int) (getContentHeight() - getResources().getDimension(R.dimen.actionbar_compat_height) - getResources()
                .getDimension(R.dimen.comment_height) - (int) getResources().getDimension(R.dimen.comment_bottom_height)
                * 2);
		int totalHeight = 0;
		int divideHeight = mTotalListView.getRefreshableView().getDividerHeight();
		int count = mAdapter.getCount();
		// Each row is built and measured at the list's width. Measuring stops as soon as the total
		// passes the space, so long lists cost only a few measurements.
		for (int i = 0; i < count; i++) {
			View item = mAdapter.getView(i, null, mTotalListView.getRefreshableView());
			int desireWidth = MeasureSpec.makeMeasureSpec(mTotalListView.getRefreshableView().getWidth(),
					MeasureSpec.AT_MOST);
			item.measure(desireWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += item.getMeasuredHeight() + divideHeight;
			if (totalHeight > footHeight) {
				break;
			}
		}
		///即便是没有内容，也应该有显示...
		if (totalHeight >= footHeight)
			footHeight = (int) getResources().getDimension(R.dimen.comment_bottom_height);
		else
			footHeight -= totalHeight;

		// Created only once. Later calls change only the height in its existing layout params.
		if (mVoidFoot == null) {
			mVoidFoot = new View(this);
			mVoidFoot.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, footHeight));
			mTotalListView.getRefreshableView().addFooterView(mVoidFoot);
		}
		mVoidFoot.getLayoutParams().height = footHeight;
	}

	private int getContentHeight() {
		// The screen height minus the status bar. The status bar height is read through reflection
		// on the platform's internal dimen class; the field is static, which is why get is passed
		// null. If any step throws, the full display height is returned.
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, sbar = 0;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		try {
			c = Class.forName("com.android.internal.R$dimen");
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);
			return dm.heightPixels - sbar;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dm.heightPixels;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the Bitmap kept as mImgCover's tag, and stops and frees the GIF view that
		// showDynamicGif may have created.
		if (mImgCover != null) {
			Bitmap bm = (Bitmap) mImgCover.getTag();
			if (bm != null && !bm.isRecycled())
				bm.recycle();
		}
		if (mgifView != null) {
			mgifView.quit();
			mgifView.recycle();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshComment);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshForword);
	}

	/**
	 * 初始化微博头部
	 * 
	 * @param view
	 * @param tweet
	 * @param isRetweet 是否为转发
	 * @param level 层次
	 */
	private void initHeaderView(View view, final TopicInfo tweet, boolean isRetweet, int level) {
		// Recursive. Level 1 binds the main tweet with its avatar, name, time, source and praise
		// badge. A root topic is inflated into the retweet stub and bound with isRetweet true and
		// level+1. That call hides the author widgets, puts an @-tag of the author before the
		// text, and passes level on to the image grid.
		ImageView imgAvatar = (ImageView) view.findViewById(R.id.avatar);
		ImageView avatarFrame = (ImageView) view.findViewById(R.id.avatar_frame);
		TextView txtName = (TextView) view.findViewById(R.id.name);
		TextView txtTime = (TextView) view.findViewById(R.id.time);
		TextView txtFrom = (TextView) view.findViewById(R.id.from_where);
		TextView txtContent = (TextView) view.findViewById(R.id.content);
		ViewStub stubAttachment = (ViewStub) view.findViewById(R.id.attachment);
		if (isRetweet) { //转发的内容
			avatarFrame.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.retweet_bg);
			imgAvatar.setVisibility(View.GONE);
			txtName.setVisibility(View.GONE);
			txtTime.setVisibility(View.GONE);
			// A missing root tweet shows the 'lost' text. The image and root sections below also
			// check for null, so a null tweet binds nothing else.
			if (tweet == null) {
				txtContent.setText(R.string.weibo_has_lost);
			} else {
				String text;
				// A non-empty article is shown in place of content. If both are empty and the
				// author is unknown, the 'lost' text is shown.
				if (TextUtils.isEmpty(tweet.article))
					text = tweet.content;
				else
					text = tweet.article;
				if (tweet.user != null) {
					String content = WbAtView.getMTagString(tweet.user.nickname, tweet.user.uid) + ":" + text;
					txtContent.setText(Utils.resolveAll(this, content));// 绘制
				} else {
					if (TextUtils.isEmpty(text)) {
						text = getResources().getString(R.string.weibo_has_lost);
					}
					txtContent.setText(Utils.resolveAll(this, text));// 绘制
				}
				txtContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
			}
		} else {
			//点赞
			viewPraiseBg = view.findViewById(R.id.vpraisebg);
			imgPraiseIcon = (ImageView) view.findViewById(R.id.ivpraiseicon);
			PraiseUtils.setTwBgAndIconByPraiseCount(tweet.praises, viewPraiseBg, imgPraiseIcon);
			
			String text;
			if (TextUtils.isEmpty(tweet.article))
				text = tweet.content;
			else
				text = tweet.article;
			View background = view.findViewById(R.id.base_content);
			background.setBackgroundResource(R.drawable.tweet_bg);
			txtName.setText(tweet.user.nickname);
			txtContent.setText(Utils.resolveAll(this, text));// 绘制
			txtContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
			txtTime.setText(Utils.format2HumanTime(this, tweet.post_time));
			// 内容来源
			if (!TextUtils.isEmpty(tweet.from_string) && !tweet.isOnlySina)
				txtFrom.setText(tweet.from_string);
			else if (tweet.isOnlySina)
				txtFrom.setText(getString(R.string.from_sina));
			else
				txtFrom.setText("");

			// Sina-only authors open their mobile Sina profile page in WebViewActivity. Other
			// authors open the in-app profile by uid.
			if (tweet.isOnlySina) {
				HeadImageLoader.displayImage(tweet.user.avatar, -1, false, imgAvatar);
				imgAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "http://m.weibo.cn/u/" + tweet.user.uid;
						Intent intent = new Intent(mContext, WebViewActivity.class);
						intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, false);
						intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, url);
						intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, false);
						mContext.startActivity(intent);
					}
				});
			} else {
				long uid = tweet.user.uid;
				HeadImageLoader.displayImage(uid, tweet.user.sysAvatarID, imgAvatar);
				imgAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						WeiboActivityUtils.toTweetProfileActivity(mContext, tweet.user.uid);
					}
				});
			}
		}
		//图片
		if (tweet != null && tweet.image != null && !tweet.image.isEmpty()) {
			stubAttachment.setLayoutResource(R.layout.image_stub);
			View imageStub = stubAttachment.inflate();
			WrapContentGridView imgGridView = (WrapContentGridView) imageStub.findViewById(R.id.img_grid_view);
			ImageList imageList = tweet.image;
			// Gif图
			if (1 == imageList.size()
					&& CommUtil.isGifForWeibo(imageList.get(0).image_ext, imageList.get(0).image_original)) {
				imgGridView.setVisibility(View.GONE);
				RelativeLayout relativeLayout = (RelativeLayout) imageStub.findViewById(R.id.image_stub_layout);
				showDynamicGif(relativeLayout, imgGridView, tweet);
			} else { // 普通图像
				imgGridView.setVisibility(View.VISIBLE);
				imgGridView.bindImageData(this, tweet, true, level);
			}
		}
		//根内容
		if (tweet != null && tweet.root_topic != null) {
			ViewStub sourceStub = (ViewStub) view.findViewById(R.id.retweet);
			View sourceView = sourceStub.inflate();
			initHeaderView(sourceView, tweet.root_topic.topic, true, level + 1);
			// Tapping the quoted tweet opens another CommentListActivity for it, but only when the
			// root topic's tweet exists.
			if(tweet.root_topic.topic != null){
				sourceView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						WeiboActivityUtils.toCommentListActivity(CommentListActivity.this, tweet.root_topic.topic);
					}
				});
			}
		}
	}
	
	/**
	 * 显示动态Gif图
	 * @param relativeLayout
	 * @param mWrapContentGridView
	 * @param tweet
	 */
	private void showDynamicGif(final RelativeLayout relativeLayout, final WrapContentGridView mWrapContentGridView,
			final TopicInfo tweet) {
		// Shows a static image first, then swaps in an animated GIF once the original file has
		// loaded.
		if(tweet.image != null && !tweet.image.isEmpty()){
			//标准图片
			Image image = tweet.image.get(0);
			final String sourceUrl = image.image_original;
			String thumbUrl = image.image_thumb;
			final int width = image.image_width;
			final int height = image.image_height;
			final float ratio = (float) height / (float) width;
			// Small images use the original as their thumbnail. Example: a 200x150 GIF is below
			// 240 on both sides, so sourceUrl is used. A 480x320 GIF keeps image_thumb unless that
			// is empty.
			if (width < MIN_SNAP_SIZE && height < MIN_SNAP_SIZE) {
				thumbUrl = sourceUrl;
			} else if (TextUtils.isEmpty(thumbUrl)) {
				thumbUrl = sourceUrl;
			}
			
			final ArrayList<String> imageUrl = new ArrayList<String>();
			final ArrayList<String> imageExt = new ArrayList<String>();
			imageUrl.add(thumbUrl);
			imageExt.add(image.image_ext);
			mWrapContentGridView.setVisibility(View.VISIBLE);
			// The grid shows the thumbnail at width by width*ratio as a placeholder. For 480x320,
			// ratio is 0.667 and the height is 320.
			mWrapContentGridView.initData(this, imageUrl, imageExt, width, (int) (width * ratio), false, false);
			final LayoutParams rPara = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// When the width is zero or less, the layout params keep WRAP_CONTENT instead of a
			// size taken from an undefined ratio.
			if (width > 0) {
				rPara.width = width;
				rPara.height = (int) (width * ratio);
			}
			rPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rPara.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Once loading completes, the grid is hidden. One GifImageView is created and reused;
			// it plays the disc-cache file for the same URL and options and opens the image viewer
			// on tap. A missing cache file leaves the view without an image.
			ImageLoader.getInstance().loadImage(sourceUrl, GlobalSetting.getWeiboNoCacheOpt(this),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							mWrapContentGridView.setVisibility(View.GONE);
							if (mgifView == null) {
								mgifView = new GifImageView(mContext);
								relativeLayout.addView(mgifView, rPara);
								mgifView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										startTweetFlowImageActivity(tweet);
									}
								});
							}
							String gifPath = mImageLoader.getDiscCacheFileAbsPath(GlobalSetting.getWeiboNoCacheOpt(mContext), sourceUrl);
							try {
								mgifView.setGifImage(gifPath);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 初始化赞回帖转发头部
	 * 
	 * @param view
	 */
	private void initCommentHeader(View view) {
		// btn 
		mBtnLike = (Button) view.findViewById(R.id.like_count);
		mBtnReply = (Button) view.findViewById(R.id.reply_count);
		mBtnForward = (Button) view.findViewById(R.id.retweet_count);
		if (mTopicInfo.praised) {
			tvLikeBottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_bottom, 0, 0, 0);
		} else {
			tvLikeBottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_unlike, 0, 0, 0);
		}
		mBtnLike.setOnClickListener(this);
		mBtnForward.setOnClickListener(this);
		mBtnReply.setOnClickListener(this);
		refreshCommentHeaderCount();
	}

	private void startTweetFlowImageActivity(TopicInfo ti) {
		// The viewer gets the tweet as JSON, or an empty string if serialising fails. It returns
		// is_like, which onActivityResult uses under COMMENT_TO_IMAGE.
		Intent intent = new Intent(mContext, TweetFlowImageActivity.class);
		intent.putExtra("position", 0);
		if (ti != null) {
			String str = "";
			try {
				str = new TopicInfoParser().toJSONObject(ti).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("topicinfo", str);
		}
		startActivityForResult(intent, RequestCode.COMMENT_TO_IMAGE);
	}

	public void send(ReplyInfo replyInfo) {
		// Passes the reply to PostTweetService as extras. localCreateAt goes with it so the later
		// refresh-local-comment broadcast can be matched to the entry shown locally.
		Intent intent = new Intent(CommentListActivity.this, PostTweetService.class);
		intent.putExtra("retweet_id", replyInfo.to_tid);
		intent.putExtra("content", replyInfo.content);
		intent.putExtra("is_only_sina", replyInfo.isOnlySina);
		intent.putExtra("localCreateAt", replyInfo.localCreateAt);
		intent.putExtra("compose_more", replyInfo.composeMore);
		intent.putExtra("weiboActionType", replyInfo.actionType);
		intent.putExtra("rid", replyInfo.to_rid);
		startService(intent);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.llTransmit){// 转发
			retweetRetweet(mTopicInfo);
		} else if(id == R.id.llComment){// 评论
			Intent intent = new Intent(mContext, TweetCommentActivity.class);
			startActivityForResult(intent, RequestCode.WRITE_COMMENT);
		} else if(id == R.id.llLike){// 赞
			/*判断赞还是取消赞.
			 * 1.算赞总数，前端处理.
			 * 2.赞状态处理，后台处理.
			 */
			int oldPraiseCnt = mTopicInfo.praises;// 过去的赞总数，用于提示.
			//赞 还是 取消赞
			int actionType;
			if(mTopicInfo.praised){// 已赞,取消赞
				mTopicInfo.praised = false;
				tvLikeBottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_unlike, 0, 0, 0);// 设置bottom图标
				mTopicInfo.praises--;
				mBtnLike.setText(String.format(getResources().getString(R.string.num_like), mTopicInfo.praises));
				actionType = 1; // 取消赞
				// 更新本地cache
				mAdapter.modifyPraiseUser(false, GlobalSetting.getUid(), null);
			} else {// 未赞，赞加1
				mTopicInfo.praised = true;
				tvLikeBottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_bottom, 0, 0, 0);// 设置bottom图标
				mTopicInfo.praises++;
				mBtnLike.setText(String.format(getResources().getString(R.string.num_like), mTopicInfo.praises));
				actionType = 0; // 赞
				// 更新本地cache
				Praisor puser = new Praisor();
				BindUser user = ApplicationVariable.INSTANCE.getCurrentUser();
				puser.user = new UserInfo();
				puser.user.avatar = HeadImageLoader.getFaceUrl(user.getUid(), "f100");
				puser.user.nickname = user.getUsername();
				puser.praise_time = System.currentTimeMillis();
				puser.tid = mTopicInfo.tid;
				puser.user.uid = user.getUid();
				mAdapter.modifyPraiseUser(true, puser.user.uid, puser);
			}
			
			// The praiser list may have gained or lost a row, so the filler footer is resized.
			setListViewHeight();
			//改变按钮背景
			PraiseUtils.setTwBgAndIconByPraiseCount(mTopicInfo.praises, viewPraiseBg, imgPraiseIcon);
			PraiseUtils.showToastAfterPraise(mContext, oldPraiseCnt, mTopicInfo.praises);
			// 发出后台任务
			if (mLikeTask == null || mLikeTask.getStatus() != Status.RUNNING) {
				mLikeTask = new LikeAsyncTask(mTopicInfo, actionType, this, mHandler);
				mLikeTask.execute();
			}
			// 更新首页展现的内容
			Intent message = new Intent("like-event");
			message.putExtra("id", mTopicInfo.tid);
			message.putExtra("like", mTopicInfo.praised);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(message);
		} else if(id == R.id.back){// 返回
			finish();
		} else if(id == R.id.right_btn){// 删除
			// The dialog is built once, with the from_msg_praiselist flag from the intent, and
			// reused on later taps.
			if (mDelTweetDlg == null) {
				boolean flag = getIntent().getBooleanExtra("from_msg_praiselist", false);
				mDelTweetDlg = new DeleteTweetDialog(mContext, mTopicInfo.tid, mTopicInfo.weibo_tid, 
						mTopicInfo.isOnlySina, flag);
			}
			mDelTweetDlg.show();
		} else if(id == R.id.retweet_count){// 列表转发按钮
			//转发内容
			showListData(ListViewDataType.RETWEET);
		} else if(id == R.id.reply_count){// 评论
			//评论内容
			showListData(ListViewDataType.COMMENT);
		} else if(id == R.id.like_count){// 赞
			//赞内容
			showListData(ListViewDataType.LIKE);
		}
	}
	
	// 第一次加载的数据时候需要刷新内容
	public void showListData(ListViewDataType dataType) {
		// Switches the tab first, then sends that tab's first request only once per activity.
		showNextData(dataType);
		switch (dataType) {
		case COMMENT:
			if (!mIsGetReply) {
				Manager.getInstance(this).refreshCommentList(mTopicInfo.tid, false, mTopicInfo.isOnlySina, mCallback);
				mIsGetReply = true;
			}
			break;
		case LIKE:
			if (!mIsGetPraise) {
				Manager.getInstance(this).refreshpRraiseUserList(mTopicInfo.tid, false, mTopicInfo.isOnlySina,
						mCallback);
				mIsGetPraise = true;
			}
			break;
		case RETWEET:
			if (!mIsGetRetweet) {
				Manager.getInstance(this).refreshRetweetList(mTopicInfo.tid, false, mTopicInfo.isOnlySina, mCallback);
				mIsGetRetweet = true;
			}
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions come from the list's own adapter, which includes the header views. A tap on a
		// header returns no matching item and is ignored by the null checks.
		if (mAdapter.isAdapterContentEmpty())
			return;

		if (mAdapter.mType == ListViewDataType.LIKE) {// 点击是赞
			Praisor praisor = (Praisor) parent.getAdapter().getItem(position);
			if (praisor != null && praisor.user != null) {
				if (mTopicInfo.isOnlySina) {
					String url = "http://m.weibo.cn/u/" + praisor.user.uid;
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, false);
					intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, url);
					intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, false);
					startActivity(intent);
				} else
					WeiboActivityUtils.toTweetProfileActivity(mContext, praisor.user.uid);
			}
		} else if (mAdapter.mType == ListViewDataType.COMMENT) {
			ReplyInfo comment = (ReplyInfo) parent.getAdapter().getItem(position);
			// Comments without a positive rid or without content, and the same for retweets by
			// tid, get no menu.
			if (comment != null && comment.rid > 0 && !TextUtils.isEmpty(comment.content)) {
				onLongClickMsg(comment);
			}
		} else if (mAdapter.mType == ListViewDataType.RETWEET) {
			TopicInfo retweet = (TopicInfo) parent.getAdapter().getItem(position);
			if (retweet != null && retweet.tid > 0&& !TextUtils.isEmpty(retweet.content)) {
				onLongClickMsg(retweet);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A new comment or reply is added locally and the counter goes up at once, whether or
			// not it can be sent.
			if (requestCode == RequestCode.WRITE_COMMENT
					|| requestCode == RequestCode.WRITE_REPLY_COMMENT) { // 评论微博 / 回复评论
				mTopicInfo.replys++;
				mBtnReply.setText(String.format(getResources().getString(R.string.num_reply), mTopicInfo.replys));
				ReplyInfo ri = new ReplyInfo();
				ri.content = data.getStringExtra("content");
				ri.localCreateAt = Calendar.getInstance().getTimeInMillis();
				ri.composeMore = data.getBooleanExtra("compose_more", false);
				// The request code decides whether the service posts a new comment or a reply. The
				// reply also carries the rid that came back from the compose screen.
				ri.actionType = requestCode == RequestCode.WRITE_COMMENT ? PostTweetService.WeiboActionType.POST_COMMENT
						: PostTweetService.WeiboActionType.REPLY_COMMENT; // 回复回复的特例
				ri.to_tid = mTopicInfo.tid;
				ri.isOnlySina = mTopicInfo.isOnlySina;
				ri.to_rid = data.getLongExtra("rid", 0L);
				boolean canSend = data.getBooleanExtra("can_send", false);
				if (!canSend)
					ri.post_time = -1; // 不能发送
				ConvertTweetListUtils.convertReply(ri, false);
				mAdapter.addComment(ri);
				mAdapter.notifyDataSetChanged();// 更新
				if (mAdapter.mType == ListViewDataType.COMMENT)
					setListViewHeight();
				// Only a sendable reply reaches the service. An unsendable one stays in the list
				// with post_time -1.
				if (canSend)
					send(ri);
			} else if (requestCode == RequestCode.COMMENT_TO_IMAGE) { // 图片浏览返回
				boolean isLike = data.getBooleanExtra("is_like", false);
				// Acts only when the viewer's praise state differs from the current one, so the
				// count moves by exactly one. The local praiser list is changed the same way
				// onClick changes it.
				if (isLike != mTopicInfo.praised) {
					mTopicInfo.praised = isLike;
					if (isLike) {
						tvLikeBottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_bottom, 0, 0, 0);
						mTopicInfo.praises++;
						mBtnLike.setText(String.format(getResources().getString(R.string.num_like), mTopicInfo.praises));
						// 更新本地cache
						Praisor puser = new Praisor();
						BindUser user = ApplicationVariable.INSTANCE.getCurrentUser();
						puser.user = new UserInfo();
						puser.user.avatar = HeadImageLoader.getFaceUrl(user.getUid(), "f100");
						puser.user.nickname = user.getUsername();
						puser.praise_time = System.currentTimeMillis();
						puser.tid = mTopicInfo.tid;
						puser.user.uid = user.getUid();
						mAdapter.modifyPraiseUser(true, puser.user.uid, puser);
					} else {
						tvLikeBottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_unlike, 0, 0, 0);
						mTopicInfo.praises--;
						mBtnLike.setText(String.format(getResources().getString(R.string.num_like), mTopicInfo.praises));
						// 更新本地cache
						mAdapter.modifyPraiseUser(false, GlobalSetting.getUid(), null);
					}
				}
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Past position 1 the fixed header takes over the buttons and is shown. At position 1 the
		// buttons go back to the in-list header and the fixed one is hidden. The two flags make
		// each swap run once per crossing, not on every scroll event.
		if (firstVisibleItem > 1 && !mStickHeaderInitFlag) { // 该显示滑动头
			initCommentHeader(mFakeCommentHeader);// 刷新头
			mFakeCommentHeader.setVisibility(View.VISIBLE);// 提前刷新
			refreshCommentsHeader(); // 刷新
			if (!mIsFromComment) {
				setListViewHeight();
				mIsFromComment = true;
			}
			mStickHeaderInitFlag = true;
			mFloatHeaderInitFlag = false;
		} else if (firstVisibleItem == 1 && !mFloatHeaderInitFlag) { // 该显示滚动头
			initCommentHeader(mCommentHeaderInList);
			mFakeCommentHeader.setVisibility(View.GONE);
			refreshCommentsHeader();
			mStickHeaderInitFlag = false;
			mFloatHeaderInitFlag = true;
		}
	}
	
	private class ServerCallback extends NdPostOrReTweetListener {
		@Override
		public void onComplete(int BusinessID, Object Content, String message, long token) {
			// Each branch converts the payload first, then does all view and adapter work in
			// runOnUiThread. First pages replace the adapter's list; older pages are appended with
			// the add methods.
			if (BusinessID == Manager.BUSINESSID_GET_COMMENTLIST) { // 评论列表
				final ReplyInfoList commentList = (ReplyInfoList) Content;
				ConvertTweetListUtils.convertReplyTopicList(commentList, false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTotalListView.onRefreshComplete();
						if (commentList != null) {
							mAdapter.mReplyList = commentList;
							// A different server total updates the button and broadcasts the new
							// reply count for this tweet to other screens.
							if (mTopicInfo.replys != commentList.mTotal) {
								mTopicInfo.replys = commentList.mTotal;
								mBtnReply.setText(String.format(getResources().getString(R.string.num_reply), mTopicInfo.replys));
								Utils.sendRefreshDataBroadCast(mContext, mTopicInfo.tid, -2, mTopicInfo.replys, -2, -2,
										false, null);
							}
						}
						mAdapter.stopProgress();
						if (mAdapter.mType == ListViewDataType.COMMENT)
							setListViewHeight();
					}
				});
			} else if (BusinessID == Manager.BUSINESSID_GET_OLDER_COMMENTLIST) { // 更早的评论
				final ReplyInfoList commentList = (ReplyInfoList) Content;
				ConvertTweetListUtils.convertReplyTopicList(commentList, false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mGetMoreFoot.setVisibility(View.GONE);
						mTotalListView.onRefreshComplete();
						if (commentList != null) {
							mAdapter.addCommentList(commentList);
							mAdapter.notifyDataSetChanged();
							if (mAdapter.mType == ListViewDataType.COMMENT)
								setListViewHeight();
						}
					}
				});
			} else if (BusinessID == Manager.BUSINESSID_GET_PRAISE_USER_LIST) { // 赞列表
				final PraisorList praiseUserList = (PraisorList) Content;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (praiseUserList != null) {
							if (mTopicInfo.praises != praiseUserList.mTotal) {
								mTopicInfo.praises = praiseUserList.mTotal;
								mBtnLike.setText(String.format(CommentListActivity.this.getResources().getString(R.string.num_like),
										mTopicInfo.praises));
								Utils.sendRefreshDataBroadCast(mContext, mTopicInfo.tid, -2, -2, mTopicInfo.praises,
										-2, false, null);
							}
							// The praised flag is taken from whether the current uid appears in
							// the returned praisers, which overrides any local state.
							if (praiseUserList.isItemExist(GlobalSetting.getUid())) {
								mTopicInfo.praised = true;
								tvLikeBottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_bottom, 0, 0, 0);
							} else {
								mTopicInfo.praised = false;
								tvLikeBottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_unlike, 0, 0, 0);
							}
							mAdapter.mUserList = praiseUserList;
							if (mAdapter.mType == ListViewDataType.LIKE)
								setListViewHeight();
						}
						mAdapter.stopProgress();
						mTotalListView.onRefreshComplete();
						PraiseUtils.setTwBgAndIconByPraiseCount(mTopicInfo.praises, viewPraiseBg, imgPraiseIcon);
					}
				});
			} else if (BusinessID == Manager.BUSINESSID_GET_OLDER_PRAIE_USER_LIST) { // 更早的赞
				final PraisorList praiseUserList = (PraisorList) Content;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mGetMoreFoot.setVisibility(View.GONE);
						mTotalListView.onRefreshComplete();
						if (praiseUserList != null) {
							// An older praiser page only rewrites the like text with the current
							// count. The total from a first page is not taken from this payload.
							mBtnLike.setText(String.format(CommentListActivity.this.getResources().getString(R.string.num_like),
									mTopicInfo.praises));
							mAdapter.addPraiseUserList(praiseUserList);
							mAdapter.notifyDataSetChanged();
							if (mAdapter.mType == ListViewDataType.LIKE)
								setListViewHeight();
						}
					}
				});
			} else if (BusinessID == Manager.BUSINESSID_GET_RETWEETLIST) { // 转发列表
				final TopicInfoList retweetList = (TopicInfoList) Content;
				ConvertTweetListUtils.convertTopicList(retweetList, false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (retweetList != null) {
							if (mTopicInfo.forwards != retweetList.mTotal) {
								mTopicInfo.forwards = retweetList.mTotal;
								mBtnForward.setText(String.format(CommentListActivity.this.getResources().getString(R.string.num_transmit),
										mTopicInfo.forwards));
								Utils.sendRefreshDataBroadCast(mContext, mTopicInfo.tid, mTopicInfo.forwards, -2, -2,
										-2, false, null);
							}
							mAdapter.mRetweetList = retweetList;
							if (mAdapter.mType == ListViewDataType.RETWEET)
								setListViewHeight();
						}
						mAdapter.stopProgress();
						mTotalListView.onRefreshComplete();
					}
				});
			} else if (BusinessID == Manager.BUSINESSID_GET_OLDER_RETWEETLIST) { // 更早的转发
				final TopicInfoList retweetList = (TopicInfoList) Content;
				ConvertTweetListUtils.convertTopicList(retweetList, false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mGetMoreFoot.setVisibility(View.GONE);
						mTotalListView.onRefreshComplete();
						if (retweetList != null) {
							mAdapter.addRetweetList(retweetList);
							mAdapter.notifyDataSetChanged();
							if (mAdapter.mType == ListViewDataType.RETWEET)
								setListViewHeight();
						}
					}
				});
			}
		}

		@Override
		public void onError(int BusinessID, NdWeiboException e, long token) {
			// Errors for the two older comment and retweet requests only hide the footer. Every
			// other id, including the older praiser list, clears the list of the visible tab, so
			// that tab redraws without its data.
			if (BusinessID != Manager.BUSINESSID_GET_OLDER_COMMENTLIST
					&& BusinessID != Manager.BUSINESSID_GET_OLDER_RETWEETLIST) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTotalListView.onRefreshComplete();
						if (mAdapter.mType == ListViewDataType.COMMENT)
							mAdapter.mReplyList = null;
						else if (mAdapter.mType == ListViewDataType.RETWEET)
							mAdapter.mRetweetList = null;
						else if (mAdapter.mType == ListViewDataType.LIKE)
							mAdapter.mUserList = null;
						mAdapter.notifyDataSetChanged();
						mAdapter.stopProgress();
					}
				});
			} else { // 这两个回调不做数据清理
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mGetMoreFoot.setVisibility(View.GONE);
						mTotalListView.onRefreshComplete();
					}
				});
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switchScreen();
	}
	
	public void switchScreen() {
	}
	
	protected void onLongClickMsg(Object obj) {
		// Builds the menu from the object's type. For a reply with a positive rid: delete and copy
		// when it is the viewer's own, reply and copy otherwise. For a tweet: copy only. Without
		// items or text, no dialog is shown.
		String clipBoxContent = null;
		String[] items = null;
		if (obj instanceof ReplyInfo) {
			ReplyInfo reply = (ReplyInfo) obj;
			clipBoxContent = reply.content;
			if (reply.rid > 0) {
				if (reply.user.uid == GlobalSetting.getUid()) {
					items = new String[] { getResources().getString(R.string.wb_delete),
							getResources().getString(R.string.copy_comment) };
				} else {
					items = new String[] { getResources().getString(R.string.replydeil),
							getResources().getString(R.string.copy_comment) };
				}
			}
		} else if (obj instanceof TopicInfo) {
			TopicInfo retweet = (TopicInfo) obj;
			if (TextUtils.isEmpty(retweet.article))
				clipBoxContent = retweet.content;
			else
				clipBoxContent = retweet.article;
			items = new String[] { getResources().getString(R.string.copy_tweet) };
		}
		if (items != null && !TextUtils.isEmpty(clipBoxContent)) {
			final String fClipContent = clipBoxContent;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Indexes follow the arrays above. Item 0 deletes or answers a reply, or
					// copies a tweet's text. Item 1 exists only for replies and copies the
					// comment.
					switch (item) {
					case 0: // 删除(对回复) 回复(别人的回复) 复制(原创微博)
						if (obj instanceof ReplyInfo) {
							ReplyInfo reply = (ReplyInfo) obj;
							if (reply.user.uid == GlobalSetting.getUid()) {
								deleteComment(reply.rid);
							} else
								selectComment(reply);
						} else if (obj instanceof TopicInfo) {
							ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(fClipContent);
						}
						break;
					case 1: // 复制评论
						if (obj instanceof ReplyInfo) {
							ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(fClipContent);
						}
						break;
					}
				}
			});
			mLongClickDlg = builder.create();
			mLongClickDlg.show();
		}
	}
	
	// 显示其他内容
	private void showNextData(ListViewDataType dataType) {
		// Does nothing when the tab is already current. Otherwise it sets the type, styles the
		// selected button, and attaches the adapter the first time or notifies it later.
		if (mAdapter.mType != dataType) {
			switch (dataType) {
			case COMMENT: // 评论
				mAdapter.mType = ListViewDataType.COMMENT;
				mBtnReply.setTextColor(getResources().getColor(R.color.choose_comment_header));
				mBtnLike.setTextColor(getResources().getColor(R.color.choose_comment_hint));
				mBtnForward.setTextColor(getResources().getColor(R.color.choose_comment_hint));
				mBtnReply.setBackgroundResource(R.drawable.triangle_text_bg);
				mBtnLike.setBackgroundColor(Color.TRANSPARENT);
				mBtnForward.setBackgroundColor(Color.TRANSPARENT);
				break;
			case RETWEET: // 转发
				mAdapter.mType = ListViewDataType.RETWEET;
				mBtnReply.setTextColor(getResources().getColor(R.color.choose_comment_hint));
				mBtnLike.setTextColor(getResources().getColor(R.color.choose_comment_hint));
				mBtnForward.setTextColor(getResources().getColor(R.color.choose_comment_header));
				mBtnForward.setBackgroundResource(R.drawable.triangle_text_bg);
				mBtnReply.setBackgroundColor(Color.TRANSPARENT);
				mBtnLike.setBackgroundColor(Color.TRANSPARENT);
				break;
			case LIKE: // 赞
				mAdapter.mType = ListViewDataType.LIKE;
				mBtnReply.setTextColor(getResources().getColor(R.color.choose_comment_hint));
				mBtnLike.setTextColor(getResources().getColor(R.color.choose_comment_header));
				mBtnForward.setTextColor(getResources().getColor(R.color.choose_comment_hint));
				mBtnLike.setBackgroundResource(R.drawable.triangle_text_bg);
				mBtnReply.setBackgroundColor(Color.TRANSPARENT);
				mBtnForward.setBackgroundColor(Color.TRANSPARENT);
				break;
			}
			if (mTotalListView.getRefreshableView().getAdapter() == null) {
				mTotalListView.getRefreshableView().setAdapter(mAdapter); // 设置Adapter
			} else {
				mAdapter.notifyDataSetChanged(); // 修改adapter
			}
			mAdapter.mType = dataType;
			// The new tab's list has a different length, so the filler footer is measured again.
			setListViewHeight();
		}
	}
	
	public void selectComment(ReplyInfo ri) {
		Intent intent = new Intent(this, TweetCommentActivity.class);
		StringBuilder sbContent = new StringBuilder();
		// Fills the compose screen with the reply prefix, then an @-tag of the comment's author
		// and a space. The rid is sent along so the result becomes a reply.
		sbContent.append(this.getResources().getString(R.string.reply_comment_head_no_at))
				.append(WbAtView.getMTagString(ri.user.nickname, ri.user.uid)).append(" ");
		intent.putExtra("comment", sbContent.toString());
		intent.putExtra("rid", ri.rid);
		sbContent.reverse(); // 反转
		startActivityForResult(intent, RequestCode.WRITE_REPLY_COMMENT);
	}
	
	private void deleteComment(final long commentId) {
		// Example: with network and rid 42, the count drops, the server delete runs on a new
		// thread, and the new count is broadcast. An id of 0 or less is removed locally even
		// without network and never reaches the server. Without network and a positive id, only a
		// toast is shown.
		if (commentId <= 0 || CommUtil.JudgeNetWorkStatus(this)) {
			mTopicInfo.replys--;
			if (commentId > 0) {
				new Thread() {
					@Override
					public void run() {
						Manager.getInstance(CommentListActivity.this).delComment(mTopicInfo.tid, commentId,
								mTopicInfo.isOnlySina, mCallback);
					}
				}.start();
				Utils.sendRefreshDataBroadCast(mContext, mTopicInfo.tid, -2, mTopicInfo.replys, -2, -2, false, null);
			}
			mBtnReply.setText(String.format(getResources().getString(R.string.num_reply), mTopicInfo.replys));
			mAdapter.deleteItem(commentId, ListViewDataType.COMMENT);
			mAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, R.string.net_warn_no_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void retweetRetweet(TopicInfo tweet) {
		// Opens the compose screen as a retweet of this tweet, passing its Sina-only flag and the
		// author's nickname.
		Intent intent = new Intent(mContext, TweetComposeActivity.class);
		intent.putExtra("retweet_id", tweet.tid);
		intent.putExtra("is_only_sina", tweet.isOnlySina);
		intent.putExtra("owner", tweet.user.nickname);
		startActivity(intent);
	}
	
	private void refreshCommentsHeader() {
		// Repeats showNextData's button styling for the current type without changing it. onScroll
		// needs this after rebinding the buttons to the other header.
		switch (mAdapter.mType) {
		case COMMENT: // 评论
			mBtnReply.setTextColor(getResources().getColor(R.color.choose_comment_header));
			mBtnLike.setTextColor(getResources().getColor(R.color.choose_comment_hint));
			mBtnForward.setTextColor(getResources().getColor(R.color.choose_comment_hint));
			mBtnReply.setBackgroundResource(R.drawable.triangle_text_bg);
			mBtnLike.setBackgroundColor(Color.TRANSPARENT);
			mBtnForward.setBackgroundColor(Color.TRANSPARENT);
			break;
		case LIKE: // 赞
			mBtnReply.setTextColor(getResources().getColor(R.color.choose_comment_hint));
			mBtnLike.setTextColor(getResources().getColor(R.color.choose_comment_header));
			mBtnForward.setTextColor(getResources().getColor(R.color.choose_comment_hint));
			mBtnLike.setBackgroundResource(R.drawable.triangle_text_bg);
			mBtnReply.setBackgroundColor(Color.TRANSPARENT);
			mBtnForward.setBackgroundColor(Color.TRANSPARENT);
			break;
		case RETWEET: // 转发
			mBtnReply.setTextColor(getResources().getColor(R.color.choose_comment_hint));
			mBtnLike.setTextColor(getResources().getColor(R.color.choose_comment_hint));
			mBtnForward.setTextColor(getResources().getColor(R.color.choose_comment_header));
			mBtnForward.setBackgroundResource(R.drawable.triangle_text_bg);
			mBtnReply.setBackgroundColor(Color.TRANSPARENT);
			mBtnLike.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
	}
	
	/**
	 * refreshCommentHeaderCount:刷新评论、转发、赞对应的总数.
	 */
	public void refreshCommentHeaderCount() {
		// The buttons stay null until initCommentHeader runs, so each one is checked before its
		// text is written.
		if (mBtnLike != null) {
			mBtnLike.setText(String.format(getResources().getString(R.string.num_like), mTopicInfo.praises));
		}
		if (mBtnForward != null) {
			mBtnForward.setText(String.format(getResources().getString(R.string.num_transmit), mTopicInfo.forwards));
		}
		if (mBtnReply != null) {
			mBtnReply.setText(String.format(getResources().getString(R.string.num_reply), mTopicInfo.replys));
		}
	}
	
	/**
	 * startGlanceTask:(开始获取访问量的task).
	 * 
	 * @param tid
	 */
	protected void startGlanceTask(long tid) {
		// At most one tally task runs at a time. A refresh while one is RUNNING reuses its result.
		if (mDoGetGlanceCountTask == null || mDoGetGlanceCountTask.getStatus() != Status.RUNNING) {
			mDoGetGlanceCountTask = new doGetGlanceCountTask();
			mDoGetGlanceCountTask.setListener(this.mGlanceCountListener);
			TaskParams params = new TaskParams();
			params.put("tid", tid);
			mDoGetGlanceCountTask.execute(params);
		}
	}

	// 获取访问量的接口回调
	public TaskListener mGlanceCountListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The background task has already written the new counters into mTopicInfo, so this
			// only redraws the glance view and the count buttons.
			if (result == TaskResult.OK) {
				doGetGlanceCountTask glanceTask = null;
				if (task instanceof doGetGlanceCountTask) {
					glanceTask = (doGetGlanceCountTask) task;
				}
				if (glanceTask != null) {
					Utils.setGlanceView(mContext, mTvGlanceNum, mTopicInfo.glances);
					refreshCommentHeaderCount();
				}
			}
		}
	};

	/**
	 * 获取访问量
	 *
	 */
	class doGetGlanceCountTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {// 子线程执行
			// Asks for the tally of one tid and copies any changed counter into mTopicInfo. If the
			// map has no entry for the tid, map.get returns null, the exception is caught, and the
			// task returns FAILED.
			if (params != null) {
				try {
					long tid = params[0].getLong("tid");
					ArrayList<Long> curTids = new ArrayList<Long>();
					curTids.add(tid);// 只传递1个，方便扩展.
					NdWeiboManager manager = NdWeiboManager.getInstance(CommentListActivity.this);
					HashMap<Long, Tally> map = manager.getTallys(curTids);
					if (map != null) {
						// 在这里刷新了内存...
						boolean extis = false;
						// 取各个总数.
						if (mTopicInfo.glances != map.get(tid).glances) {
							mTopicInfo.glances = map.get(tid).glances;
							extis = true;
						}
						if (mTopicInfo.forwards != map.get(tid).forwards) {
							mTopicInfo.forwards = map.get(tid).forwards;
							extis = true;
						}
						if (mTopicInfo.replys != map.get(tid).replys) {
							mTopicInfo.replys = map.get(tid).replys;
							extis = true;
						}
						if (mTopicInfo.praises != map.get(tid).praises) {
							mTopicInfo.praises = map.get(tid).praises;
							extis = true;
						}
						boolean before = mTopicInfo.praised;
						mTopicInfo.setPraised(map.get(tid).praised);
						// XOR of the old and new praised values. It is true only when setPraised
						// changed the flag, which together with a changed counter triggers the
						// refresh broadcast.
						boolean praised = (before ^ mTopicInfo.praised);
						if (extis || praised) {
							Utils.sendRefreshDataBroadCast(mContext, tid, mTopicInfo.forwards, mTopicInfo.replys,
									mTopicInfo.praises, mTopicInfo.glances, false, null);
						}
						return TaskResult.OK;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return TaskResult.FAILED;
		}
	}

}
