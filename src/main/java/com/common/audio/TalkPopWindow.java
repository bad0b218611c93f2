/*
 * Runs a voice-recording popup window and links it to an AudioRecordManager. The constructor
 * builds and sizes the window, creates the manager with the inner listener, and gives it a file
 * path; each audioStart picks a new path before recording begins. During recording,
 * onVolumeChanged updates the volume meter and the timer, and the timer also stores the elapsed
 * time in mRecoredTime. On success, the file name and duration are sent as message 0 to the
 * handler given by setAudioHandler; on failure, the window closes and a toast shows the error.
 * switchImg and modle switch the layout between the normal view and the cancel prompt.
 */
package com.common.audio;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.allcommon.R;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 音频录制弹出窗口
 */

public class TalkPopWindow implements AudioRecordOperationManager.IRecordOperation {
    private Activity mContext;
    private PopupWindow mPopupWindow;
    private View mMenuView;
    private View mAnchorView;
    private ImageView mImageView;
    private AudioRecordManager mAudioRecordManager;
    /**
     * Layout state: 0 is the normal recording view and 1 is the cancel prompt. Callers read it
     * through getModle.
     */
    private int modle = 0;
    private VolumeView volumeView;
    private TextView mCancelTextView;
    private TextView tvTimer;
    private TextView tvRemain;
    private Handler mParentHandler;
    private int mStatuBarHeight;   //状态栏高度
    public final static int MAX_RECORD_TIME = 120;
    /**
     * Suffix for the timer text. For example, 45 elapsed shows as "45/120\"".
     */
    private final static String TOTAL = "/" + MAX_RECORD_TIME + "\"";
    /**
     * Last timer value passed to setRecordedTime, clamped to MAX_RECORD_TIME. onRecordSuccess
     * prefers it over the manager's own duration.
     */
    private long mRecoredTime;  //已录制时长
    private boolean mIsInitError = false;

    public TalkPopWindow(Activity context, View anchor) {
        mContext = context;
        mAnchorView = anchor;
        initView();

        // The manager must exist before createNewAudioFile runs, because that method hands the
        // path to it.
        mAudioRecordManager = new AudioRecordManager(recordListener);
        createNewAudioFile();
        mAudioRecordManager.setMaxRecordTime(MAX_RECORD_TIME);
    }

