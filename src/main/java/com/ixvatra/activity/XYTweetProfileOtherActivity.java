/*
 * Shows another user's profile on top of XYTweetProfileBaseActivity, with actions to follow or
 * unfollow, blacklist, chat, send flowers, mention the user and send a hidden love. onCreate sets
 * the uid, the OTHER mode and the layouts. The header is then filled in initHeaderView and
 * processGetUserTaskPublish. Follow and blacklist clicks run a MoreActionTask in the background.
 * Its onPostExecute shows a toast and updates the shared mWeiboUser, mIsInBlackList, the header
 * buttons and the follower count in mFragment. The hidden-love path loads the viewer's quota
 * first, then shows either an add dialog or a manage dialog.
 */
package com.ixvatra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.commonInterface.ISendFlowerDialogListener;
import com.nd.android.u.chat.image.ShowImageActivity;
import com.nd.android.u.cloud.bean.BackPackItem;
import com.nd.android.u.cloud.bean.OapScore;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.android.u.widget.WbAtView;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.ui.TweetComposeActivity;
import com.nd.weibo.ui.wbflow.SendFlowerDialog;
import com.nd.weibo.util.ImageUtil;
import com.nd.weibo.util.Utils;
import com.nd.weibo.widget.BetterPopupWindow;
import com.ixvatra.android.u.ixvatraInterfaceImpl.IxvatraCallOtherModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人主页
 */
