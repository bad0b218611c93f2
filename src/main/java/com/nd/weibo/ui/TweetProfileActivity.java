package com.nd.weibo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ApplicationVariable;
import com.common.commonInterface.ISendFlowerDialogListener;
import com.common.commonInterface.contact.BlackListPerson;
import com.common.commonInterface.task.BirthBlessResult;
import com.common.commonInterface.task.BirthUserData;
import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.chat.image.ShowImageActivity;
import com.nd.android.u.cloud.bean.BackPackItem;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.helper.PersonInfoBroadHelper;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.android.u.widget.WbAtView;
import com.nd.contact.ui.activity.MyContact;
import com.nd.contact.ui.activity.SchoolMateContact;
import com.nd.cropimage.bussiness.PortraitModify;
import com.nd.cropimage.ui.ModifyPortraitActivity;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.GlobalSetting;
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
import com.nd.weibo.ui.wbflow.FlowerMsgValueView;
import com.nd.weibo.ui.wbflow.SendFlowerDialog;
import com.nd.weibo.ui.wbflow.SendFlowerManagerActivity;
import com.nd.weibo.util.ConvertTweetListUtils;
import com.nd.weibo.util.ImageUtil;
import com.nd.weibo.util.RequestCode;
import com.nd.weibo.util.TweetCountForGlances;
import com.nd.weibo.util.Utils;
import com.nd.weibo.util.Weather;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nd.weibo.widget.BetterPopupWindow;
import com.nd.weibo.widget.HomePageTabFragment;
import com.nd.weibo.widget.MarqueeText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the action bar and header views, the item listener for timeline
 * rows, and the send-flower dialog listener whose onSuccessNum updates the flower count.
 */
