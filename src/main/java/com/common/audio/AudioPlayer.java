/*
 * Wraps a singleton around one MediaPlayer at a time, with a proximity sensor switching the audio
 * mode between normal and in-call while playback runs. play turns a file into a Uri. innerPlay
 * then releases any previous player (notifying stop listeners), creates and starts a new one, and
 * registers the sensor listener when auto-adjust is on. Completion, errors and stopPlay tear the
 * player down and unregister the sensor. Completion notifies finish listeners unless the one-shot
 * skip flag is set, while stopPlay(true) and errors notify stop listeners. setMode fixes a mode
 * and turns auto-adjust off for any mode but normal.
 */
package com.common.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.nd.android.u.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class AudioPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	/**
	 * Built eagerly when the class loads, so ApplicationVariable's application context must
	 * already be set at that point.
	 */
	private static AudioPlayer instance = new AudioPlayer();
	private MediaPlayer mPlayer;
	private AudioManager mAudioManager;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private Vector<onPlayFinishListener> mPlayFinishListeners = new Vector<onPlayFinishListener>();
	private Vector<onPlayStopListener> mPlayStopListeners = new Vector<onPlayStopListener>();
	private String mFileName;
	private onModeChangedListener  mModeChangedListener;
	private int mMode = AudioManager.MODE_NORMAL;
	private boolean mIsAutoAdjust = true;
	
	private Uri mUri;
	public interface onPlayFinishListener{
		public void onFinish();
	}
	
	public interface onPlayStopListener{
		public void onStop();
	}
	
	public interface onModeChangedListener{
		public void onModeChanged(int mode);
	}
	
	/**
	 * 标记一下，播放完成时不通知播放下一首（只生效一次）
	 */
	private boolean mbNotPlayNext = false;
	
	private AudioPlayer(){
		Context context = ApplicationVariable.INSTANCE.applicationContext;
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}
	
	public static AudioPlayer getInstance(){
		return instance;
	}
	
	public void play(File paramFile, Context context) throws IllegalArgumentException, IllegalStateException, IOException{
		if(paramFile != null && paramFile.exists()){
			mUri = Uri.fromFile(paramFile);
			innerPlay(context);
		}else if( paramFile != null) {
			throw new IllegalArgumentException("file not exists:" + paramFile.getAbsolutePath());
		}else{
			throw new IllegalArgumentException("file not exists: paramFile null");
		}
		
	}
	
	public void play(String aFileName, Handler mhandler, Context context) throws IllegalStateException, IOException{
		mFileName = aFileName;
		File file = new File(aFileName);
		// For a missing file the handler receives message 0 first; play(file, context) below still
		// runs and then throws IllegalArgumentException for that path.
		if(file == null || 
				!file.exists()){
			Log.d("debug", "file “"+mFileName+"”" +" not exists");
			mFileName = "";
			mhandler.sendEmptyMessage(0);
		}
		play(file, context);
	}

	private void innerPlay(Context context) throws IllegalArgumentException, IllegalStateException, IOException{
		Uri targetUri = mUri;
		// Replacing a running player notifies stop listeners, so they see onStop before the new
		// track begins.
		if(mPlayer != null){
			mPlayer.release();
			for (onPlayStopListener stopListener : mPlayStopListeners) {
				stopListener.onStop();
			}
		}
		mPlayer = null;
		mPlayer = MediaPlayer.create(context, targetUri);
		// MediaPlayer.create returns null when it cannot set up the Uri; stopPlay() then
		// unregisters the sensor and notifies stop listeners, so waiting callers are released.
		if(mPlayer == null){
			stopPlay();
		}else{
			if(mIsAutoAdjust) {
				mSensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Tears down without the stop notification, so only finish listeners learn of a natural
		// end; setNotPlayNext(true) suppresses exactly one such finish notification and then
		// resets.
		stopPlay(false);
		if (mbNotPlayNext) {
			mbNotPlayNext = false;
		} else {
			for (onPlayFinishListener finishListener : mPlayFinishListeners) {
				finishListener.onFinish();
			}
		}
	}

	/**
	 * <h3>是否需要通知Listener</h3>
	 */
	public void stopPlay(boolean needNotify) {
		if(mPlayer != null){
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
			mFileName = "";
		}
		mSensorManager.unregisterListener(sensorEventListener);
		if(needNotify){
			for (onPlayStopListener stopListener : mPlayStopListeners) {
				stopListener.onStop();
			}
		}
	}
	
	public void stopPlay() {
		stopPlay(true);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Stop listeners are notified inside stopPlay() and again by the loop below.
		stopPlay();
		for (onPlayStopListener stopListener : mPlayStopListeners) {
			stopListener.onStop();
		}
		return false;
	}
	
	public String getFileName(){
		return mFileName;
	}
	
	public void setOnPlayFinishListener(onPlayFinishListener finishListener){
		mPlayFinishListeners.add(finishListener);
	}
	
	public void setOnPlayStopListener(onPlayStopListener stopListener){
		mPlayStopListeners.add(stopListener);
	}
	
	public void removeOnPlayFinishListener(onPlayFinishListener finishListener){
		synchronized (mPlayFinishListeners) {
			mPlayFinishListeners.remove(finishListener);
		}
	}
	
	public void removeOnPlayStopListener(onPlayStopListener stopListener){
		synchronized (mPlayStopListeners) {
			mPlayStopListeners.remove(stopListener);
		}
	}

	public void setNotPlayNext(boolean mbNotPlay) {
		mbNotPlayNext = mbNotPlay;
	}
	
	/**
	 * 获取音频的时长。
	 * @param path 音频文件路径
	 * @return 单位毫秒
	 */
	public static int getAudioDuration(String path){
		// Returns -1 for an empty path or when the source cannot be set or prepared; otherwise it
		// returns the duration in milliseconds from a throwaway player that the finally block
		// always releases.
		int duration = -1;
		if (TextUtils.isEmpty(path)) {
			return duration;
		} else {
			MediaPlayer durationPlayer = new MediaPlayer();
			try {
				durationPlayer.reset();
				durationPlayer.setDataSource(path);
				durationPlayer.prepare();
				duration = durationPlayer.getDuration();
				durationPlayer.stop();
			} catch (IOException e) {
				duration = -1;
			} catch (IllegalStateException e) {
				duration = -1;
			} finally {
				durationPlayer.release();
			}
		}
		return duration;
	}
	
	
	
	
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			if(mIsAutoAdjust) {
				float range = event.values[0];
				int mode;
				// A reading at or beyond the sensor's maximum range means nothing is near and
				// gives normal mode. Any closer reading gives in-call mode: for example, 0 on a
				// sensor with a 5 cm range gives MODE_IN_CALL.
				if(range >= mSensor.getMaximumRange()) {
					mode = AudioManager.MODE_NORMAL;
				}else {
					mode = AudioManager.MODE_IN_CALL;
				}
				mAudioManager.setMode(mode);	
				if(null != mModeChangedListener) {
					// AudioManager.setMode above runs on every sensor event, but the listener only
					// hears about real transitions.
					if(mMode != mode) {
						mModeChangedListener.onModeChanged(mode);
					}
				}
				mMode = mode;
				
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	/**
	 * 注册模式改变监听器
	 * @param listener
	 */
	public void setOnModeChangedListener(onModeChangedListener listener) {
		mModeChangedListener = listener;
	}
	
	public void unregistModeChangeListener() {
		mModeChangedListener = null;
	}
	
	public void setMode(int mode) {  
		mMode = mode;
		mAudioManager.setMode(mMode);
		// Only normal mode re-enables proximity switching, so a forced in-call mode stays until
		// setMode(MODE_NORMAL); here the listener is told even if the mode did not change.
		if(mMode == AudioManager.MODE_NORMAL) {
			mIsAutoAdjust = true;
		}else {
			mIsAutoAdjust = false;
		}
		if(null != mModeChangedListener) {
			mModeChangedListener.onModeChanged(mMode);
		}
	}
	
	public int getMode() { 
		return mMode;
	}
	

}
