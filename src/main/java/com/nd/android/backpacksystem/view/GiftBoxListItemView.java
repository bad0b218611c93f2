/*
 * Renders one received-gift row from a ReceiveItems record: setData fills the gift icon and name
 * from the item property lookup, the count, the time, the blessing text, the sender's name and
 * head image, and a voice-message control. Clicking the voice area stops playback if it is
 * running, plays the cached .amr file if it exists, or otherwise downloads it to a .temp file that
 * is renamed on success; playback then needs another click. The click handler, the player
 * listeners and animationReset share mIsPlaying and mAnimationRecord. The thanks and return
 * buttons read mGiftBoxInfo and mUserSimple, so setData must run before any click is handled.
 */
package com.nd.android.backpacksystem.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.audio.AudioPlayer;
import com.common.progress_updownload.IProgressListener;
import com.common.progress_updownload.ProgressDownload;
import com.common.smiley.Smileyhelper;
import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.activity.MyGiftSingleActivity;
import com.nd.android.backpacksystem.commonInterfaceImpl.BackpackCallOtherModel;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.data.BaseItemProperty;
import com.nd.android.backpacksystem.data.ReceiveItems;
import com.nd.android.backpacksystem.helper.Utils;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.MD5Arithmetic;
import com.nd.android.u.utils.SdCardUtils;
import com.nd.android.u.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GiftBoxListItemView extends LinearLayout {

	/**
	 * Used for inflating, resources, toasts and starting activities.
	 */
	private Activity mActivity;
	
	/**
	 * Set by setData; the click handlers read its voice URL and item type from here.
	 */
	private ReceiveItems mGiftBoxInfo;
	
	private LinearLayout mLlGiftRecord;
	private ImageView mIvGiftRecord;
	private ImageView mIvRecordDownload;
	private ProgressBar mPbLoading;
	private ImageView mIvGiftImage;
	private TextView mTvGiftName;
	private TextView mTvCount;
	private TextView mTvUserName;
	private ImageView mIvUserHeader;
	private TextView mTvGiftTime;
	private TextView mTvGiftBlessing;
	private Button mBtnThanks;
	private Button mBtnInReturn;
	
	/**
	 * Resolved in setData; after that call it is never null, because an empty lookup result yields
	 * a blank OapUserSimple.
	 */
	private OapUserSimple mUserSimple = null;
	
	public GiftBoxListItemView(Activity activity) {
		super(activity);
		this.mActivity = activity;
		
		this.initView();
		this.initEvent();
	}

	private void initView() {
		
		LayoutInflater.from(mActivity).inflate(R.layout.gift_box_list_item, this, true);
		// Adds 15dp of horizontal padding, converted to pixels for the current screen density.
		this.setPadding(Utils.dipToPx(mActivity, 15), 0, Utils.dipToPx(mActivity, 15), 0);
		
		mLlGiftRecord = (LinearLayout)findViewById(R.id.llGiftRecord);
		mIvGiftRecord = (ImageView)findViewById(R.id.ivGiftRecord);
		mIvRecordDownload = (ImageView) findViewById(R.id.ivRecordDownload);
		mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		mIvGiftImage = (ImageView)findViewById(R.id.ivGiftImage);
		mTvGiftName = (TextView)findViewById(R.id.tvGiftName);
		mTvCount = (TextView) findViewById(R.id.tvCount);
		mTvUserName = (TextView)findViewById(R.id.tvUserName);
		mIvUserHeader = (ImageView)findViewById(R.id.ivUserHeader);
		mTvGiftTime = (TextView)findViewById(R.id.tvGiftTime);
		mTvGiftBlessing = (TextView)findViewById(R.id.tvGiftBlessing);
		mBtnThanks = (Button)findViewById(R.id.btnThanks);
		mBtnInReturn = (Button)findViewById(R.id.btnInReturn);
	}
	
	private void initEvent() {
		mLlGiftRecord.setOnClickListener(mOnClick);
		mBtnThanks.setOnClickListener(mOnClick);
		mBtnInReturn.setOnClickListener(mOnClick);
	}
	
	/**
	 * A download is written under the .temp name and renamed to .amr only on success, so a partly
	 * written file never carries the name the existence check looks for.
	 */
	private static final String TEMP_EXT = ".temp";
	private static final String RECORD_EXT = ".amr";
	
	private OnClickListener mOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			if (id == R.id.llGiftRecord) {
				// A click during playback only stops it; the stop listener then resets the
				// animation and clears mIsPlaying.
				if (mIsPlaying) {
					AudioPlayer.getInstance().stopPlay();
					return;
				}
				// The cache name is the MD5 of the voice URL, so every row with the same URL maps
				// to the same file.
				String fileName = MD5Arithmetic.getMd5(mGiftBoxInfo.mVoiceUrl);
				String storePath = Utils.getStorePath(mActivity, fileName, RECORD_EXT);
				File file = new File(storePath);
				// Captured here so that the listeners and animationReset stop the animation this
				// row started.
				mAnimationRecord = (AnimationDrawable) mIvGiftRecord.getDrawable();
				if (file.exists()) {
					try {
						AudioPlayer.getInstance().play(file, mActivity);
						AudioPlayer.getInstance().setOnPlayStopListener(mOnPlayStopListener);
						// Condition2:播放完成
						AudioPlayer.getInstance().setOnPlayFinishListener(mOnPlayFinishListener);
						mIsPlaying = true;
					} catch (IllegalArgumentException e) {
						// Condition1:播放失败
						mIsPlaying = false;
					} catch (IllegalStateException e) {
						// Condition1:播放失败
						mIsPlaying = false;
					} catch (IOException e) {
						// Condition1:播放失败
						mIsPlaying = false;
					}
					// The animation starts only when play did not throw; each failure branch
					// leaves mIsPlaying false.
					if (mIsPlaying) {
						mAnimationRecord.start();
					}
				} else {
					// Without a network, a toast is shown and no download starts.
					if (!CommUtil.JudgeNetWorkStatus(mActivity)) {
						Utils.showCustomToast(mActivity, R.string.network_error_to_set_network, null);
						return;
					}
					String tempPath = getStorePath(fileName, TEMP_EXT);
					// The listener below switches the icons and the spinner; playback is not
					// started when the download finishes.
					new ProgressDownload(mIProgressListener).startDownload(mGiftBoxInfo.mVoiceUrl, new File(tempPath));
				}
			}
			if (id == R.id.btnThanks) {
				// When the item type has no property, nothing happens.
				BaseItemProperty item = BackpackSystemData.INSTANCE.getItemProperty(mGiftBoxInfo.mItemType);
				if (item != null) {
					BackpackCallOtherModel.toFlowerThankActivity(mActivity, mUserSimple, item);
				}
			}
			if (id == R.id.btnInReturn) {
				if (!CommUtil.JudgeNetWorkStatus(mActivity)) {
					Utils.showCustomToast(mActivity, R.string.network_error_to_set_network, null);
				} else {
					Intent intent = new Intent(mActivity, MyGiftSingleActivity.class);
					intent.putExtra("fragment_type", 259);
					// Passes the sender resolved in setData as user_id.
					intent.putExtra("user_id", mUserSimple.fid);
					mActivity.startActivity(intent);
				}
			}
		}
	};
	
	private IProgressListener mIProgressListener = new IProgressListener() {
		@Override
		public void onSuccess(String filePath) {
			hide();
			// For example, ".../abc.temp" becomes ".../abc.amr".
			String newFilePath = filePath.replace(TEMP_EXT, RECORD_EXT);
			File oldFile = new File(filePath);
			File newFile = new File(newFilePath);
			oldFile.renameTo(newFile);
		}

		@Override
		public void onStart() {
			// Swaps the download icon for the spinner while the transfer runs.
			mIvRecordDownload.setVisibility(View.GONE);
			mPbLoading.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onProgress(long curBytes, long totalBytes) {
			
		}

		@Override
		public void onFail(String message) {
			// After the shared reset, the play icon is hidden again and the download icon is
			// shown, so the user can click to retry.
			hide();
			mIvGiftRecord.setVisibility(View.GONE);
			mIvRecordDownload.setVisibility(View.VISIBLE);
			ToastUtils.display(mActivity, R.string.record_file_down_fail);
		}

		// Shared by success and failure: it shows the play icon, stops any running animation and
		// hides the spinner.
		private void hide() {
			mIvGiftRecord.setVisibility(View.VISIBLE);
			animationReset();
			mPbLoading.setVisibility(View.GONE);
		}
	};
	
	private AnimationDrawable mAnimationRecord;
	/**
	 * True from a successful play call until animationReset stops a running animation.
	 */
	private boolean mIsPlaying = false;
	
	/**
	 * Both finish and stop end in animationReset, so the icon returns to its first frame either
	 * way.
	 */
	private AudioPlayer.onPlayFinishListener mOnPlayFinishListener = new AudioPlayer.onPlayFinishListener() {
		@Override
		public void onFinish() {
			animationReset();
		}
	};
	
	private AudioPlayer.onPlayStopListener mOnPlayStopListener = new AudioPlayer.onPlayStopListener() {
		@Override
		public void onStop() {
			animationReset();
		}
	};
	
	/**
	 * Builds <SD cache dir>/backpack/<fileName><extension> and creates the directory if it is
	 * missing; only the temp download path comes from here.
	 */
	private String getStorePath(String fileName, String extension) {
		String strCacheDir = SdCardUtils.getSDCardCacheDir(mActivity);
		File audioDir = new File(strCacheDir, "backpack");
		if (!audioDir.exists()) {
			audioDir.mkdirs();
		}
		File audioFile = new File(audioDir, fileName + extension);
		return audioFile.getAbsolutePath();
	}
		
	public void setData(ReceiveItems giftBoxInfo) {
		
		this.mGiftBoxInfo = giftBoxInfo;
		
		// The property may be null for an unknown item type; the name and icon then fall back to
		// blank text and the placeholder.
		BaseItemProperty itemProtect = BackpackSystemData.INSTANCE.getItemProperty(mGiftBoxInfo.mItemType);
		
		// The placeholder is set first; when there is no property, any pending load into this view
		// is cancelled so the placeholder stays.
		mIvGiftImage.setImageResource(R.drawable.icon_gift_normal);
		if (itemProtect != null) {
			ImageLoader.getInstance().displayImage(itemProtect.getIconUrl(), mIvGiftImage);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(mIvGiftImage);
		}
		
		String tempStr = itemProtect == null ? null : itemProtect.getName();
		if (TextUtils.isEmpty(tempStr)) {
			mTvGiftName.setText("");
		} else {
			mTvGiftName.setText(tempStr);
		}
		
		if (mGiftBoxInfo.mAmount > 0) {
			mTvCount.setVisibility(View.VISIBLE);
			String countStr = String.format(mActivity.getString(R.string.gift_count), mGiftBoxInfo.mAmount);
			SpannableStringBuilder builder = new SpannableStringBuilder(countStr);
			// The colour span runs from just after the full-width colon to the end; for a
			// formatted "x：3" only "3" is coloured. If there is no colon, indexOf gives -1, the
			// start becomes 0 and the whole string is coloured.
			int startIndex = countStr.indexOf("：");
			int endIndex = countStr.length();
			builder.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gift_count_text_color)), 
					startIndex + 1, endIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
			mTvCount.setText(builder);
		} else {
			mTvCount.setVisibility(View.GONE);
		}
		
		// An empty voice URL hides the whole record area; otherwise a cached .amr shows the play
		// icon and a missing one shows the download icon.
		tempStr = mGiftBoxInfo.mVoiceUrl;
		if (TextUtils.isEmpty(tempStr)) {
			mLlGiftRecord.setVisibility(View.GONE);
		} else {
			mLlGiftRecord.setVisibility(View.VISIBLE);
			String fileName = MD5Arithmetic.getMd5(tempStr);
			String filePath = Utils.getStorePath(mActivity, fileName, ".amr");
			File recordFile = new File(filePath);
			
			if (recordFile.exists()) {
				mIvGiftRecord.setVisibility(View.VISIBLE);
				// Resets the animation captured here in case the view was left animating.
				mAnimationRecord = (AnimationDrawable) mIvGiftRecord.getDrawable(); 
				animationReset();
				mIvRecordDownload.setVisibility(View.GONE);
			} else {
				mIvGiftRecord.setVisibility(View.GONE);
				mIvRecordDownload.setVisibility(View.VISIBLE);
			}
		}
		
		tempStr = mGiftBoxInfo.formatTime();
		if (TextUtils.isEmpty(tempStr)) {
			mTvGiftTime.setText("");
		} else {
			mTvGiftTime.setText(tempStr);
		}
		
		tempStr = mGiftBoxInfo.mMessage;
		if (TextUtils.isEmpty(tempStr)) {
			mTvGiftBlessing.setText("");
		} else {
			mTvGiftBlessing.setText(Smileyhelper.getInstance().getSmileySpannableString(tempStr, 1, 16));
		}
		
		final long sender = mGiftBoxInfo.mFromUid;
		// A one-element list that holds only the sender's uid, built with an instance initializer.
		List<OapUserSimple> userSimpleList = BackpackCallOtherModel.getUserSimpleList(new ArrayList<Long>() {
			private static final long serialVersionUID = 1L;
			{
				add(sender);
			}
		});
		
		// With no match, a blank user stands in, so the reads of username and fid below and in the
		// click handlers have an object to use.
		if (userSimpleList.isEmpty()) {
			mUserSimple = new OapUserSimple();
		} else {
			mUserSimple = userSimpleList.get(0);
		}
		
		tempStr = mUserSimple.username;
		if (TextUtils.isEmpty(tempStr)) {
			mTvUserName.setText("");
		} else {
			mTvUserName.setText(tempStr);
		}
		HeadImageLoader.displayImage(mUserSimple.fid, (byte) 2, mIvUserHeader, 8);
	}
	
	/**
	 * Acts only while the animation is running: it stops the animation, clears mIsPlaying and
	 * shows frame 0. If the animation is not running, mIsPlaying is left unchanged.
	 */
	private void animationReset() {
		if (mAnimationRecord != null && mAnimationRecord.isRunning()) {
			mAnimationRecord.stop();
			mIsPlaying = false;
			mAnimationRecord.selectDrawable(0);
		}
	}
}