public class XYTweetProfileOtherActivity extends XYTweetProfileBaseActivity implements View.OnClickListener,
		ISendFlowerDialogListener {
	/**
	 * Reported to the caller by Finish, which puts result extras only while this count is
	 * positive.
	 */
	private int mBlessCnt = 0;
	/**
	 * Starts as an empty score so the field is non-null before processGetUserTaskPublish replaces
	 * it.
	 */
	private OapScore mOapScore = new OapScore();

	/**
	 * 他人的主页
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The uid comes from the launching intent and falls back to 0 when the extra is absent.
		mUid = getIntent().getLongExtra("uid", 0);
		mWhose = OTHER;
		mHeaderLayoutId = R.layout.ixvatra_list_header_other;
		mContentLayoutId = R.layout.ixvatra_profile_other_page;
		// These fields are assigned before super.onCreate, so any base-class setup reached from it
		// already sees this user's uid, the OTHER mode and the two layouts.
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		findViewById(R.id.back).setOnClickListener(this);
		mWriteTweet.setVisibility(View.GONE);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		TextView weibo_prompt_text = (TextView) mEmptyView.findViewById(R.id.weibo_prompt_text);
		weibo_prompt_text.setText(R.string.ixvatra_no_tweet);
	}
	
	/**
	 * The flower dialog reports the new total, which replaces receiveFlowerNum and the gift button
	 * text; the backpack list is not used, and nothing changes while mFlowerInfo is null.
	 */
	@Override
	public void onSuccessNum(Context context, int totalNum, List<BackPackItem> backPackList){
		//送花成功
		if ( mFlowerInfo != null){
			mFlowerInfo.receiveFlowerNum = totalNum;
			mHeaderViewHolder.actionButtongift.setText(String.valueOf(mFlowerInfo.receiveFlowerNum));
		}
		
	}
	
	@Override
	public void onCancel(Context context) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through Finish so the bless-count result is set before the activity closes.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			Finish();
		}
		// Returning false leaves the key event unconsumed for every key, back included.
		return false;
	}

	/**
	 * 结束当前Activity
	 */
	public void Finish() {
		// With a count of 0 no result is set, so the caller gets whatever result was set before.
		if ( mBlessCnt > 0 ) {
			Intent intent = new Intent();
			intent.putExtra( "blesscount", mBlessCnt );
			intent.putExtra( "uid", mUid );
			this.setResult( Activity.RESULT_OK, intent );
		}
		this.finish();
	}
	
	/**
	 * Only the follow/unfollow button sets this flag, and every MoreActionTask clears it in
	 * onPostExecute, so a second tap is ignored while a task is running.
	 */
	boolean isQuickClick = false;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			Finish();
		} else if (id == R.id.go_setting) {
			if (GlobalSetting.gIsNeedContactInfo) {
				IxvatraCallOtherModel.gotoJMContactAcitvity(this, mUid);
			}
		} else if (id == R.id.my_avatar) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Opens the user's face image at the f640 size in ShowImageActivity.
			bundle.putString( "url", HeadImageLoader.getFaceUrl( mOapUser.getFid(), "f640" ) );
			bundle.putInt( "optionType", 0 );
			intent.putExtras( bundle );
			intent.setClass( this, ShowImageActivity.class );
			startActivity( intent );
		} else if (id == R.id.bt_right) {// 私信
			WeiboCallOtherModel.openChat(this, mUid);
		} else if (id == R.id.more) {
			
			// 更多
			if (mWeiboUser != null ) {
				// The popup needs mWeiboUser for its @ and blacklist actions, so it opens only
				// after the user has loaded.
				MoreActionPopupWindow popWindow = new MoreActionPopupWindow(v);
				popWindow.showLikePopDownMenu();
			}
		} else if ( id == R.id.btn_gift ) {
			// The activity passes itself as the listener, so the dialog's result comes back
			// through onSuccessNum or onCancel.
			if (!CommUtil.JudgeNetWorkStatus(this)) {
				ToastUtils.display(R.string.net_warn_no_network);
			} else {
				SendFlowerDialog sFDialog = new SendFlowerDialog(this, this);
				sFDialog.showDialog(mUid);
			}
		} else if ( id == R.id.bt_left ) {
			if ( isQuickClick ) {
				return;
			}
			isQuickClick = true;
			// The current follow state picks the task, so the button toggles between following and
			// unfollowing.
			if ( mWeiboUser.is_following ) {
				new MoreActionTask(MoreActionTask.ACTION_UNFOLLOW).execute(mUid);
			} else {
				new MoreActionTask(MoreActionTask.ACTION_FOLLOW).execute(mUid);
			}
		}
	}
	
	@Override
	protected void processGetUserTaskPublish(Object obj) {
		// Only OapScore results are handled here; any other published object is ignored.
		if (obj instanceof OapScore) {
			mOapScore = (OapScore) obj;
			if (mOapScore != null) {
				mHeaderViewHolder.txtlevel.setText(new StringBuilder(getString(R.string.ixvatra_score_level))
						.append(mOapScore.getLevel()).toString());
				
				int jiFen = mOapScore.getTotalexp();
				int thisGradeJF = mOapScore.getMinscore();
				int nextGradeJF = mOapScore.getMaxscore();
				// The progress is the share of the current level's range already earned, for
				// example totalexp 250, minscore 200 and maxscore 300 give 50 of 100, so 50
				// percent and the label 50.
				int jf_a = jiFen - thisGradeJF;
				int jf_b = nextGradeJF - thisGradeJF;
				
				int progress = (int)(jf_a*100.0/(jf_b*1.0));
				mHeaderViewHolder.levelview.setProgress(progress);
				mHeaderViewHolder.levelview.setText(new StringBuilder()
				.append(jf_a).toString());
				mHeaderViewHolder.golden.setText(new StringBuilder(getString(R.string.ixvatra_score_money))
				.append(mOapScore.getTotalmoney()).toString());
			}
		}
	}


	/**
	 * A new popup is built on each tap of the more button, so the blacklist label always reflects
	 * the current mIsInBlackList.
	 */
	private class MoreActionPopupWindow extends BetterPopupWindow implements View.OnClickListener {

		Button addToBlacklist;

		public MoreActionPopupWindow(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(
					LAYOUT_INFLATER_SERVICE);
			View root = inflater.inflate(R.layout.ixvatra_profile_popup_window_other, null);
			root.findViewById(R.id.back_home).setOnClickListener(this);
			root.findViewById(R.id.at).setOnClickListener(this);
			root.findViewById(R.id.hiddenlove).setOnClickListener(this);
			
			addToBlacklist = (Button) root.findViewById(R.id.add_to_blacklist);
			if ( !mIsInBlackList ) {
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
			if (id == R.id.back_home) {// 返回首页
				// This calls the plain finish rather than Finish, so no bless-count result is set
				// on this path.
				WeiboCallOtherModel.toMainFrame(XYTweetProfileOtherActivity.this, 1); 
				XYTweetProfileOtherActivity.this.finish();
			} else if (id == R.id.at) {// @他
				Intent intent = new Intent(XYTweetProfileOtherActivity.this, TweetComposeActivity.class);
				intent.putExtra("content",
						WbAtView.getMTagString(mWeiboUser.nickName, mWeiboUser.uid));
				XYTweetProfileOtherActivity.this.startActivity(intent);
			}  else if (id == R.id.add_to_blacklist) {
				if ( mIsInBlackList ) {
					new MoreActionTask(MoreActionTask.ACTION_REMOVE_FORM_BLACKLIST).execute(mUid);
				} else {
					new MoreActionTask(MoreActionTask.ACTION_ADD_TO_BLACKLIST).execute(mUid);
				}
			}
            else if( id == R.id.hiddenlove ) 
            {
            	// Loads the viewer's hidden-love info behind a loading dialog before deciding
            	// which dialog to show.
            	new GetHiddenLoveMeTask(XYTweetProfileOtherActivity.this, R.string.loading).execute();
            }
			// Runs after every item, so each choice also closes the popup.
			dismiss();
		}
	}

	/**
	 * The type picks one of four actions; doInBackground runs the request and builds the toast
	 * text, and onPostExecute applies local state changes only when the result is true.
	 */
	private class MoreActionTask extends AsyncTask<Long, Void, Boolean> {
		public static final int ACTION_UNFOLLOW = 0;
		public static final int ACTION_FOLLOW = 1;
		public static final int ACTION_ADD_TO_BLACKLIST = 2;
		public static final int ACTION_REMOVE_FORM_BLACKLIST = 3;
		private int type;
		private StringBuilder mErrorMsg;
		private Manager mWeiBoManager;
		/**
		 * A snapshot of the follow state taken when blacklisting starts, so onPostExecute knows
		 * whether it must also apply the unfollow changes.
		 */
		public boolean isFollowing;

		public MoreActionTask(int type) {
			mWeiBoManager = Manager.getInstance(XYTweetProfileOtherActivity.this);
			this.type = type;
			mErrorMsg = new StringBuilder();
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			boolean result = false;
			if ( type == ACTION_UNFOLLOW ) {
				// The Manager follow calls take a list, so the single uid is wrapped in a list.
				ArrayList<Long> list = new ArrayList<Long>(1);
				list.add(params[0]);
				try {
					result = mWeiBoManager.unFollow(list);
					if ( result ) {
						mErrorMsg.append(getString(R.string.unfollow_success));
						// The same builder is passed on, so any text this call appends also
						// appears in the toast.
						WeiboCallOtherModel.relieveFriend(params[0], mErrorMsg);
					} else {
						mErrorMsg.append(getString(R.string.unfollow_error));
					}
				} catch (WeiBoException e) {
					// The exception's own message is preferred; the generic error string is used
					// only when that message is null or empty.
					if ( !TextUtils.isEmpty( e.getMessage() ) ) {
						mErrorMsg.append(e.getMessage());
					} else {
						mErrorMsg.append(getString(R.string.unfollow_error));
					}
				}
			} else if ( type == ACTION_FOLLOW ) {
				ArrayList<Long> list = new ArrayList<Long>(1);
				list.add(params[0]);
				try {
					result = mWeiBoManager.follow(list, true);
					if ( result ) {
						mErrorMsg.append(getString(R.string.follow_success));
						WeiboCallOtherModel.addFriend(params[0], mErrorMsg);
					} else {
						mErrorMsg.append(getString(R.string.follow_error));
					}
				} catch (WeiBoException e) {
					if ( !TextUtils.isEmpty( e.getMessage() ) ) {
						mErrorMsg.append(e.getMessage());
					} else {
						mErrorMsg.append(getString(R.string.follow_error));
					}
				}
			} else if ( type == ACTION_ADD_TO_BLACKLIST ) {
				isFollowing = mWeiboUser.is_following;
				result = WeiboCallOtherModel.addToBlackList(params[0]);
				int resId = R.string.add_blacklist_error;
				if ( result ) {
					resId = R.string.add_blacklist_sucess;
				}
				mErrorMsg.append(getString(resId));
			} else if ( type == ACTION_REMOVE_FORM_BLACKLIST ) {
				result = WeiboCallOtherModel.delFromBlackList(params[0]);
				int resId = R.string.delete_blacklist_error;
				if ( result ) {
					resId = R.string.delete_blacklist_success;
				} 
				mErrorMsg.append(getString(resId));
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cleared for every action type, including the blacklist ones that never set the flag.
			isQuickClick = false;
			
			ToastUtils.display(XYTweetProfileOtherActivity.this, mErrorMsg.toString());
			if ( result ) {
				if ( type == ACTION_UNFOLLOW ) {
					mWeiboUser.is_following = false;
					mHeaderViewHolder.leftButton.setText(getString(R.string.following_ta));
					doAfterUnFollow();
				} else if ( type == ACTION_FOLLOW ) {
					mWeiboUser.is_following = true;
					mHeaderViewHolder.leftButton.setText(getString(R.string.unfollow));
					// The follower count is changed locally rather than refetched; updateFollower
					// gets 1 after a follow and 0 after an unfollow.
					mWeiboUser.fans = mWeiboUser.fans + 1;
					if ( mFragment != null ) {
						mFragment.updateFollower(1, mWeiboUser.fans);
					}
				} else if ( type == ACTION_ADD_TO_BLACKLIST ) {
					mIsInBlackList = true;
					// A successful blacklisting of a followed user also applies the unfollow
					// changes locally, including the follower decrement.
					if ( isFollowing ) {
						mWeiboUser.is_following = false;
						mHeaderViewHolder.leftButton.setText(getString(R.string.following_ta));
						doAfterUnFollow();
					}
				} else if ( type == ACTION_REMOVE_FORM_BLACKLIST ) {
					mIsInBlackList = false;
				}
			}
		}

	}

	/**
	 * The constructor pre-fills the error text with the connect-fail message; doInBackground
	 * returns 0 when info was loaded and -1 when the call returned null.
	 */
	private class GetHiddenLoveMeTask extends ProgressTask {
		private JSONObject loveInfo;
		
		public GetHiddenLoveMeTask(Context context, int dialogId) {
			super(context, dialogId);
			
			mErrorMsg.append(context.getString(R.string.connect_fail));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			loveInfo = WeiboCallOtherModel.getMyHiddenLoveInfos();
			if ( loveInfo != null ) {
				return 0;
			}
			return -1;
		}

		@Override
		protected void doSuccess() {
			try {
				int quota = loveInfo.getInt("quota");
				// With a quota of 0 the manage dialog is shown, which offers the manager screen;
				// any other quota, including a negative one, leads to the add dialog.
				if ( quota == 0 ) {
					showManageDlg( loveInfo );
				} else {
					showAddDlg();
				}
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}

	}

	private void doAfterUnFollow() {
		// The count never goes below zero: with 0 fans nothing changes and the fragment is not
		// updated.
		if ( mWeiboUser.fans > 0 ) {
			mWeiboUser.fans = mWeiboUser.fans - 1;
			if ( mFragment != null ) {
				mFragment.updateFollower(0, mWeiboUser.fans);
			}
		}
	}


	private AddHiddenLoveTask mAddHiddenLoveTask;

	private void startAddHiddenLove()
	{
		// A new task starts only when none exists or the last one is no longer RUNNING, so
		// repeated confirms during a request are ignored.
		if( null == mAddHiddenLoveTask || mAddHiddenLoveTask.getStatus() != AsyncTask.Status.RUNNING ) 
		{
			mAddHiddenLoveTask = new AddHiddenLoveTask();
			mAddHiddenLoveTask.execute();
		}
	}
	
	private void showAddDlg()
	{
		ImageUtil.DoDialogListener doDialogListener = new ImageUtil.DoDialogListener() {
			@Override
			public void onPositiveClick(DialogInterface dialog, int which) {
				startAddHiddenLove();
				
			}

			@Override
			public void onNegativeClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
				
			}
		};
		Utils.showAlertDialog(this, getResources().getString( R.string.hidden_love_ta ), 
				getResources().getString( R.string.hidden_love_notify ), 
				doDialogListener);		
	}
	
	private void showManageDlg(final JSONObject loveInfo)
	{
		ImageUtil.DoDialogListener doDialogListener = new ImageUtil.DoDialogListener() {
			@Override
			public void onPositiveClick(DialogInterface dialog, int which) {
				// The manager screen receives the loaded quota info as its raw JSON string.
				WeiboCallOtherModel.doHiddenLoveManage(XYTweetProfileOtherActivity.this, loveInfo.toString(), true);
			}

			@Override
			public void onNegativeClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
				
			}
		};
		
		Utils.showAlertDialog(this, getResources().getString( R.string.hidden_love_too_much ), 
				getResources().getString( R.string.hidden_love_too_much_explain ), 
				getResources().getString( R.string.go_hidden_love_manager ), 
				doDialogListener);			
	}
	
	private class AddHiddenLoveTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Filled by addHiddenLove and shown only when the call returns false.
		 */
		StringBuilder errorMsg = new StringBuilder();
		
		@Override
		protected void onPostExecute(Boolean result) 
		{			
			ToastUtils.display(XYTweetProfileOtherActivity.this, (result ? getResources().getString(R.string.hidden_love_success) : errorMsg.toString()));			
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			return WeiboCallOtherModel.addHiddenLove(mUid, errorMsg);
		}
	}
	
	@Override
	protected void initHeaderView() {
		super.initHeaderView();
		View moreView = findViewById(R.id.more);
		moreView.setVisibility(View.VISIBLE);
		moreView.setOnClickListener(this);
		TextView titleTxt = (TextView) findViewById(R.id.actionbar_title);
		// The title is the nickname followed by the home-page suffix; String.valueOf turns a null
		// nickname into the text null.
		titleTxt.setText(new StringBuilder(String.valueOf(mWeiboUser.nickName)).append(getResources().getString( R.string.home_page )).toString());
		
		if (mWeiboUser.is_following) {
			mHeaderViewHolder.leftButton.setText(getString(R.string.unfollow));
		} else {
			mHeaderViewHolder.leftButton.setText(getString(R.string.following_ta));
		}
		
		//设置鲜花按钮点击状态
		if ( mFlowerInfo != null ) {
			// Both branches show the received count; only the already-sent state switches to the
			// pressed background and the coin/flower text color.
			if ( mFlowerInfo.isSend == 1 ) { //当前用户已经送过鲜花
				mHeaderViewHolder.actionButtongift.setBackgroundResource(R.drawable.send_flower_press);
				mHeaderViewHolder.actionButtongift.setText(String.valueOf(mFlowerInfo.receiveFlowerNum));
				mHeaderViewHolder.actionButtongift.setTextColor(getResources().getColor(R.color.ixvatra_profile_coin_or_flower_text));
			}else{
				mHeaderViewHolder.actionButtongift.setBackgroundResource(R.drawable.send_flower_background);
				mHeaderViewHolder.actionButtongift.setText(String.valueOf(mFlowerInfo.receiveFlowerNum));
			}
		}
	}
}
