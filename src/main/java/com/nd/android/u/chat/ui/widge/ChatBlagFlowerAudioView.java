/*
 * Plays a voice clip attached to a flower message and downloads it on the first tap if the local
 * file is missing. setData wraps the url and local path in a new ImsMessage and sizes the view
 * from its duration. A tap reports click to the listener, then either plays the file through
 * AudioAnimManager or starts a DownloadAudioHelper. The helper's completion reaches
 * notifyAudioDownFinish through UpdateAudioViewHandler. Playback callbacks drive the AnimImageView
 * frames on the UI thread and end with playOver.
 */
package com.nd.android.u.chat.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.audio.AudioAnimManager;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.cloud.helper.DownloadAudioHelper;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.entity.BaseMessage;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 微博鲜花显示语音控件
 *
 */
public class ChatBlagFlowerAudioView extends RelativeLayout  implements View.OnClickListener ,AudioAnimManager.onPlayAudioAnimListener{
	/**
	 * Widths are in dp: the view is MIN_LENGTH plus one dp per second of audio, capped at
	 * MAX_LENGTH.
	 */
	public static final int MIN_LENGTH = 68;               //最小长度
	public static final int MAX_LENGTH = 172;               //语音最长172

	private Context mContext;
	
	private ImageView mIvFail;
	private TextView mTvDuration;
	private AnimImageView mIvMsgRecord;
	private ProgressBar mPbLoading;
	private AudioAnimManager mAudioAnimManager;
	
	private IBlagFlowerAudioListener mBlagFlowerAudioListener;
	
	// 下载声音的帮助类
	private DownloadAudioHelper mDownloadHelper;
	// 消息对象
	private ImsMessage mImsMsg;
	
	private static final int STATE_INIT = 0;
	private static final int STATE_AFTER_DOWNLOAD = 1;
	
	private ViewGroup.LayoutParams params;
	
	public ChatBlagFlowerAudioView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	
	public void refreshState() {
		if (mImsMsg != null) {
			// 正在下载时不刷新
			if (mImsMsg.getExtraflag() == MessageConst.MessageState.DOWNLOADING) {
				return;
			}
			mPbLoading.setVisibility(View.GONE);
			
			
			if (mImsMsg.getExtraflag() == MessageConst.MessageState.DOWNLOAD_FAIL) {
				mIvFail.setVisibility(View.VISIBLE);
				// A failed download shrinks the view to the minimum width because no duration is
				// shown.
				params.width = DisplayUtil.dip2px(mContext, 68);
				setLayoutParams(params);
			}
			else {
				mIvFail.setVisibility(View.GONE);
				showDuration();
			}
		}
	}
	
