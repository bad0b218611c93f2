/*
 * Turns press, drag and release on a record button into a recording session run through an
 * IRecordOperation, a TalkPopWindow unless replaced. A press stops any playback, shows the popup
 * and starts recording. Dragging above the button toggles the popup image, and releasing there
 * marks the take as cancelled. The operation reports its result through audioHandler, which resets
 * the button and, once per press, either deletes the file or passes it to the subclass's
 * sendAudioMsg.
 */
package com.common.audio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.nd.android.u.allcommon.R;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.SdCardUtils;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;

/**
 * 录音管理器
 */
public abstract class AudioRecordOperationManager {
	
	private Context mContext;
	private Button mRecordButton;
	/** 录音界面操作 */
	private IRecordOperation mRecordOperation;
	/** 是否是取消录音 */
	private boolean isCancel = false;
	/** 发送或取消，防并发 */
	private boolean hasSend = false;
	/** 录音功能保护，防止在2秒内不断按下录音按钮 */
	private boolean mIsProtecting = false;

	public static final int MSG_UPLOAD = 100;

	public interface IRecordOperation {

		void showMenuWindow();

		boolean audioStart();

		void audioFinish();

		void hideMenuWindow();
		
		void switchImg();
		
		int getModle();
		
		void setAudioHandler(Handler handler);

	}
	public class RecordType {
		/**
		 * 聊天界面录音
		 */
		public static final int CHAT_RECORD = 0;
		/**
		 * 鲜花消息
		 */
		public static final int FLOWER_MESSAGE_RECORD = 1;
	}

	public AudioRecordOperationManager(Context aContext,Button aBtn){
		mContext = aContext;
		mRecordButton = aBtn;
		// The context is cast to Activity, so the constructor needs an Activity context.
		mRecordOperation = new TalkPopWindow((Activity) aContext, aBtn);
		mRecordOperation.setAudioHandler(audioHandler);
		mRecordButton.setOnTouchListener(listener);
	}

	public void setRecordOperation(IRecordOperation recordOperation) {
		mRecordOperation = recordOperation;
		// A replacement operation needs the handler too, since results only come back through it.
		mRecordOperation.setAudioHandler(audioHandler);
	}

	private View.OnTouchListener listener = new View.OnTouchListener() {

		private boolean started;
		private boolean isStart = true;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press within two seconds of the last accepted one is rejected with a toast and
				// not consumed.
				if (mIsProtecting) {
					ToastUtils.display(R.string.chat_error_frequence_record);
					return false;
				} else {
					mIsProtecting = true;
					mRecordButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							mIsProtecting = false;
						}
					}, 2000);
				}
				hasSend = false;// 允许发送
				isCancel = false;// 不选择取消
				if (!SdCardUtils.isSdCardExist()) {
					ToastUtils.display(mContext, R.string.audio_no_sdcard);
					// With no SD card, isStart false makes the move and release events of this
					// press do nothing.
					isStart = false;
					return false;
				}
				AudioPlayer.getInstance().stopPlay();
				mRecordOperation.showMenuWindow();
				started = mRecordOperation.audioStart();
				mRecordButton.setText(R.string.audio_finish);
				isStart = true;
				// false：允许父视图获取touch事件
				// true：禁止父视图获取touch事件
				v.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (isStart) {
					int yy = (int) event.getY();
					int modle = mRecordOperation.getModle();
					// The y value is relative to the button, so negative means above it. Crossing
					// 100 px above toggles the image: y = -150 with getModle 0 switches, and y =
					// -50 with getModle 1 switches back.
					if ((yy < -100 && modle == 0)
							|| (yy > -100 && modle == 1)) {
						mRecordOperation.switchImg();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int releaseY = (int) event.getY();
				// Releasing more than 100 px above the button sets isCancel, which audioHandler
				// later uses to delete the file instead of sending it.
				if (releaseY < -100) {
					isCancel = true;
				}
				if (isStart) {
					if (!hasSend) {
						if (started) {
							if (!hasSend) {
								mRecordOperation.audioFinish();
								setNormalButton();
							}
						} else {
							setNormalButton();
						}
					}
				}
				break;
			}
			return false;
		}
	};

	private Handler audioHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.d("TIMECOST", "IM 场景24~25：聊天窗口发送语音 -Time:"
						+ System.currentTimeMillis());
				break;
			default:
				break;
			}
			setNormalButton();
			// Only the first result message after a press acts; ACTION_DOWN clears hasSend again.
			if (!hasSend) {
				hasSend = true;// 防并发
				Bundle bundle = msg.getData();
				if (bundle != null && bundle.containsKey("fileName")) {
					String fileName = bundle.getString("fileName");
					// Only messages with a fileName key act; getInt gives 0 when no duration was
					// put in the bundle.
					int duration = bundle.getInt("duration");
					if (!TextUtils.isEmpty(fileName)) {
						if (isCancel) {// 取消消息
							new File(fileName).delete();
						} else {
							sendAudioMsg(fileName, duration);
						}
					}
				}
			}
		};
	};
	/**
	 * 设置录音按钮为正常状态
	 */ 
	private void setNormalButton(){
		mRecordOperation.hideMenuWindow();
		mRecordButton.setText(R.string.audio_start);
	
		mRecordButton.getParent().requestDisallowInterceptTouchEvent(false);
	}
	
   /**
    * 发送语音消息
    * @param fileName
    * @param duration
    */
	protected abstract void sendAudioMsg(String fileName, int duration);
	
}
