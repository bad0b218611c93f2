/*
 * Shows the message attached to a flower gift as a text line with smileys, a default prompt, or a
 * voice bubble with duration, failure icon and loading spinner. setValue resets every child view
 * and then picks one state from the FlowerMessageInfo. A click on the root layout does one of four
 * things: it opens the gift manager, offers a re-upload through a Handler the host injects, plays
 * the local file, or starts a download. A finished download reports back through
 * UpdateAudioViewHandler to notifyAudioDownFinish, which shows the duration and plays the file.
 * Playback runs through AudioAnimManager, whose callbacks redraw the record icon on the UI thread,
 * and both onPause and detaching from the window stop it.
 */
package com.nd.weibo.ui.wbflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.common.audio.AudioPlayer;
import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.chat.ui.widge.AnimImageView;
import com.nd.android.u.cloud.helper.DownloadAudioHelper;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.ToastUtils;
import com.nd.weibo.R;
import com.nd.weibo.buss.type.wbflow.DownloadAudio;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 送花礼物即信息   内容 View 
 */
public class FlowerMsgValueView extends RelativeLayout
            implements View.OnClickListener, AudioAnimManager.onPlayAudioAnimListener
{    
    /**
     * Width bounds of the voice bubble in dp: the bubble grows by one dp per second of recording
     * from MIN_LENGTH and is capped at MAX_LENGTH.
     */
    public static final int MIN_LENGTH = 68;
    public static final int MAX_LENGTH = 172;
	
    private Context mContext;
    private View    mRootView;
    private TextView mTvMsgText;
    private View mAudioView;
    private AnimImageView mIvMsgRecord;
    private TextView    mTvDuration;
    private ImageView mIvFail;
    private ProgressBar mPbLoading;
    private ViewGroup.LayoutParams mAudioParams;
    /**
     * Pairs the recording URL with its local path; it stays null when no usable local path exists,
     * and every setValue clears it.
     */
    private DownloadAudio mImsMsg;
    private DownloadAudioHelper mDownloadHelper;
    private FlowerMessageInfo mFlowerMsgInfo;

    /**
     * Set by the host and may be null, in which case confirming a resend does nothing.
     */
    private Handler mUploadHander;
    /**
     * Given to DownloadAudioHelper so that download results come back to this view.
     */
    UpdateAudioViewHandler mHandler;
    private AudioAnimManager mAudioAnimManager;

    public FlowerMsgValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context) {
        mContext = context;
        mAudioAnimManager = new AudioAnimManager(mContext);
        mAudioAnimManager.setOnPlayAudioAnimListener(this);
        
        // Inflating attaches the layout as children of this view, so every findViewById call must
        // come after it.
        View.inflate(mContext, R.layout.wbflow_msg_value, this);
        mRootView = findViewById(R.id.rl_wbflower_value);
        mRootView.setOnClickListener(this);
        
        mTvMsgText = (TextView)findViewById(R.id.tv_wbflower_text);
        mIvMsgRecord = (AnimImageView) findViewById(R.id.animImageView);
        mIvMsgRecord.setFlowerMsgTalk();
        mTvDuration = (TextView)findViewById(R.id.tvDuration);
        mIvFail = (ImageView)findViewById(R.id.imgFail);
        mPbLoading = (ProgressBar)findViewById(R.id.pbLoading);
        // 首次设置内容前隐藏
        mRootView.setVisibility(View.GONE);

        mAudioView = findViewById(R.id.rl_wbflower_audio_value);
        // The same LayoutParams object is reused for every width change, and each change takes
        // effect only through setLayoutParams.
        mAudioParams = mAudioView.getLayoutParams();
        mHandler = new UpdateAudioViewHandler(this);
    }
    
    /**
     * 判断是否已设置留言或录音
     */
    public static boolean hasSetFlowerMsg(FlowerMessageInfo info) {
    	// A field that is non-null counts as set even when it holds an empty string.
    	return info != null && (info.msg_text != null ||
    	                                                          info.msg_voice != null);
    }
    
    /**
     * When true, isProfileNull is always false, so the default prompt and the jump to the manager
     * screen are skipped even with no message set.
     */
    public boolean isInManageView = false;
    
	/**
     * 不在礼物管理界面且未设置留言与录音
     */
	private boolean isProfileNull() {
		return !isInManageView && !hasSetFlowerMsg(mFlowerMsgInfo);
    }
    
    /**
     * 设置内容 
     * (1)未设置留言与录音；
     * (2)已设置留言；
     * (3)已设置录音；
     * (4)录音上传失败；
     * (5)录音未下载
     */
    public void setValue(FlowerMessageInfo info) {
        mFlowerMsgInfo = info;
        // Cleared so that a recording from a previously shown info is not reused for this one.
        mImsMsg = null;
        resetView();
        if(mRootView.getVisibility() == View.GONE) {
            mRootView.setVisibility(View.VISIBLE);
        }
        if (isProfileNull()) { // 未设置留言与录音时，显示默认提示
            setMsgTextView(true);
        } else if (mFlowerMsgInfo.contentType == 0) {
        	setMsgTextView(false);
        } else {
        	tryCreateImsMessage();
        	mAudioView.setVisibility(View.VISIBLE);
        	mIvMsgRecord.setVisibility(View.VISIBLE);
        	// State 3 is the idle frame, the same one refreshView(3) restores when playback ends.
        	mIvMsgRecord.showState(3); 
        	// State 1 marks a failed upload: the bubble gets MIN_LENGTH + 68 = 136 dp to fit the
        	// fail icon, and no duration is shown.
        	if (mFlowerMsgInfo.state == 1) {
        		mIvFail.setVisibility(View.VISIBLE);
        		mAudioParams.width = DisplayUtil.dip2px(mContext,
        				MIN_LENGTH + 68);
        		mAudioView.setLayoutParams(mAudioParams);
        	} else {
        		if (mImsMsg != null) {
        			File audio = new File(mImsMsg.mFilePath);
                    // An already downloaded file sizes the bubble from its length, and the method
                    // returns early; otherwise the bubble keeps MIN_LENGTH until a download
                    // finishes.
                    if (audio.exists()) {
                    	showDuration(mImsMsg.mFilePath);
                    	return;
                    }
        		}
        		mAudioParams.width = DisplayUtil.dip2px(mContext,
        				MIN_LENGTH);
        		mAudioView.setLayoutParams(mAudioParams);
        	}
        }
    }
    
    /**
     * 尝试构造录音消息对象
     */
    private void tryCreateImsMessage() {
    	String audioLocal = mFlowerMsgInfo.getMsgVoiceLocal();
    	
    	// Only a non-empty path that does not start with /data/data/ is accepted; otherwise
    	// mImsMsg stays null and a click shows the no-SD-card toast.
    	if (!TextUtils.isEmpty(audioLocal)
    			&& !audioLocal.startsWith("/data/data/", 0)) {
    		mImsMsg = new DownloadAudio();
    		mImsMsg.mUrl = mFlowerMsgInfo.msg_voice;
    		mImsMsg.mFilePath = audioLocal;
    	}
    }
    
    /**
     * 设置文本消息控件
     */
    private void setMsgTextView(boolean to_set) {
    	if (to_set) {
    		mTvMsgText.setText(R.string.wbflower_default_request_text);
    	} else if (mFlowerMsgInfo.msg_text != null) {
    		mTvMsgText.setText(Smileyhelper
    				.getInstance().getSmileySpannableString(mFlowerMsgInfo.msg_text, 1));
    	}
    	mTvMsgText.setVisibility(View.VISIBLE);
    }
    
    /**
     * 显示录音时长
     */
    private void showDuration(String audio) {
    	// A result of -1 means the length could not be read, and the text and width then stay
    	// unchanged. Example: 45000 ms gives 45, shown as 45", with width min(45+68, 172) = 113
    	// dp; 150000 ms is capped to 120, and min(188, 172) gives 172 dp, so any length of 104 s
    	// or more gets the maximum width.
    	int dura = AudioPlayer.getAudioDuration(audio);
    	if (dura != -1) {
	    	dura = dura / 1000;
	    	if (dura > 120) {
	    		dura = 120;
	    	}
	    	mTvDuration.setText(dura + "\"");
	    	mTvDuration.setVisibility(View.VISIBLE);
	    	
	    	mAudioParams.width = DisplayUtil.dip2px(mContext,
	    			Math.min(dura + MIN_LENGTH, MAX_LENGTH));
			mAudioView.setLayoutParams(mAudioParams);
    	}
    }
    
    /**
     * 设置handler以接受重新上传消息
     */
    public void setUploadHandler(Handler handler) {
    	mUploadHander = handler;
    }
    
    /**
     * 设置信息背景
     */
    public void setViewBackground(int resid) {
    	mRootView.setBackgroundResource(resid);
    }

    /**
     * 设置字体颜色接口
     * @param color
     */
    public void setTextColor(int color)
    {
        mTvMsgText.setTextColor(color);
        mTvDuration.setTextColor(color);
    }
    
    private void resetView() {
    	mTvMsgText.setVisibility(View.GONE);
    	mIvMsgRecord.setVisibility(View.GONE);
    	mTvDuration.setVisibility(View.GONE);
    	mIvFail.setVisibility(View.GONE);
    	mPbLoading.setVisibility(View.GONE);
    	mAudioView.setVisibility(View.GONE);   	
    	// Clears the text so that stale content does not reappear when a child is made visible
    	// again.
    	mTvMsgText.setText("");
    	mTvDuration.setText("");
    }

    @Override
    public void onClick(View v) {
        // Only the root layout registers this listener, and other ids are ignored.
        if (R.id.rl_wbflower_value == v.getId()) {
        	    if (isProfileNull()) {// 未设置留言与录音时，跳转到礼物管理界面
        	        Intent intent = new Intent(mContext, SendFlowerManagerActivity.class);
        	        intent.putExtra("tab", 2);
        	        mContext.startActivity(intent);
        	    } else if (mFlowerMsgInfo.contentType != 0) {// 说明不是文本类型：音频
        	        if (mFlowerMsgInfo.state == 1) {// 录音上传失败
        	            AlertDialog.Builder buidler = new AlertDialog.Builder(mContext);
        	            buidler.setTitle(R.string.common_resent);
        	            buidler.setMessage(R.string.wbflower_set_record_err);
        	            // The negative button carries the resend label and triggers the upload,
        	            // while the positive one only cancels.
        	            buidler.setNegativeButton(
                                        R.string.common_resent,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                // start upload
                                                if (mUploadHander != null) {
                                                    mUploadHander.sendEmptyMessage(FlowerMsgSetView.MSG_UPLOAD);
                                                }
                                            }
                                        });
        	            buidler.setPositiveButton(
                                        R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
        	            buidler.create().show();
        	        } else {// 录音有内容
        	            
        	            // The local path may have been unusable when setValue ran, so it is
        	            // checked again at click time.
        	            if (mImsMsg == null) {// 录音消息对象尚未构造
        	                tryCreateImsMessage();
        	            }
        	            
        	            if (mImsMsg == null) {
        	                ToastUtils.display(mContext, R.string.no_sdcard_for_msgvoice);
        	            } else {
        	                // The path is read again from the info rather than from mImsMsg; at
        	                // creation both hold the same value.
        	                File file = new File(mFlowerMsgInfo.getMsgVoiceLocal());
        	                if (file.exists()) {
        	                    playAudio();
        	                } else {
        	                    // A download starts only when a network is available. The helper
        	                    // is created once and reused, and the spinner replaces the
        	                    // duration and fail icon until notifyAudioDownFinish runs.
        	                    if (CommUtil.JudgeNetWorkStatus(mContext)) {
        	                        if (mDownloadHelper == null) {
        	                            mDownloadHelper = new DownloadAudioHelper(mHandler);
        	                        }
        	                        mDownloadHelper.startDownload(
        	                        		mImsMsg.mUrl,
        	                                mImsMsg.mFilePath);
        	                        mPbLoading.setVisibility(View.VISIBLE);
        	                        mTvDuration.setVisibility(View.GONE);
        	                        mIvFail.setVisibility(View.GONE);
        	                    } else {
        	                        ToastUtils.display(mContext,
        	                                R.string.net_warn_no_network);
        	                    }
        	                }
        	            }
        	        }
        	    }
        }
    }
    
    
    
    /**
     * 下载完成时更新view
     */
	public void notifyAudioDownFinish() {
		// Runs for both download result codes; whether the file now exists decides between
		// success, which shows the duration and plays the file, and the fail icon.
		if (mImsMsg != null
				&& mFlowerMsgInfo != null
				&& mFlowerMsgInfo.contentType == 1) {
			if (mPbLoading.getVisibility() == View.VISIBLE) {
				mPbLoading.setVisibility(View.GONE);
			}
			// Hiding the spinner first means it disappears on both outcomes.
			File file = new File(mImsMsg.mFilePath);
			if (file.exists()) {
				// change duration text
				showDuration(mImsMsg.mFilePath);
				// play automatically
				playAudio();
			} else {
				mIvFail.setVisibility(View.VISIBLE);
				mTvDuration.setVisibility(View.GONE);
				mTvDuration.setText("");
			}
		}
	}
	
	/**
	 * 播放录音
	 */
	private void playAudio(){
		if(mImsMsg != null){
    		try {
				mAudioAnimManager.playAudio(new File(mImsMsg.mFilePath));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}    		
    	}
	}
	
	/**
	 * Static, and holds the view only weakly, so a pending message does not keep a detached view
	 * alive; a collected view makes the message a no-op.
	 */
	static class UpdateAudioViewHandler extends Handler {
		
		private final WeakReference<FlowerMsgValueView> mValueView;
		
		UpdateAudioViewHandler(FlowerMsgValueView valueView) {
			mValueView = new WeakReference<FlowerMsgValueView>(valueView);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			FlowerMsgValueView valueView = mValueView.get();
			
			switch (msg.what) {
			// Codes 100 and 101 are handled the same way, because notifyAudioDownFinish checks the
			// file itself.
			case 100:
			case 101:
			    if(valueView != null){
			        valueView.notifyAudioDownFinish();
			    }
				break;
			default:
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops playback so that audio does not continue after the view leaves the window.
		mAudioAnimManager.stopPlay();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onPrepare() {
		
	}

	@Override
	public void onAnimPlaying(final int current) {
		refreshView(current);
	}
	
	private void refreshView(final int current) {
		
		// Animation callbacks may arrive off the UI thread, so the frame change is posted with
		// runOnUiThread; when the context is not an Activity, no frame is redrawn.
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mIvMsgRecord.showState(current);
					mIvMsgRecord.invalidate();
				}
			});
		} 
	}
	
	@Override
	public void onPlayFinish() {
		// Frame 3 restores the idle icon once playback ends.
		refreshView(3);
	}
	
	/**
	 * The host calls this from its own pause to stop any playback in progress.
	 */
	public void onPause() {
		mAudioAnimManager.stopPlay();
	}
    
}