	private void initView(Context context) { 	
		mContext = context;
		inflate(mContext, R.layout.chat_send_flower_layout, this);
		mIvMsgRecord = (AnimImageView) findViewById(R.id.chat_animImageView);
		mIvMsgRecord.setFlowerMsgTalk();
		mIvMsgRecord.showState(AnimImageView.CURRENT_STOP);
		mTvDuration = (TextView) findViewById(R.id.tvDuration);
		mIvFail = (ImageView) findViewById(R.id.imgFail);
		mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		
		// When no params are attached yet, a fallback object is created; refreshState and
		// showDuration later write widths into this same object.
		params = getLayoutParams();
		if (params == null) {
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// Both the whole view and the icon send taps to onClick.
		setOnClickListener(this);
		mIvMsgRecord.setOnClickListener(this);
		// 初始化语音显示效果管理器
		mAudioAnimManager = new AudioAnimManager(mContext);
		mAudioAnimManager.setOnPlayAudioAnimListener(this);
		// 初始化Handler，用于后台线程下载完通知UI线程更新
		mHandler = new UpdateAudioViewHandler(this);
	}
	
	public void setData(String audioUrl, String localPath) {
		
		if (TextUtils.isEmpty(audioUrl) || TextUtils.isEmpty(localPath))
			return;
		
		// Paths in app-private storage are refused, which leaves mImsMsg as it was (null on the
		// first call), so a later tap shows the no-sdcard toast.
		if (localPath.startsWith("/data/data/", 0))
		{
			return;
		}
		
		// 为了构造成ImsMessage对象，以便audioAnimManager处理
		mImsMsg = new ImsMessage();
		mImsMsg.setGenerateId(CommUtil.generate(BaseMessage.FLOWER_MSG_TYPE));
		mImsMsg.setData(audioUrl);
		mImsMsg.setType(20480);
		mImsMsg.setFilePath(localPath);
		
		// 设置该对象的Tag,以便获取语音对象进行语音效果管理
		mIvMsgRecord.setTag(mImsMsg);
		// 显示语音图标
		mIvMsgRecord.setVisibility(View.VISIBLE);
		// 刷新状态
		refreshState(STATE_INIT);
	}
	
	/**
	 * 刷新该view的状态
	 * 
	 * @param refreshState
	 */
	private void refreshState(int refreshState) 
	{
		if (mImsMsg != null) {
			mPbLoading.setVisibility(View.GONE);
			File audio = new File(mImsMsg.getFilePath());
			switch (refreshState) {
			// On first bind the duration is shown without checking the file; after a download the
			// file must exist, otherwise the fail icon replaces the duration.
			case STATE_INIT:
				mIvFail.setVisibility(View.GONE);
				showDuration();
				break;
			case STATE_AFTER_DOWNLOAD:
				if (audio.exists()) {
					mIvFail.setVisibility(View.GONE);
					showDuration();
				}
				else {
					mIvFail.setVisibility(View.VISIBLE);
					mTvDuration.setVisibility(View.GONE);
					mTvDuration.setText("");
				}
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * 显示时长，并根据时长修改view的宽度
	 */
	private void showDuration() 
	{
		if (mImsMsg != null) {
			int dura;
			dura = mImsMsg.getDuration();
			// 显示时长
			mTvDuration.setText(dura + "\"");
			mTvDuration.setVisibility(View.VISIBLE);
			// For example, 30 seconds gives dip2px(98), and 150 seconds gives dip2px(172), the
			// cap.
			params.width = DisplayUtil.dip2px(mContext,Math.min((MIN_LENGTH + dura), MAX_LENGTH));
			setLayoutParams(params);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (mImsMsg == null) {
			ToastUtils.display(mContext, R.string.no_sdcard_for_flower_audio);
			return;
		}
		// 回调方法
		if (mBlagFlowerAudioListener != null) {
			mBlagFlowerAudioListener.click();
		}
		
		// Playback wins when the file exists; only a missing file triggers a download, and the
		// helper is created once and then reused.
		if (!playAudio()) {// 未播放才需要下载
			if (IMSUtils.JudgeNetWorkStatus()) {
				if (mDownloadHelper == null)
					mDownloadHelper = new DownloadAudioHelper(mHandler);
				
				// 开始下载语音
				mDownloadHelper.startDownload(mImsMsg.getData(), mImsMsg.getFilePath());
				mTvDuration.setVisibility(View.GONE);
				mPbLoading.setVisibility(View.VISIBLE);
			}
			else {
				// Without network the listener still gets playOver, so a caller that reacted to
				// click sees the session end.
				ToastUtils.display(mContext, R.string.net_warn_no_network);
				if (mBlagFlowerAudioListener != null) {
					mBlagFlowerAudioListener.playOver();
				}
			}
		}
	}
	/**
	 * 下载完毕后需要回调的方法，更新状态并播放
	 * 
	 */
	public void notifyAudioDownFinish() 
	{
		if (mImsMsg != null) {
			refreshState(STATE_AFTER_DOWNLOAD);
			playAudio();
		}
	}
	
	/**
	 * 播放音频
	 * 
	 * @return 是否已经播放
	 */
	private boolean playAudio() 
	{
		// Returns true whenever the file exists, including when playback threw one of the caught
		// exceptions, so onClick does not start a download for it.
		boolean played = false;
		// 如果音频已经下载好了，直接播放
		if (mImsMsg != null) {
			File file = new File(mImsMsg.getFilePath());
			if (file.exists()) {
				// 播放音频及动画效果
				try {
					mAudioAnimManager.playAudio(new File(mImsMsg.getFilePath()));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				played = true;
			}
		}
		return played;
	}
	
	public interface IBlagFlowerAudioListener
	{
		/**
		 * click view
		 * 
		 */
		void click();

		/**
		 * voice play over
		 * 
		 */
		void playOver();
	}

	public void setmBlagFlowerAudioListener(
			IBlagFlowerAudioListener iBlagFlowerAudioListener)
	{
		mBlagFlowerAudioListener = iBlagFlowerAudioListener;
	}
	
	@Override
	public void onPrepare() {
		
	}

	UpdateAudioViewHandler mHandler;
	/**
	 * 刷新view效果
	 * @param current 播放的动画位置
	 */
	private void refreshView(final int current)
	{
		// runOnUiThread lets playback callbacks update the icon whatever thread they arrive on; if
		// the context is not an Activity, the frames are not updated.
		if (mContext instanceof Activity)
		{
			Activity activity = (Activity) mContext;
			Runnable run = new Runnable()
			{
				@Override
				public void run()
				{
					mIvMsgRecord.showState(current);
					mIvMsgRecord.invalidate();
				}
			};
			
			activity.runOnUiThread(run);
		}
	}
	
	/**
	 * 音频播放状态
	 */
	@Override
	public void onAnimPlaying(int current)
	{
		refreshView(current);
	}

	@Override
	public void onPlayFinish()
	{
		refreshView(AnimImageView.CURRENT_STOP);
		if (mBlagFlowerAudioListener != null) {
			mBlagFlowerAudioListener.playOver();
		}
	}
	
	// 用于当声音下载完毕后，将View的时长刷新，由于弱应用
	static class UpdateAudioViewHandler extends Handler
	{
		/**
		 * The weak reference keeps a queued download message from holding a discarded view alive;
		 * if the view is gone, the message is dropped.
		 */
		private final WeakReference<ChatBlagFlowerAudioView> mValueView;

		UpdateAudioViewHandler(ChatBlagFlowerAudioView valueView) {
			mValueView = new WeakReference<ChatBlagFlowerAudioView>(valueView);
		}

		@Override
		public void handleMessage(Message msg) {
			final ChatBlagFlowerAudioView valueView = mValueView.get();
			final int what = msg.what;
			
			if (valueView != null) {
				// Every message counts as download finished; what is not inspected.
				valueView.notifyAudioDownFinish();
			}
		}
	}
}
