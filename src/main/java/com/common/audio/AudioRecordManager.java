/*
 * Records AMR-NB microphone audio to a caller-set path and reports progress and results through a
 * Handler bound to the creating thread's looper. audioStart ignores repeat calls within one
 * second, checks state and path, then prepares and starts the MediaRecorder. It also launches a
 * polling thread that posts the amplitude every mDuration milliseconds and calls audioFinish at
 * the maximum time. audioFinish stops through audioStop; a long enough take yields state 0, which
 * the handler reports as success with the elapsed milliseconds. Failures go to onRecordFail and
 * delete the file, and mRecordState is shared with the polling thread.
 */
package com.common.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.u.utils.CommUtil;

import java.io.File;

/**
 * <h3>线程 录音管理</h3>
 */
public class AudioRecordManager {

	private MediaRecorder mRecorder;
	private MyThread mThread;
	/**
	 * -1 before any recording and STATE_RECORDING (1) while recording. Afterwards it holds what
	 * audioStop returned: 0 for a usable take or a negative ERROR code.
	 */
	private int mRecordState = -1;
	private long mDuration = 100;
	private static final int DEFAULT_MAX_TIME = 1000 * 60 * 2;
	private static final int DEFAULT_MIN_TIME = 1000;
	private static final int MIN_RECORD_DURATION = 1000;
	private long mMaxRecordTime = DEFAULT_MAX_TIME; // 最大录音时间
	private long mMinRecordTime = DEFAULT_MIN_TIME; // 最小录音时间

	private static final int GET_VOLUME = 2;
	/** 录音 */
	private static final int STATE_RECORDING = 1;
	/** 录音成功 */
	private static final int STATE_SUCCESS = 0;
	/** 取消录音 */
	public static final int STATE_CANCEL = 1;
	/** 录音 */
	public static final int STATE_RECORD = 0;

	private long mStartTime; // 录音开始时间
	private String mPath; // 录音保存路径
	private onAudioRecordListener mRecordListener;
	private boolean mIsOperationProtect = false;

	public class ERROR {
		/** 一些未知的错误 */
		public static final int UNKONW_EXCEPTION = -4;
		/** 录音开启失败 */
		public static final int START_EXCEPTION = -3;
		/** 录音停止失败 */
		public static final int STOP_EXCEPTION = -2;
		/** 录音时间太短 */
		public static final int TIME_TOO_SHORT = -1;
		/** 结束失败后删除当前录音文件 */
		public static final int DELETE_FILE = -6;
		/** 录音路径错误 */
		public static final int EMPTY_FILE_NAME = -5;
		/** 正在操作期间等 */
		public static final int STILL_RECORDING = -7;
	}

	public interface onAudioRecordListener {
		/** 开始录音 */
		void onRecordStart();

		/** 录音成功返回 */
		void onRecordSuccess(String aFilePath, long time);

		/** 录音失败返回 */
		void onRecordFail(int code, String msg);

		/** 录音音量变更返回 */
		void onVolumeChanged(int aAmp, long aRecordDuration);
	}

	public AudioRecordManager(onAudioRecordListener listener) {
		mRecordListener = listener;
	}

	public void setVolumeChangeDuration(long duration) {
		mDuration = duration;
	}

	/**
	 * Takes seconds, unlike setMinRecordTime, which takes milliseconds; 90 gives 90000 ms.
	 */
	public void setMaxRecordTime(long aSecond) {
		mMaxRecordTime = aSecond * 1000;
	}

	public void setMinRecordTime(long aMilliSecond) {
		mMinRecordTime = aMilliSecond;
		// Non-positive values fall back to 2000 ms, not to the 1000 ms default.
		if (aMilliSecond <= 0) {
			mMinRecordTime = 1000 * 2;
		}
	}