public class TweetProfileActivity extends FragmentActivity implements
		OnClickListener,OnItemClickListener, ISendFlowerDialogListener {
	private PullToRefreshListView mListView;
	private View mHeaderView;
	private View mEmptyView;
	private View mFootView;
	private TweetListAdapter mAdapter;
	private ServerCallback mCallback;
	private ImageView mImgCover;
	private HeaderViewHolder mHeaderViewHolder;
	private UserPageInfo mWeiboUser;
	private OapUser mOapUser;
	
	/**
	 * Set once in onCreate to MINE or OTHER; it decides which action-bar buttons appear, which
	 * receiver cases apply, and whether a Sina uid is sent with timeline requests.
	 */
	private int mWhose;
	/**
	 * 自己的个人主页
	 */
	private static final int MINE = 0;
	/**
	 * 他人的个人主页
	 */
	private static final int OTHER = 1;

	/**
	 * mLastAction records whether the latest timeline request was a pull refresh or a load-more,
	 * so a late older-page result can be dropped; mIsMoreLoading turns false when an older page
	 * comes back empty and back to true after a successful refresh.
	 */
	private static final int LAST_ACTION_GET_MORE = 0;
	private static final int LAST_ACTION_REFRESH = 1;
	private boolean mIsMoreLoading = true;
	private int mLastAction = LAST_ACTION_GET_MORE;

	private Button mBtnFollow;
	private Button mblessingBtn;
	private TextView mTxtHeartNum;
	private ImageView mAddOneImg;
	private TextView mTextSendGift;

	private long mUid;
	private GetBirthuserTask getBirthuserTask;
	private AddHiddenLoveTask mAddHiddenLoveTask;
	/**
	 * Stays 0 on someone else's page; on your own page it takes the bound Sina uid from mWeiboUser
	 * or the access token and is sent with every timeline request.
	 */
	private long mSinaUid = 0;
	private HomePageTabFragment mFragment;
	/**
	 * Filled only by GetUserTask on someone else's page, and flipped by MoreActionTask; the popup
	 * menu reads it to pick both its label and which blacklist action to run.
	 */
	private boolean mIsInBlackList = false;
	/**
	 * On someone else's page the whole record is fetched; on your own page a local instance is
	 * created once and only receiveFlowerNum is filled in.
	 */
	private FlowerMessageInfo mFlowerInfo;
	private GetblessTask getblessTask;
	/**
	 * Bless count handed back to the caller by Finish as the "blesscount" extra when it is above
	 * 0; set from the birthday data and from a successful bless.
	 */
	private int mBlessCnt = 0;
	/**
	 * GetblessTask touches the banner views only once this is true, because those view fields stay
	 * null until initBirthdayBanner has run.
	 */
	boolean isInitBirthdayBanner = false;
	/**
	 * Set when a follow tap starts a MoreActionTask and cleared in its onPostExecute, so further
	 * taps on the follow button are ignored while that request runs.
	 */
	boolean isQuickClick = false;
	
	/**
	 * Receives the result of PortraitModify: what 0 means a bad picture, 1 a finished upload, 2 an
	 * upload failure; a null message also shows the upload-failure toast.
	 */
	private Handler mHander;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_profile_page);
		Log.d("TIMECOST",
				"WEIBO 场景1：查看个人主页（个人主页中的数据内容）-Time:"
						+ System.currentTimeMillis());

		// A missing "uid" extra yields 0, which the branches below treat as the viewer's own page.
		mUid = getIntent().getLongExtra("uid", 0);

		// 自己的个人主页
		if (mUid == GlobalSetting.getUid()) {
			mWhose = MINE;
		}
		
		// 换用uid==0时，默认用自己的uid
		else if(mUid == 0) {
			mUid = GlobalSetting.getUid();
			mWhose = MINE;
		}
		
		else {
			mWhose = OTHER;
		}

		// 初始化ActionBar
		findViewById(R.id.back).setOnClickListener(this);
		mImgCover = (ImageView) findViewById(R.id.background_image);
		mListView = (PullToRefreshListView) findViewById(R.id.tweet_list_view);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeaderView = inflater.inflate(R.layout.weibo_list_header, null);
		mHeaderViewHolder = createHeaderViewHolder();
		// The header is added with null data and not selectable, so taps on it reach onItemClick
		// as a null item and are ignored there.
		mListView.getRefreshableView().addHeaderView(mHeaderView, null, false);
		mEmptyView = inflater.inflate(R.layout.tweet_profile_empty_view, null);
		if(mWhose== MINE){
			((TextView)mEmptyView.findViewById(R.id.weibo_prompt_text)).setText(R.string.weibo_no_tweet_me);
		}else{
			((TextView)mEmptyView.findViewById(R.id.weibo_prompt_text)).setText(R.string.weibo_no_tweet_other);
		}

		mFootView = (LinearLayout) inflater
				.inflate(R.layout.list_view_footer, null);
		// The empty view and the loading footer are both fixed footers that stay attached and are
		// switched by visibility; the empty view is added first, so it sits above the loading
		// footer.
		mListView.getRefreshableView().addFooterView(mEmptyView, null, false);
		mListView.getRefreshableView().addFooterView(mFootView, null, false);
		mAdapter = new TweetListAdapter(this);
		mAdapter.setCurUid(mUid);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				mLastAction = LAST_ACTION_REFRESH;
				// 更新下拉时间
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新label
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
				Manager weiBoManager = Manager.getInstance(TweetProfileActivity.this);
				weiBoManager.refreshUserTimeline(mUid, mSinaUid, true, mCallback);
				
				// 刷新用户信息
				new GetUserTask().execute();
				
				// 刷新生日信息
                if(getBirthuserTask != null && getBirthuserTask.getStatus() == Status.FINISHED) {
                    getBirthuserTask = new GetBirthuserTask();
                    getBirthuserTask.execute();
                }
			}
		});

		mListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// 上拉加载更多,拉到最底部。去获取更旧微博
						if (!mIsMoreLoading) {
							return;
						}
						// The oldest loaded post is the paging cursor: its id, as picked by
						// Utils.getLastNdTweetId, and its post_time are sent; with an empty list
						// no request is made and only the adapter is notified.
						TopicInfo oldestTweet = (TopicInfo) mAdapter.getLastItem();
						if (oldestTweet != null) {
							mFootView.setVisibility(View.VISIBLE);
							mLastAction = LAST_ACTION_GET_MORE;
							Manager weiBoManager = Manager.getInstance(TweetProfileActivity.this);
						
							weiBoManager.getOlderUserTimeline(mUid, mSinaUid, 
									Utils.getLastNdTweetId(mAdapter.getData(), oldestTweet),
									oldestTweet.post_time, mCallback);
						}
						mAdapter.notifyDataSetChanged();
					}
				});
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2,
					int arg3) {
			}
		});

		findViewById(R.id.arrow_to_setting).setVisibility(View.VISIBLE);
		// Needed before GetUserTask runs, since that task's onPostExecute passes mCallback to
		// refreshUserTimeline.
		mCallback = new ServerCallback();
		// 显示用户信息
		new GetUserTask().execute();
		// 显示天气信息
		new GetWeatherTask().execute();
		
		// The "like-event", "refresh_data" and homepage-update receivers registered here are
		// unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("like-event"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mReplyOrRetweetReceiver, new IntentFilter("refresh_data"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mUpdatePersonInfoReceiver, new IntentFilter(PersonInfoBroadHelper.ACTION_HOMEPAGE_UPDATE));
		// 生日信息获取初始化
		getBirthuserTask = new GetBirthuserTask();
		getBirthuserTask.execute();
		
		// Created on the main thread, so handleMessage runs there; the avatar case of
		// mUpdatePersonInfoReceiver hands it to PortraitModify.
		mHander = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg == null ){
					ToastUtils.display(R.string.header_pic_upload_fail);
				}else{
					switch (msg.what) {
					case 0:
						mHeaderViewHolder.pbarAvatar.setVisibility(View.GONE);
						ToastUtils.display(R.string.portrait_error_picture);
						break;
					case 1:
						// On success the new avatar is announced for mUid and reloaded here;
						// updateAvatar also hides the upload progress bar.
						PersonInfoBroadHelper.INSTANCE.sendUpdateAvaBroadCast(mUid);
						updateAvatar();
						break;
					case 2:
						mHeaderViewHolder.pbarAvatar.setVisibility(View.GONE);
						ToastUtils.display(R.string.header_pic_upload_fail);
						break;

					default:
						break;
					}
				}
			}
		};
	}

	/**
	 * Showing the empty view also hides the loading footer; hiding it leaves the footer's
	 * visibility as it was.
	 */
	private void showEmptyView(boolean toShow) {
		if (toShow) {
			mFootView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 初始化生日栏
	 * 0:未被祝福, 1:已被祝福
	 */
	private void initBirthdayBanner(int isblessed, int blesscount) {
	    // Runs only from GetBirthuserTask when the user has a birthday today; the views come from
	    // the activity layout, not the list header. An isblessed of 1 swaps the bless button for
	    // the gift text, and on your own page that swap happens whatever isblessed is, with the
	    // heart count opening the list of gift givers.
	    View view = this.findViewById(R.id.birthday_banner);
		mTxtHeartNum = (TextView) findViewById(R.id.heart_num);
		mTextSendGift = (TextView) findViewById(R.id.send_gift_txt);
		mAddOneImg = (ImageView) findViewById(R.id.add_one_img);
		mAddOneImg.setBackgroundResource(R.drawable.add_one_gif);
		mblessingBtn = (Button) findViewById(R.id.blessing_btn);
		mTxtHeartNum.setText("" + blesscount);
		if (isblessed == 1) {
			mblessingBtn.setVisibility(View.GONE);
			mTextSendGift.setVisibility(View.VISIBLE);
		}
		
		// 点击祝福按钮
		mblessingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getblessTask = new GetblessTask();
				getblessTask.execute();
			}
		});
		
		// 点击送礼按钮
		mTextSendGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending gifts is not offered yet; the tap only shows a notice toast.
				ToastUtils.display(v.getContext(), "暂不支持，敬请期待");
			}
		});
		
		if(mWhose == MINE){
			mTextSendGift.setVisibility(View.VISIBLE);
			mblessingBtn.setVisibility(View.GONE);
			mTextSendGift.setText(R.string.happy_birthday);	
			mTxtHeartNum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					WeiboCallOtherModel.doBirthdayGiftGiver(TweetProfileActivity.this);
				}
			});
		}
		
		view.setVisibility(View.VISIBLE);
		
		// Set last so GetblessTask sees the banner fields only after all of them were assigned.
		isInitBirthdayBanner = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mWeiboUser != null)
		{
			int bindState = Manager.getInstance(this).getBindState(Manager.BUSINESSID_GET_TEETLIST_FRIENDS);
			// Bind states STATE_CHANGED and STATE_UNBIND trigger a re-fetch with the bound Sina
			// uid, which is used only on your own page.
			if (Manager.STATE_CHANGED == bindState || Manager.STATE_UNBIND == bindState) {
				// 已经绑定成功后，下拉刷新以及加载完毕，需要重新拉取当前账号下的新浪微博的内容
				Manager weiBoManager = Manager.getInstance(this);
				// Reset first so that someone else's page, or a missing token, falls back to 0
				// before the re-fetch.
				mSinaUid = 0;
				if ((null != GlobalSetting.accessTokenSina) && (mWhose == MINE)) {
					mSinaUid = Long
							.valueOf(GlobalSetting.accessTokenSina.msinaUid);
				}
				weiBoManager.refreshUserTimeline(mUid, mSinaUid, true, mCallback);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to your own page reloads the flower message, which other screens may have
		// changed.
		if (mWhose == MINE) {
			setRequestMsg();
		}
	}

	private void setRequestMsg() {
		// Reads the stored flower-message record of type 1 for mUid from the local database.
		FlowerMessageInfo mRequestInfo = NdWeiboDatabase.getInstance(this)
				.getFlowerMessageInfo(mUid, 1);
		// 当个人主页是他人的时候，即使存在该人发送给自己鲜花的通知，如果他人没有设置该通知，则也不显示出来
		if (mWhose == OTHER
				&& !FlowerMsgValueView.hasSetFlowerMsg(mRequestInfo)) {
			// On someone else's page the message row is hidden unless that user set a flower
			// message; in every other case it is shown with the record, even a null one.
			mHeaderViewHolder.viewMsgValue.setVisibility(View.GONE);
		} else if (null != mHeaderViewHolder
				&& null != mHeaderViewHolder.viewMsgValue) {
			mHeaderViewHolder.viewMsgValue.setVisibility(View.VISIBLE);
			mHeaderViewHolder.viewMsgValue.setValue(mRequestInfo);
		}

	}

	private void updateAvatar() {
		// Acts only on your own page, reloading the avatar from the current user's sysavatar and
		// telling the tab fragment through update(1, 0).
		if (mWhose == MINE) {
			HeadImageLoader.displayImage(mUid, ApplicationVariable.INSTANCE.getCurrentUser()
					.getSysavatar(), mHeaderViewHolder.imgAvatar);
			if (mFragment != null) {
				mFragment.update(1, 0);
			}
			// Looks the progress bar up again from the header if the holder lost it, so the hide
			// below has a view to act on.
			if(mHeaderViewHolder.pbarAvatar == null){
				mHeaderViewHolder.pbarAvatar = (ProgressBar) mHeaderView.findViewById(R.id.my_avatar_progressbar);
			}
			mHeaderViewHolder.pbarAvatar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Flushes the collected glance counts each time the page goes to the background.
		TweetCountForGlances.getInstance(this).postGlancesCount();
		
		if (null != mHeaderViewHolder && null != mHeaderViewHolder.viewMsgValue) {
			mHeaderViewHolder.viewMsgValue.onPause();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only tasks still running are cancelled; the receivers are removed to match their
		// registration in onCreate.
		if(getBirthuserTask != null && getBirthuserTask.getStatus() == Status.RUNNING) {
            getBirthuserTask.cancel(true);
        }
		
		if(mAddHiddenLoveTask != null && mAddHiddenLoveTask.getStatus() == Status.RUNNING) {
            mAddHiddenLoveTask.cancel(true);
        }

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mReplyOrRetweetReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdatePersonInfoReceiver);
	}

	/**
	 * Loads the profile from two sources: the OapUser is published through progress so avatar and
	 * name appear before the slower weibo lookup ends, and mWeiboUser, mIsInBlackList and
	 * mFlowerInfo are written on the background thread and read in onPostExecute.
	 */
	private class GetUserTask extends AsyncTask<Void, OapUser, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			NdWeiboManager manager = NdWeiboManager.getInstance(TweetProfileActivity.this);
			
			// 从业务平台获取当前用户信息
			publishProgress(WeiboCallOtherModel.synGetOapUser(mUid));
			
			// 从微博服务获取当前用户的相关信息
			mWeiboUser = manager.getUserPageInfo(mUid);
	   
			// Someone else's page also needs the blacklist state and the full flower record; a
			// failed flower lookup is logged and leaves mFlowerInfo as it was.
			if(mWhose == OTHER){	
				mIsInBlackList = WeiboCallOtherModel.isInBlackList(mUid);
				try {
					mFlowerInfo = manager.getUserFlowerInfo(mUid);
				} catch (WeiBoException e) {
					e.printStackTrace();
				}	
			}else{
				try {
					// The flower record is created once on your own page and reused by later
					// refreshes, which only overwrite the received count.
					if(mFlowerInfo == null) {
						mFlowerInfo = new FlowerMessageInfo();
					}
					mFlowerInfo.receiveFlowerNum = manager.getUserReceiveFlower(mUid);
				} catch (WeiBoException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(OapUser... values) {
			if (values != null && values.length > 0) {
				// values[0] is whatever synGetOapUser returned; it fills the avatar, the scrolling
				// name and the signature and age badge.
				mOapUser = values[0];
				HeadImageLoader.displayImage(mUid, mOapUser.getSysavatar(), mHeaderViewHolder.imgAvatar);
				mHeaderViewHolder.imgAvatar.setOnClickListener(TweetProfileActivity.this);
				final String name = mOapUser.getUserName();
				mHeaderViewHolder.txtName.setText(name);
				Utils.setMarqueeText(TweetProfileActivity.this, name,
						mHeaderViewHolder.txtName);
				updateInfo(mOapUser.getSignature(), mOapUser.getAge(), mOapUser.getGender());
				// The settings link is wired only once user data has arrived.
				findViewById(R.id.go_setting).setOnClickListener(TweetProfileActivity.this);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			// The timeline request waits for mWeiboUser because your own page takes its Sina uid
			// from it; if the lookup returns null, neither the header nor the timeline is loaded.
			if (mWeiboUser != null) {
			    
			    // 获取完用户信息后，再取微博列表
				if (mWhose == MINE) {
					mSinaUid = mWeiboUser.weibo_uid;
				} else {
					mSinaUid = 0;
				}
				// Runs on every successful load, including pull refreshes, so the tab fragment is
				// replaced each time.
				initHeaderView();
				Manager weiBoManager = Manager.getInstance(TweetProfileActivity.this);
				weiBoManager.refreshUserTimeline(mUid, mSinaUid, true, mCallback);
			}
		}
	}

	private class GetWeatherTask extends AsyncTask<Void, Void, Weather> {

		@Override
		protected Weather doInBackground(Void... arg0) {
			// Asks for the forecast of a fixed location code; a null result keeps the default
			// cover and weather views.
			return Weather.syncGetWeather(TweetProfileActivity.this,
					"101230101");
		}

		@Override
		protected void onPostExecute(Weather result) {

			if (result != null) {
			    mImgCover.setImageResource(result.getCoverResourceId());
				mHeaderViewHolder.llWeather.setBackgroundResource(R.drawable.weather_txt_bg);
				mHeaderViewHolder.txtWeather.setText(result.getForecastWeather());
				mHeaderViewHolder.imgWeatherIcon.setImageResource(result.getWeatherResourceId());
				mHeaderViewHolder.txtWeatherTemperature.setText(result.getForecastTemp());
				
			}
			super.onPostExecute(result);
		}

	}
	
	@Override
    public void onSuccessNum(Context context, int totalNum,
            List<BackPackItem> backPackList) {
	    // If the flower record has not loaded yet, the new total is parked in mSendFlowSuc for
	    // initHeaderView; e.g. a total of 12 arriving early is applied when the header is built,
	    // provided a record exists by then.
	    if(mFlowerInfo == null) {
	        mSendFlowSuc = totalNum;
	    } 
	    else {
	        mSendFlowSuc = 0;
	        mFlowerInfo.receiveFlowerNum = totalNum;
            mHeaderViewHolder.actionTv.setText(String.valueOf(mFlowerInfo.receiveFlowerNum));
        }
        
    }

    @Override
    public void onCancel(Context context) {
       
    }
    
    /**
     * Total reported by the send-flower dialog before mFlowerInfo existed; 0 means nothing is
     * waiting.
     */
    private int mSendFlowSuc = 0;
	/**
	 * Called from GetUserTask.onPostExecute only when mWeiboUser is non-null, so the nickName and
	 * is_following reads below rely on that.
	 */
	private void initHeaderView() {
		if (mWhose == MINE) {
			findViewById(R.id.chat_to).setVisibility(View.GONE);
			((TextView) findViewById(R.id.actionbar_title)).setText(R.string.my_home_page);
		} else {			
			// 打开菜单
			findViewById(R.id.more).setVisibility(View.VISIBLE);
			findViewById(R.id.more).setOnClickListener(this);
			findViewById(R.id.chat_to).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_to).setOnClickListener(this);
			((TextView) findViewById(R.id.actionbar_title)).setText(new StringBuilder(String.valueOf(mWeiboUser.nickName)).append(getResources().getString(R.string.home_page)).toString());
			
		}

		// 请求我的消息
		setRequestMsg();
			
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Fragment type: 0 for your own page, 1 for someone else's.
		int type = mWhose == MINE ? 0 : 1;
		if (mWhose == OTHER) {
			mBtnFollow = (Button) findViewById(R.id.follow_me);
			mBtnFollow.setVisibility(View.VISIBLE);
			mBtnFollow.setOnClickListener(this);
			if (mWeiboUser.is_following) {
				mBtnFollow
						.setBackgroundResource(R.drawable.follow_background);
				mBtnFollow.setText(getString(R.string.unfollow));
			} else {
				mBtnFollow
						.setBackgroundResource(R.drawable.follow_background);
				mBtnFollow.setText(getString(R.string.following_ta));
			}
		}
		// The transaction is skipped once the activity is finishing, and committed allowing state
		// loss because it runs from an async callback that can land after state was saved.
		if (!isFinishing()) {
			findViewById(R.id.other_profile_contain).setVisibility(View.VISIBLE);
			// Passes the getNDUap_uid of mOapUser, or 0 when the OapUser lookup has not delivered
			// one.
			mFragment = HomePageTabFragment.getInstance(mUid,
					mOapUser == null ? 0 : mOapUser.getNDUap_uid(), type,
					mWeiboUser);
			fragmentTransaction.replace(R.id.other_profile_contain, mFragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
		
	            
        // These three fixed uids get no flower button or count; onClick checks the same three
        // before acting on the button.
        if(mUid != 10003057 && mUid != 666666666 && mUid != 999999999) {
            mHeaderViewHolder.actionButton.setVisibility(View.VISIBLE);
            mHeaderViewHolder.actionTv.setVisibility(View.VISIBLE);
            // Applies a total parked by onSuccessNum, then clears it so it is applied once.
            if(mSendFlowSuc != 0 && mFlowerInfo != null) {
                 mFlowerInfo.receiveFlowerNum = mSendFlowSuc;
                 mSendFlowSuc = 0;
            }
            if(mFlowerInfo != null) {
                mHeaderViewHolder.actionTv.setText(String.valueOf(mFlowerInfo.receiveFlowerNum));
            }
            mHeaderViewHolder.actionButton.setOnClickListener(this);
        }
        else {
            mHeaderViewHolder.actionButton.setVisibility(View.GONE);
            mHeaderViewHolder.actionTv.setVisibility(View.GONE);
        }
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		// Back goes through Finish so the bless count reaches the caller; no key is passed to
		// super and the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Finish();
		}
		return false;
	}
	
	public void Finish(){
		// With no blesses no result is set, so the caller gets the default result.
		if (mBlessCnt > 0) {
			Intent it = new Intent();
			it.putExtra("blesscount", mBlessCnt);
			it.putExtra("uid", mUid);
			setResult(RESULT_OK, it);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			Finish();
		} else if (id == R.id.go_setting) {
			if (mWhose == MINE) {
				Intent intent = new Intent(this, MyContact.class);
				startActivityForResult(intent, RequestCode.REQUEST_MODIFY_MY_INFO);
			} else {
				Intent intent = new Intent(this, SchoolMateContact.class);
				intent.putExtra("lUid", mUid);
				startActivityForResult(intent, RequestCode.REQUEST_MODIFY_OTHER_INFO);
			}
		} else if (id == R.id.my_avatar) {
			// Your own page reloads the avatar and opens the portrait editor; someone else's page
			// opens a viewer on their face image at the "f640" size.
			if (mWhose == MINE) {
				// 更新头像
				HeadImageLoader.displayImage(mUid, WeiboCallOtherModel.getUserSysAvatarId(mUid), mHeaderViewHolder.imgAvatar);
				// 修改头像
				Intent intent = new Intent(this, ModifyPortraitActivity.class);
				intent.putExtra("MINE", true);
				intent.putExtra("uid", mUid);
				startActivityForResult(intent, RequestCode.REQUEST_MODIFY_AVARTAR);
			} else {
				Intent intent = new Intent();
				// 查看头像
				Bundle bundle = new Bundle();
				bundle.putString("url", HeadImageLoader.getFaceUrl(mUid, "f640"));
				bundle.putInt("optionType", 0);
				intent.putExtras(bundle);
				intent.setClass(this, ShowImageActivity.class);
				startActivity(intent);
			}
		} else if (id == R.id.chat_to) {
			WeiboCallOtherModel.openChat(this, mUid);
		} else if (id == R.id.more) {
			// The popup waits for mWeiboUser because its @-mention entry reads the nickname and
			// uid from it.
			if (mWeiboUser != null) {
				MoreActionPopupWindow popWindow = new MoreActionPopupWindow(v);
				popWindow.showLikePopDownMenu();
			}
		} else if (id == R.id.profile_action_button) {
			if (mUid !=  10003057 && mUid != 666666666 && mUid != 999999999) {
	            if (mWhose == OTHER) {
	                // Someone else's page needs network for the send dialog, which reports back
	                // through onSuccessNum; your own page opens the flower manager for a result.
	                if (!CommUtil.JudgeNetWorkStatus(this)) {
	                    ToastUtils.display(R.string.net_warn_no_network);
	                } else {
	                    SendFlowerDialog sFDialog = new SendFlowerDialog(this, this);
	                    sFDialog.showDialog(mUid);
	                }
	            } else {
	                Intent intent = new Intent(this, SendFlowerManagerActivity.class);
	                startActivityForResult(intent, RequestCode.REQUEST_FLOWER);
	            }
            }
		} else if (id == R.id.follow_me) {
			 // The guard is cleared in MoreActionTask.onPostExecute, so only one follow or
			 // unfollow request is in flight from this button.
			 if (!isQuickClick){
				 isQuickClick = true;
			        if (mWeiboUser.is_following) {
			            new MoreActionTask(MoreActionTask.ACTION_UNFOLLOW).execute(mWeiboUser.uid);
			        } else {
			            new MoreActionTask(MoreActionTask.ACTION_FOLLOW).execute(mWeiboUser.uid);
			        }}
		}

	}

	/**
	 * Handles "like-event": with afterDelete2Refresh set it removes the post with deleteTweetId
	 * from the list, otherwise it sets the like flag on the post with the given id; the empty view
	 * is then matched to whether any posts remain.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 取消喜欢，删除，刷新
			boolean flag = intent.getBooleanExtra("afterDelete2Refresh", false);
			if (flag) {
				TopicInfoList list = mAdapter.getData();
				if (list != null) {
					list.removeItemByID(intent.getLongExtra("deleteTweetId", 0));
					mAdapter.notifyDataSetChanged();
				}
			} else {
				long id = intent.getLongExtra("id", 0);
				boolean isLike = intent.getBooleanExtra("like", false);
				mAdapter.setLike(id, isLike);
				mAdapter.notifyDataSetChanged();
			}
			
			if(mAdapter.getData() == null || mAdapter.getData().isEmpty()) {
				showEmptyView(true);
			} else {
				showEmptyView(false);
			}
			
		}
	};

	/**
	 * Menu shown from the more button on someone else's page; the blacklist label reflects
	 * mIsInBlackList when the menu is built, and every tap runs its action and then closes the
	 * menu.
	 */
	private class MoreActionPopupWindow extends BetterPopupWindow implements
			OnClickListener {
		Button addToBlacklist;

		public MoreActionPopupWindow(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			// inflate layout
			LayoutInflater inflater = (LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View root = inflater.inflate(R.layout.weibo_profile_popup_window_other, null);

			root.findViewById(R.id.back_home).setOnClickListener(this);
			root.findViewById(R.id.at).setOnClickListener(this);
			root.findViewById(R.id.hiddenlove).setOnClickListener(this);
			
			addToBlacklist = (Button) root.findViewById(R.id.add_to_blacklist);
			if (!mIsInBlackList) {
				addToBlacklist.setText(R.string.add_to_black_list);
			} else {
				addToBlacklist.setText(R.string.move_out_black_list);
			}
			addToBlacklist.setOnClickListener(this);

			setContentView(root);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back_home) {
				// Leaves with finish rather than Finish, so no bless result is set on this path.
				WeiboCallOtherModel.toMainFrame(TweetProfileActivity.this, 3);
				finish();
			} else if (id == R.id.add_to_blacklist) {
				if (mIsInBlackList) {
					// 当前处于黑名单内
					new MoreActionTask(MoreActionTask.ACTION_REMOVE_FORM_BLACKLIST).execute(mUid);
				} else {
					// 当前处于非黑名单内
					new MoreActionTask(MoreActionTask.ACTION_ADD_TO_BLACKLIST).execute(mUid);
				}
			} else if (id == R.id.at) {
				Intent intent = new Intent(TweetProfileActivity.this, TweetComposeActivity.class);
				intent.putExtra("content", WbAtView.getMTagString(mWeiboUser.nickName, mWeiboUser.uid));
				startActivity(intent);				
			} else if (id == R.id.hiddenlove) {
				// Fetches the current hidden-love data first; its quota then decides which dialog
				// follows.
				new GetHiddenLoveMeTask(TweetProfileActivity.this, R.string.loading).execute();
			}
			dismiss();
		}
	}

	/**
	 * Restores the loading spinner and text after an end-of-data state; called when a refresh
	 * succeeds.
	 */
	private void revertFootViewState() {
		mFootView.findViewById(R.id.progressBar_footer).setVisibility(
				View.VISIBLE);
		((TextView) mFootView.findViewById(R.id.text_footer))
				.setText(R.string.foot_loading);
	}

	/**
	 * Routes timeline results by business id; a success passes the list and null error, a failure
	 * passes a null list and the exception, and both handlers post their UI work with
	 * runOnUiThread.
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
		public void onError(int BusinessID, NdWeiboException e) {
			if (BusinessID == Manager.BUSINESSID_GET_TEETLIST_USER) {
				afterGetNewTweetList(null, e);
			} else if (BusinessID == Manager.BUSINESSID_GET_OLDER_TEETLIST_USER) {
				afterGetMoreTweetList(null, e);
			}
		}
	}

	private void afterGetNewTweetList(final TopicInfoList tweetList, final NdWeiboException e) {
		// The list is converted before the UI work is posted, so the adapter receives converted
		// items.
		ConvertTweetListUtils.convertTopicList(tweetList, true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
				if (!CommUtil.JudgeNetWorkStatus(TweetProfileActivity.this)) {
					Toast.makeText(TweetProfileActivity.this,
							R.string.net_warn_no_network, Toast.LENGTH_SHORT)
							.show();
				}
				// A successful refresh replaces the whole adapter list, restores the footer,
				// matches the empty view to the list, stamps the update label and re-enables
				// paging; an empty list counts as success and shows the empty view.
				if (e == null && tweetList != null) {
					TweetProfileActivity.this.revertFootViewState();
					mAdapter.setData(tweetList);
					mAdapter.notifyDataSetChanged();

					if (tweetList.isEmpty()) {
						showEmptyView(true);
					} else {
						showEmptyView(false);
					}
					// 设置最后更新时间
					String label = DateUtils.formatDateTime(getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);

					mIsMoreLoading = true;	
				} else if(e != null && !TextUtils.isEmpty(e.getMessage())) {
					ToastUtils.display(e.getMessage());
				} else {
					ToastUtils.display(getString(R.string.get_weibo_fail_msg));
				}

			}
		});
	}

	private void afterGetMoreTweetList(final TopicInfoList tweetList, final NdWeiboException e) {
		ConvertTweetListUtils.convertTopicList(tweetList, true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The loading footer is hidden first, so every outcome below starts from a hidden
				// footer.
				mFootView.setVisibility(View.GONE);

				// E.g. the user scrolls to the bottom, then pulls to refresh before the older page
				// returns: mLastAction is now REFRESH, so that page is dropped instead of being
				// appended to the fresh list.
				if (mLastAction == LAST_ACTION_REFRESH) {
					return;
				}
				if (!CommUtil.JudgeNetWorkStatus(TweetProfileActivity.this)) {
					Toast.makeText(TweetProfileActivity.this, R.string.net_warn_no_network, Toast.LENGTH_SHORT).show();
					return;
				}
				if (e == null && tweetList != null) {
					// An empty older page marks the end: paging stops and the footer shows the
					// no-more-data text without a spinner.
					if (tweetList.size() == 0) {
						// 加载更多已经到底
						mIsMoreLoading = false;
						mFootView.setVisibility(View.VISIBLE);
						mFootView.findViewById(R.id.progressBar_footer).setVisibility(View.GONE);
						((TextView) mFootView.findViewById(R.id.text_footer)).setText(R.string.foot_no_more_data);
					} else {
						mAdapter.addTweetList(tweetList);
						mAdapter.notifyDataSetChanged();
					}
				}  else if(e != null && !TextUtils.isEmpty(e.getMessage())) {
					ToastUtils.display(e.getMessage());
				} else {
					ToastUtils.display(getString(R.string.get_weibo_fail_msg));
				}
			}
		});
	}

	/**
	 * Confirmation dialog; agreeing starts AddHiddenLoveTask.
	 */
	private void showAddDlg() {
		Utils.showAlertDialog(this, getResources().getString(R.string.hidden_love_ta),
				getResources().getString(R.string.hidden_love_notify), new ImageUtil.DoDialogListener() {
					@Override
					public void onPositiveClick(DialogInterface dialog, int which) {
						startAddHiddenLove();
					}

					@Override
					public void onNegativeClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	private void startAddHiddenLove() {
		// Starts a new task only when none is running, so repeated confirmations do not send
		// duplicate requests.
		if (mAddHiddenLoveTask == null || mAddHiddenLoveTask.getStatus() != Status.RUNNING) {
			mAddHiddenLoveTask = new AddHiddenLoveTask();
			mAddHiddenLoveTask.execute();
		}
	}

	/**
	 * Shown when the hidden-love quota is used up; the positive button opens the manager with the
	 * fetched data as a JSON string.
	 */
	private void showManageDlg(final JSONObject loveInfo) {
		Utils.showAlertDialog(this, getResources().getString(R.string.hidden_love_too_much),
				getResources().getString(R.string.hidden_love_too_much_explain),
				getResources().getString(R.string.go_hidden_love_manager), new ImageUtil.DoDialogListener() {
					@Override
					public void onPositiveClick(DialogInterface dialog, int which) {
						WeiboCallOtherModel.doHiddenLoveManage(TweetProfileActivity.this, loveInfo.toString(), true);
					}

					@Override
					public void onNegativeClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Fetches the viewer's hidden-love data behind a progress dialog; doInBackground returns 0
	 * when data came back and -1 otherwise, with a communication-failure text preloaded into
	 * mErrorMsg in the constructor.
	 */
	private class GetHiddenLoveMeTask extends ProgressTask {
		private JSONObject loveInfo;
		public GetHiddenLoveMeTask(Context context, int resId) {
			super(context, resId);
			mErrorMsg.append("对不起，通信失败请稍后再试！");
		}
		
		@Override
		protected void doSuccess() {
			try {
				// A quota of 0 leads to the manager dialog and any other value to the add dialog;
				// a missing "quota" key throws, is logged, and shows neither.
				int quota = loveInfo.getInt("quota");
				if(quota == 0) {
					showManageDlg(loveInfo);
				}
				else {
					showAddDlg();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			loveInfo = WeiboCallOtherModel.getMyHiddenLoveInfos();
			return loveInfo != null ? 0 : -1;
		}
		
	}
	
	/**
	 * addHiddenLove fills errorMsg on failure, and onPostExecute shows either the success text or
	 * that message.
	 */
	private class AddHiddenLoveTask extends AsyncTask<Void, Void, Boolean> {
		StringBuilder errorMsg = new StringBuilder();
		@Override
		protected void onPostExecute(Boolean result) {
			ToastUtils.display(TweetProfileActivity.this, result ? TweetProfileActivity.this.getResources().getString(
					R.string.hidden_love_success)
					: errorMsg.toString());
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return WeiboCallOtherModel.addHiddenLove(mUid, errorMsg);
		}

	}

	/**
	 * Runs one follow, unfollow or blacklist action for the uid in params[0]; mErrorMsg gathers
	 * the toast text for success as well as failure, onPostExecute updates the shared fields only
	 * on success, and isQuickClick is cleared whatever the outcome.
	 */
	private class MoreActionTask extends AsyncTask<Long, Void, Boolean> {
		public static final int ACTION_UNFOLLOW = 0;
		public static final int ACTION_FOLLOW = 1;
		public static final int ACTION_ADD_TO_BLACKLIST = 2;
		public static final int ACTION_REMOVE_FORM_BLACKLIST = 3;

		private int type;
		private StringBuilder mErrorMsg;
		private Manager mWeiBoManager = Manager.getInstance(TweetProfileActivity.this);
		public boolean isFollowing;

		public MoreActionTask(int type) {
			super();
			this.type = type;
			this.mErrorMsg = new StringBuilder();
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			boolean success = false;
			if (type == ACTION_UNFOLLOW) {
				ArrayList<Long> uidList = new ArrayList<Long>(1);
				uidList.add(params[0]);
				try {
					success = mWeiBoManager.unFollow(uidList);
					if (success) {
						mErrorMsg.append(getString(R.string.unfollow_success));
						// The friend relation is dropped after the unfollow and gets the same
						// builder, so its text can follow the success text.
						WeiboCallOtherModel.relieveFriend(params[0], mErrorMsg);
					} else {
						mErrorMsg.append(getString(R.string.unfollow_error));
					}

				} catch (WeiBoException e) {
					if (!TextUtils.isEmpty(e.getMessage())) {
						mErrorMsg.append(e.getMessage());
					} else {
						mErrorMsg.append(getString(R.string.unfollow_error));
					}
				}

			} else if (type == ACTION_FOLLOW) {
				ArrayList<Long> uidList = new ArrayList<Long>(1);
				uidList.add(params[0]);
				try {
					success = mWeiBoManager.follow(uidList, true);
					if (success) {
						mErrorMsg.append(getString(R.string.follow_success));
						WeiboCallOtherModel.addFriend(params[0], mErrorMsg);
					} else {
						mErrorMsg.append(getString(R.string.follow_error));
					}

				} catch (WeiBoException e) {
					if (!TextUtils.isEmpty(e.getMessage())) {
						mErrorMsg.append(e.getMessage());
					} else {
						mErrorMsg.append(getString(R.string.follow_error));
					}

				}
			} else if (type == ACTION_ADD_TO_BLACKLIST) {
				// Captured before blacklisting because onPostExecute uses it to undo the follow
				// state and count.
				isFollowing = mWeiboUser.is_following;
				success = WeiboCallOtherModel.addToBlackList(params[0]);
				int resId = R.string.add_blacklist_error;
				if (success) {
					resId = R.string.add_blacklist_sucess;
				}
				mErrorMsg.append(getString(resId));
			} else if (type == ACTION_REMOVE_FORM_BLACKLIST) {
				success = WeiboCallOtherModel.delFromBlackList(params[0]);
				int resId = R.string.delete_blacklist_error;
				if (success) {
					resId = R.string.delete_blacklist_success;
				}
				mErrorMsg.append(getString(resId));
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ToastUtils.display(TweetProfileActivity.this, mErrorMsg.toString());
			if (result) {
				if (type == ACTION_UNFOLLOW) {
					mWeiboUser.is_following = false;
					mBtnFollow.setText(getString(R.string.following_ta));
					doAfterUnFollow();
				} else if (type == ACTION_FOLLOW) {
					mWeiboUser.is_following = true;
					mBtnFollow.setText(getString(R.string.unfollow));
					// Following raises the local fan count by one and passes it to the fragment;
					// unfollowing lowers it through doAfterUnFollow.
					mWeiboUser.fans++;
					if (mFragment != null)
						mFragment.updateFollower(
								1,
								mWeiboUser.fans);
				} else if (type == ACTION_ADD_TO_BLACKLIST) {
					mIsInBlackList = true;
					if (isFollowing) {
						mWeiboUser.is_following = false;
						mBtnFollow.setText(getString(R.string.following_ta));
						doAfterUnFollow();
					}
				} else if (type == ACTION_REMOVE_FORM_BLACKLIST) {
					mIsInBlackList = false;
				}
			}

			isQuickClick = false;
		}
	}

	private void updateInfo(String sign, String age, int gender) {
		// A null signature leaves the current text, which lets the other-info receiver update only
		// age and gender.
		if (null != sign) {
			mHeaderViewHolder.txtSignature.setText(sign);
		}
		// Gender 1 gets the boy badge and every other value the girl badge; the age text is set in
		// both cases.
		if (gender == 1) {
			mHeaderViewHolder.txtAge
					.setBackgroundResource(R.drawable.level_boy_bg);
			mHeaderViewHolder.txtAge.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.level_boy_symbol, 0, 0, 0);
		} else {
			mHeaderViewHolder.txtAge
					.setBackgroundResource(R.drawable.level_girl_bg);
			mHeaderViewHolder.txtAge.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.level_girl_symbol, 0, 0, 0);
		}
		mHeaderViewHolder.txtAge.setText(age);
	}

	private void doAfterUnFollow() {
		// The count is lowered only while above 0; e.g. a count of 0 stays 0 and the fragment is
		// not told.
		if (mWeiboUser.fans > 0) {
			mWeiboUser.fans--;
			if (mFragment != null)
				mFragment.updateFollower(
						0,
						mWeiboUser.fans);
		}
	}

	/**
	 * Caches the views inside the list header; pbarAvatar can be looked up again by updateAvatar.
	 */
	private class HeaderViewHolder {
		ImageView imgAvatar;
		MarqueeText txtName;
		TextView txtSignature;
		TextView txtAge;

		Button actionButton;
		TextView actionTv;

		LinearLayout llWeather;
		TextView txtWeather;
		ImageView imgWeatherIcon;
		TextView txtWeatherTemperature;
		FlowerMsgValueView viewMsgValue;
		ProgressBar pbarAvatar;
	}

	private BroadcastReceiver mReplyOrRetweetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles "refresh_data" by passing the intent and the adapter to
			// Utils.recvRefreshDataBroadCast.
			Utils.recvRefreshDataBroadCast(intent, mAdapter);
		}
	};
	
	/**
	 * Must run after mHeaderView is inflated; a ViewStub can be inflated only once, and this
	 * method is called only from onCreate.
	 */
	private HeaderViewHolder createHeaderViewHolder() {
		HeaderViewHolder viewHolder = new HeaderViewHolder();
		viewHolder.imgAvatar = (ImageView) mHeaderView.findViewById(R.id.my_avatar);
		viewHolder.txtName = (MarqueeText) mHeaderView.findViewById(R.id.name);
		viewHolder.txtSignature = (TextView) mHeaderView.findViewById(R.id.signature);
		viewHolder.txtAge = (TextView) mHeaderView.findViewById(R.id.age);
		viewHolder.pbarAvatar = (ProgressBar) mHeaderView.findViewById(R.id.my_avatar_progressbar);
		
		ViewStub viewStub = (ViewStub) mHeaderView.findViewById(R.id.profile_item);
		View profileItem = viewStub.inflate();
		viewHolder.actionButton = (Button) profileItem.findViewById(R.id.profile_action_button);
		viewHolder.actionButton.setOnClickListener(this);
		viewHolder.actionTv = (TextView) profileItem.findViewById(R.id.profile_action_tv);
		
		viewHolder.txtWeather = (TextView) mHeaderView.findViewById(R.id.weather);
		viewHolder.imgWeatherIcon = (ImageView) mHeaderView.findViewById(R.id.weather_icon);
		viewHolder.txtWeatherTemperature = (TextView) mHeaderView.findViewById(R.id.weather_temperature);
		viewHolder.llWeather = (LinearLayout) mHeaderView.findViewById(R.id.weather_layout);
		viewHolder.viewMsgValue = (FlowerMsgValueView) mHeaderView.findViewById(R.id.wbflower_value);
		viewHolder.viewMsgValue.setViewBackground(R.drawable.wbflower_profile_msg_bg);
		viewHolder.viewMsgValue.setTextColor(getResources().getColor(R.color.white));
		
		return viewHolder;
	}
	
	/**
	 * 获取生日人信息
	 */
	private class GetBirthuserTask extends AsyncTask<Void, Void, BirthUserData> {
		@Override
		protected BirthUserData doInBackground(Void... params) {
			return WeiboCallOtherModel.getBirthuser(mUid);
		}

		@Override
		protected void onPostExecute(BirthUserData retJson) {
			super.onPostExecute(retJson);

			//如果有数据代表今天是该用户用户生日
			if(retJson != null && !TextUtils.isEmpty(retJson.strBirthday)){
				// Stored so Finish reports the count even when the viewer sends no bless.
				mBlessCnt = retJson.iBlessCount;
				initBirthdayBanner(retJson.iBlessed, mBlessCnt);
			}
		}
	}
	
	/*
	 * 送祝福
	 */
	private class GetblessTask extends AsyncTask<Void, Void, BirthBlessResult>{
		public GetblessTask() {
		}

		@Override
		protected BirthBlessResult doInBackground(Void... params) {
			// The result code decides the outcome: 200 is success, 201 a repeated bless, 401, 405,
			// 406 and 409 a generic failure, other codes show nothing, and a null result shows the
			// failure toast.
			return WeiboCallOtherModel.postBless(mUid);
		}
		
		@Override
		protected void onPostExecute(BirthBlessResult result) {
			super.onPostExecute(result);
			if (result != null) {
				switch (result.iCode) {
				case 200:
					int blesscount = result.iBlessCount;
					// A count of 0 keeps the earlier mBlessCnt, but the banner still shows the
					// value returned.
					if (blesscount > 0) {
						mBlessCnt = blesscount;
					}
					// The banner views exist only after initBirthdayBanner ran; once shown, the
					// bless button is replaced by the gift text and the plus-one image.
					if (isInitBirthdayBanner) {
						mTxtHeartNum.setText("" + blesscount);
						mTextSendGift.setVisibility(View.VISIBLE);
						mblessingBtn.setVisibility(View.GONE);
						mAddOneImg.setVisibility(View.VISIBLE);
					}
					break;
				case 401:
					ToastUtils.display(TweetProfileActivity.this,R.string.blessing_fail);
					break;
				case 406:
					ToastUtils.display(TweetProfileActivity.this,R.string.blessing_fail);
					break;
				case 409:
					ToastUtils.display(TweetProfileActivity.this,R.string.blessing_fail);
					break;
				case 201:
					ToastUtils.display(TweetProfileActivity.this,R.string.blessing_fail_double);
					break;
				case 405:
					ToastUtils.display(TweetProfileActivity.this,R.string.blessing_fail);	
					break;
				default:
					break;
				}
			}else {
				ToastUtils.display(TweetProfileActivity.this,R.string.blessing_fail);	
			}
		}
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footers were added with null data, so taps on them yield null here and are
        // ignored, as are posts that Utils.isLocalTopic reports as local.
        TopicInfo tweet = (TopicInfo) parent.getAdapter().getItem(position);
        if (tweet != null && !Utils.isLocalTopic(tweet)) {
            WeiboActivityUtils.toCommentListActivity(this, tweet);
        }
    }
    
    private BroadcastReceiver mUpdatePersonInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {

            // Dispatches on the "code" extra; most cases apply to only one of your own page or
            // someone else's.
            switch (data.getIntExtra("code", 0)) {
                case PersonInfoBroadHelper.ParamCode.PARAM_MODIFY_OTHER_INFO:
                    // Only age and gender are updated; the null signature leaves the shown one
                    // untouched.
                    if (mWhose != MINE) {
                        OapUser oapUser = (OapUser) data.getSerializableExtra("oapuser");
                        if (oapUser != null) {
                            updateInfo(null, oapUser.getAge(), oapUser.getGender());
                        }
                    }
                    break;
                case PersonInfoBroadHelper.ParamCode.PARAM_MODIFY_AVARTAR:

                    // Builds local files from the optional headUri and showUriStr extras, starts
                    // PortraitModify with mHander for the result, and deletes both files after
                    // updateImage returns.
                    if (mWhose != OTHER) {
                        Uri myAvatarUri = null;
                        Uri myShowAvatarUri = null;
                        File myAvatarFile = null;
                        File myShowAvatarFile = null;
                        if (data.hasExtra("headUri")) {
                            myAvatarUri = (Uri) data.getParcelableExtra("headUri");
                            myAvatarFile = new File(CommUtil.getImgLocalPathByUri(TweetProfileActivity.this,
                                    myAvatarUri));
                        }
                        if(data.hasExtra("showUriStr")) {
                            myShowAvatarUri = (Uri) data.getParcelableExtra("showUriStr");
                            myShowAvatarFile = new File(CommUtil.getImgLocalPathByUri(TweetProfileActivity.this,
                                    myShowAvatarUri));
                        }
                        
                        // 更新头像
                        mHeaderViewHolder.pbarAvatar.setVisibility(View.VISIBLE);
                        PortraitModify pModify = new PortraitModify(TweetProfileActivity.this, myAvatarUri,
                                myShowAvatarUri, mHander);
                        pModify.updateImage();

                        if (myAvatarFile != null && myAvatarFile.exists()) {
                            myAvatarFile.delete();
                        }
                        if (myShowAvatarFile != null && myShowAvatarFile.exists()) {
                            myShowAvatarFile.delete();
                        }
                    }
                    break;
                case PersonInfoBroadHelper.ParamCode.PARAM_PERSONALITYTAG:

                    if (mWhose != OTHER) {
                        ArrayList<TagInfo> taglist = (ArrayList<TagInfo>) data
                                .getSerializableExtra("taglist");
                        if (mFragment != null) {
                            mFragment.updateTagList(taglist);
                        }
                    }
                    break;
                case PersonInfoBroadHelper.ParamCode.PARAM_ALBUM:

                    if (mWhose != OTHER) {
                        ArrayList<Image> images = (ArrayList<Image>) data
                                .getSerializableExtra("albumlist");
                        if (mFragment != null) {
                            mFragment.updateImageList(images);
                        }
                    }
                    break;
                // Unlike the other cases, the blacklist update is applied to the fragment
                // whichever page is shown.
                case PersonInfoBroadHelper.ParamCode.PARAM_BLACKLIST:

                     ArrayList<BlackListPerson> blacklist =
                     (ArrayList<BlackListPerson>) data
                     .getSerializableExtra("blacklist");
                     if (mFragment != null) {
                     mFragment.updateBalckList(blacklist);
                     }
                    break;
                case PersonInfoBroadHelper.ParamCode.PARAM_MODIFY_MY_INFO:

                    if (mWhose != OTHER) {
                        BindUser bindser = (BindUser) data.getSerializableExtra("binduser");
                        if (bindser != null) {
                            mHeaderViewHolder.txtSignature.setText(bindser.getSignature());
                        }
                    }
                    break;
                case PersonInfoBroadHelper.ParamCode.PARAM_UPDATE_AVARTAR:
                    // Reloads only when the broadcast names this page's uid; updateAvatar itself
                    // then acts only on your own page.
                    long uidd = data.getLongExtra("oapuid", 0);
                    if(uidd == mUid){
                        updateAvatar();
                    }
                    
                    break;
                default:
                    break;
            }
        }
    };

}