    /**创建一个录音文件*/
    private void createNewAudioFile(){
        mIsInitError = false;
        String path = "";
        // First tries FileHelper's base directory. On IOException it falls back to the app's
        // external files directory. If that also throws (any Exception is caught), path stays ""
        // and the error flag is set below.
        try {
            path = FileHelper.getBasePath("audio")+ File.separator + "androidVoice" + System.currentTimeMillis() + ".amr";
        } catch (IOException e) {
            e.printStackTrace();

            try {
                // File names look like androidVoice<millis>.amr, so two recordings started in
                // different milliseconds get different files.
                path = mContext.getExternalFilesDir("audio").getAbsolutePath()+ File.separator + "androidVoice" + System.currentTimeMillis() + ".amr";
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if(TextUtils.isEmpty(path)) {
            mIsInitError = true;
        }

        mAudioRecordManager.setRecrodPath(path);
    }

    /**初始化弹出窗口界面*/
    private void initView() {
        LayoutInflater inflater = mContext.getLayoutInflater();
        mMenuView = inflater.inflate(R.layout.audio_item, null);
        volumeView = (VolumeView) mMenuView.findViewById(R.id.volumeView);
        mCancelTextView = (TextView) mMenuView.findViewById(R.id.audio_item_cancel_tv);
        mImageView = (ImageView) mMenuView.findViewById(R.id.audio_item_rcd);
        tvTimer = (TextView)mMenuView.findViewById(R.id.tvTimer);
        tvTimer.setTextColor(Color.WHITE);
        tvRemain = (TextView)mMenuView.findViewById(R.id.tvRemain);
        // Runs after tvTimer and tvRemain are looked up, because it writes to both. Starts the
        // timer at "0/120\"".
        setRecordedTime(0);

        getStatuBarHeight();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The window fills the screen below the status bar, minus the anchor's height. getHeight
        // is read at construction time, so an anchor that has not been laid out yet counts as 0.
        int totalHeight = dm.heightPixels -mStatuBarHeight -mAnchorView.getHeight();
        mPopupWindow = new PopupWindow(mMenuView, dm.widthPixels, totalHeight);

        //设置窗口自动获取焦点
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
    }

    /**获取状态栏高度*/
    private void getStatuBarHeight() {
        //获取status_bar_height资源的ID
        try  {
            // Reads the status_bar_height resource id from the platform's internal R class by
            // reflection. Any failure falls back to a fixed 38 pixels.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            mStatuBarHeight = mContext.getResources().getDimensionPixelSize(x);
        }  catch (Exception e1)  {
            e1.printStackTrace();
            mStatuBarHeight = 38;
        }
    }

    /**显示录音窗口*/
    @Override
    public void showMenuWindow() {
        // Acts as a toggle: a second call while the window is showing closes it instead of showing
        // it again.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            initImg();
            // The y offset of mStatuBarHeight places the window's top just below the status bar,
            // matching the height computed in initView.
            mPopupWindow.showAtLocation(mAnchorView, Gravity.TOP, 0, mStatuBarHeight);
            mPopupWindow.setFocusable(true);
        }
    }

    /**取消录音*/
    @Override
    public void switchImg(){
        // Each call flips between the cancel prompt (modle 1, timer and meter hidden) and the
        // normal view (modle 0, via initImg).
        if (modle == 0) {
            mCancelTextView.setText(mContext.getResources().getString(R.string.chat_cancel_audio_second_step));
            tvTimer.setVisibility(View.GONE);
            mCancelTextView.setBackgroundResource(R.drawable.chat_audio_item_canel_tv_bg);
            mImageView.setBackgroundResource(R.drawable.chat_audio_item_cancel_imgv);
            volumeView.setVisibility(View.GONE);
            modle = 1;
        } else {
            initImg();
        }
    }

    private void initImg(){
        tvTimer.setVisibility(View.VISIBLE);
        mCancelTextView.setText(mContext.getResources().getString(R.string.chat_cancel_audio_first_step));
        mCancelTextView.setBackgroundResource(R.drawable.chat_audio_hint_tv_bg);
        mImageView.setBackgroundResource(R.drawable.voice_rcd_hint);
        volumeView.setVisibility(View.VISIBLE);
        modle = 0;
    }

    @Override
    public int getModle() {
        return modle;
    }

    /**隐藏录音窗口*/
    @Override
    public void hideMenuWindow() {
        // The null check lets this be called at any time, and dismissing only a showing window
        // keeps repeated calls harmless.
        if  (mPopupWindow != null &&mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public boolean audioStart()
    {
        // Each recording gets a fresh file name from the current time, so consecutive recordings
        // do not overwrite each other; the lookup runs first, so an earlier failure is retried.
        createNewAudioFile();
        // With no usable path, recording is never started on the manager, and the caller gets
        // false after the toast.
        if(mIsInitError){
            ToastUtils.display(R.string.chat_error_audio_init);
            return false;
        }

        return (mAudioRecordManager.audioStart());
    }

    @Override
    public void audioFinish(){
        mAudioRecordManager.audioFinish();
    }

    /**录音监听器*/
    private AudioRecordManager.onAudioRecordListener recordListener = new AudioRecordManager.onAudioRecordListener(){
        @Override
        public void onRecordSuccess(String filename, long duration) {
            // If setAudioHandler was never called, a successful recording is not reported
            // anywhere.
            if(null != mParentHandler ){
                final Message msg = mParentHandler.obtainMessage();
                msg.what = 0;

                final Bundle bundle = new Bundle();
                bundle.putString("fileName", filename);
                Log.d("audiobug", "onRecordSuccess:" + filename) ;

                // 检查录制的时长时候为0
                if(mRecoredTime <= 0)
                {
                    bundle.putInt("duration", CommUtil.millsec2Sec(duration));
                }
                else
                {
                    bundle.putInt("duration", (int) mRecoredTime);
                }

                msg.setData(bundle);
                mParentHandler.sendMessage(msg);
            }

        }

        @Override
        public void onRecordFail(int type, String errMsg){
            //结束录制，隐藏布局
            if(null !=  mPopupWindow && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            switch (type){
                case AudioRecordManager.ERROR.STOP_EXCEPTION:
                    ToastUtils.display(R.string.recording_error_stop);
                    break;
                case AudioRecordManager.ERROR.START_EXCEPTION:
                    ToastUtils.display(R.string.recording_error_start);
                    break;
                case AudioRecordManager.ERROR.TIME_TOO_SHORT:
                    ToastUtils.display(R.string.recording_too_short);
                    break;
                case AudioRecordManager.ERROR.EMPTY_FILE_NAME:
                    ToastUtils.display(R.string.recording_error_empty_file);
                    break;
                case AudioRecordManager.ERROR.STILL_RECORDING:
                    ToastUtils.display(R.string.recording_error_recording);
                    break;
                default:
                    ToastUtils.display(mContext, R.string.error_on_recording);
                    break;
            }
        }

        @Override
        public void onVolumeChanged(int volume, long duration){
            setvolume(volume);
            setRecordedTime(duration);
        }

        @Override
        public void onRecordStart(){
            // Hides a remaining-time notice that may still be visible from an earlier recording's
            // final seconds.
            tvRemain.setVisibility(View.GONE);

        }

        public void setvolume(int volume){
            volumeView.setVolume(volume);	   //更新音量大小
        }

    };

    /**设置录音时长显示*/
    private int setRecordedTime(long duration){
        // Clamps overlong values. For example, 130 becomes 120, shows "120/120\"", leaves remain
        // at 0, and returns 120.
        if(duration > MAX_RECORD_TIME){
            duration = MAX_RECORD_TIME;
        }
        mRecoredTime = duration;
        final String time = duration + TOTAL;
        tvTimer.setText(time);

        int remain = (int)(MAX_RECORD_TIME - duration);
        // The remaining-time notice appears once 10 or fewer units are left. For example, 115
        // elapsed gives remain 5. The notice is not hidden again here, only in onRecordStart.
        if(remain <= 10){
            tvRemain.setVisibility(View.VISIBLE);
            tvRemain.setText(mContext.getString(R.string.chat_audio_remain, remain));
        }
        // Returns MAX_RECORD_TIME once the limit is reached and 0 otherwise.
        return duration >= MAX_RECORD_TIME ? MAX_RECORD_TIME : 0;
    }


    @Override
    public void setAudioHandler(Handler handler){
            // Must be set before a recording finishes, or onRecordSuccess drops the result.
            mParentHandler = handler;
    }
}