	/**
	 * <h3>开始录音</h3>
	 * <p>
	 * 启动线程录音
	 * </p>
	 */
	public boolean audioStart() {
		if (mIsOperationProtect) {
			return false;
		} else {
			mIsOperationProtect = true;
			// A second call within one second returns false with no listener callback; new
			// Handler() needs a Looper on the calling thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mIsOperationProtect = false;
				}
			}, 1000);
		}

		boolean success = false;// 用于返回开始录音是否成功
		try {
			// Only a live polling thread in the recording state counts as busy; otherwise the code
			// falls through to start a new take.
			if (mRecordState == STATE_RECORDING && mThread != null
					&& mThread.getState() != Thread.State.TERMINATED) {// 如果录音正在开始才做这个操作
				Message msg = mRecordHanler.obtainMessage();
				msg.what = ERROR.STILL_RECORDING;
				mRecordHanler.sendMessage(msg);
			} else if (TextUtils.isEmpty(mPath)) {
				Message msg = mRecordHanler.obtainMessage();
				msg.what = ERROR.EMPTY_FILE_NAME;
				mRecordHanler.sendMessage(msg);
			} else {
				// 线程同步
				if (mThread != null) {
					try {
						// Waits for the previous polling thread to leave its loop before the state
						// returns to recording, so the old thread cannot resume polling the new
						// take.
						mThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mRecordState = STATE_RECORDING;
				if (mRecorder == null) {
					mRecorder = new MediaRecorder();
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder
							.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				}
				if (!new File(mPath).exists()) {
					new File(mPath).createNewFile();
				}
				mRecorder.setOutputFile(mPath);
				mRecorder.prepare();
				mRecorder.start();

				if (mThread == null
						|| mThread.getState() != Thread.State.RUNNABLE) {
					if (null != mRecordListener)
						mRecordListener.onRecordStart();
					mStartTime = System.currentTimeMillis();
					mThread = new MyThread();
					mThread.start();
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = mRecordHanler.obtainMessage();
			msg.what = ERROR.START_EXCEPTION;
			msg.obj = e.getMessage();
			mRecordHanler.sendMessage(msg);
			audioStop();
		}
		return success;
	}

	/**
	 * <h3>录音完成</h3>
	 * 
	 */
	public void audioFinish() {
		// 未录音检查
		if (mRecordState == STATE_RECORDING) {
			mRecordState = audioStop();
		}
		// State is 0 here only after a stop that met the minimum duration; the message uses 0 as
		// what, which the handler matches as STATE_SUCCESS, carrying the elapsed milliseconds as a
		// Long, e.g. 3500.
		if (mRecordState == STATE_RECORD) {
			Message msg = mRecordHanler.obtainMessage();
			long recordTime = System.currentTimeMillis() - mStartTime;
			msg.obj = recordTime;
			msg.what = mRecordState;
			mRecordHanler.sendMessage(msg);
		}
	}

	/**
	 * <h3>停止录音</h3>
	 */
	public int audioStop() {
		int state = -1;
		try {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.reset();
				mRecorder.release();
				mRecorder = null;
			}
		} catch (IllegalStateException e) {
			Message msg = mRecordHanler.obtainMessage();
			msg.what = ERROR.STOP_EXCEPTION;
			msg.obj = e.getMessage();
			mRecordHanler.sendMessage(msg);
			state = ERROR.STOP_EXCEPTION;
			return state;
		} catch (RuntimeException e) {
			Message msg = mRecordHanler.obtainMessage();
			msg.what = ERROR.STOP_EXCEPTION;
			msg.obj = e.getMessage();
			mRecordHanler.sendMessage(msg);
			state = ERROR.STOP_EXCEPTION;
			return state;
		} finally {
			// Runs even when stop threw, so the recorder is always freed and the next start builds
			// a fresh MediaRecorder.
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
		}
		// Only a RUNNABLE thread is interrupted and cleared; a sleeping one ends on its next loop
		// check, because mRecorder is already null.
		if (mThread != null && mThread.isAlive()
				&& mThread.getState() == Thread.State.RUNNABLE) {
			mThread.interrupt();
			mThread = null;
		}

		// With the 1000 ms minimum, a stop 600 ms after start returns -1 and posts TIME_TOO_SHORT,
		// which the handler's default branch turns into onRecordFail plus file deletion.
		if ((System.currentTimeMillis() - mStartTime) < mMinRecordTime) {
			state = -1;
			Message msg = mRecordHanler.obtainMessage();
			msg.what = ERROR.TIME_TOO_SHORT;
			mRecordHanler.sendMessage(msg);
		} else {
			state = 0;
		}
		return state;
	}

	private Handler mRecordHanler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != mRecordListener) {
				switch (msg.what) {
				case ERROR.START_EXCEPTION:
				case ERROR.UNKONW_EXCEPTION:
				case ERROR.STOP_EXCEPTION:
				case ERROR.EMPTY_FILE_NAME:
				case ERROR.STILL_RECORDING:
					mRecordListener.onRecordFail(msg.what, (String) msg.obj);
					deleteRecordFile(); // 录音异常 直接删除异常文件
					break;

				case STATE_SUCCESS:
					try {
						long duration = (Long) msg.obj;
						mRecordListener.onRecordSuccess(mPath, duration);
					} catch (Exception e) {
					}
					break;

				case GET_VOLUME:
					int volume = msg.arg1;
					long duration = System.currentTimeMillis() - mStartTime;
					mRecordListener.onVolumeChanged(volume,
							CommUtil.millsec2Sec(duration));
					break;
				default:
					int code = msg.what;
					mRecordListener.onRecordFail(code, (String) msg.obj);
					deleteRecordFile();
					break;
				}
			}
		}
	};

	/**
	 * <h3>删除错误文件</h3>
	 * <p>
	 * 录音异常情况下删除当前记录文件
	 * </p>
	 */
	private void deleteRecordFile() {
		try {
			File file = new File(mPath);
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			if (null != mRecordListener)
				mRecordListener.onRecordFail(ERROR.DELETE_FILE, e.getMessage());
		}
	}

	public void setRecrodPath(String aPath) {
		mPath = aPath;
	}

	class MyThread extends Thread {
		public void run() {
			super.run();
			while (mRecordState == STATE_RECORDING && mRecorder != null) {
				if (mRecorder != null) {
					int volume = 0;
					
					try {
						volume = mRecorder.getMaxAmplitude();
					} catch (Exception e) {
					}
					Message msg = mRecordHanler.obtainMessage();
					msg.what = GET_VOLUME;
					msg.arg1 = volume;
					mRecordHanler.sendMessage(msg);
					long recordTime = System.currentTimeMillis() - mStartTime;
					// At the limit, audioFinish runs on this polling thread and nulls mRecorder,
					// so the loop exits after the sleep.
					if (recordTime >= mMaxRecordTime) {
						// 没有操作就到了最大录音时长要做结束录音检查
						AudioRecordManager.this.audioFinish();
					}
					try {
						Thread.sleep(mDuration);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
