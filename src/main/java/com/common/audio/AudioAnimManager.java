/*
 * Runs a per-second animation counter alongside playback of one audio file through the shared
 * AudioPlayer singleton. playAudio first stops whatever is playing. If the same file is passed
 * again, it acts as a toggle and stops there. Otherwise it registers finish and stop listeners,
 * calls onPrepare, starts playback and starts a background ticker thread. The ticker reports the
 * frame index until doFinish clears the playing flag, and a session number lets a newer playAudio
 * end an older ticker.
 */
package com.common.audio;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class AudioAnimManager {
    private Context mContext;
    private AudioPlayer mAudioPlayer;
    private onPlayAudioAnimListener mAudioAnimListener;
    private int mAnimActionCount = 3;
    private int mCurrentAnimAction = 0;
    private boolean mbPlayingAudio = false;
    /**
     * Incremented by each playAudio call that starts playback; it is volatile so an older ticker
     * thread sees the change and stops when its captured session no longer matches.
     */
    private volatile int mAnimSession = 0;
    private File mPlayFile;
    
    public AudioAnimManager(Context context){
    	super();
    	mContext = context;
    	mAudioPlayer = AudioPlayer.getInstance();
    }
    
    public void setOnPlayAudioAnimListener(onPlayAudioAnimListener listener){
    	mAudioAnimListener = listener;
    }
    
    public void setAnimActionCount(int count){
    	mAnimActionCount = count;
    }
    
    public void stopPlay(){
    	if(mbPlayingAudio){
    		mAudioPlayer.stopPlay();
    	}
    }
    
    public void playAudio(final File file) throws IllegalArgumentException, IllegalStateException, IOException{
    	boolean bStop = false;
		// Passing the file that is already playing only stops it: stopPlay(true) notifies the
		// registered stop listener, whose doFinish clears mPlayFile.
		if(null != mPlayFile && mPlayFile.equals(file)){
			bStop = true;
		}
		mAudioPlayer.stopPlay(true);
		if(bStop!=true){
			mPlayFile = file;
			mAudioPlayer.setOnPlayFinishListener(playFinishListener);
			mAudioPlayer.setOnPlayStopListener(playStopListener);
			if(mAudioAnimListener != null){
				mAudioAnimListener.onPrepare();
			}
			mbPlayingAudio = true;
			mCurrentAnimAction = 0;
			final int session = ++mAnimSession;
			mAudioPlayer.play(mPlayFile, mContext);
			
			// Ticks once per second until doFinish clears mbPlayingAudio or a newer playback
			// starts; with a count of 3 the
			// listener sees 0, 1, 2, 0, and so on.
			new Thread(new Runnable() {
				public void run() {
					while(mbPlayingAudio && session == mAnimSession){
						try {
							if(mAudioAnimListener != null){
								mAudioAnimListener.onAnimPlaying(mCurrentAnimAction);
							}
							Thread.sleep(1000);
							if(session != mAnimSession){
								break;
							}
							++mCurrentAnimAction;
							if(mCurrentAnimAction == mAnimActionCount){
								mCurrentAnimAction = 0;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
    }
    
    private AudioPlayer.onPlayFinishListener playFinishListener = new AudioPlayer.onPlayFinishListener() {
		@Override
		public void onFinish() {
			doFinish();
		}
	};
    private AudioPlayer.onPlayStopListener playStopListener = new AudioPlayer.onPlayStopListener() {
		@Override
		public void onStop() {
			doFinish();
		}
	};
    /**
     * Runs for both natural completion and stop, so onPlayFinish fires either way; clearing
     * mPlayFile makes the next playAudio of the same file start it again instead of toggling it
     * off.
     */
    private void doFinish(){
		mbPlayingAudio = false;
		if(null != mAudioAnimListener){
			mAudioAnimListener.onPlayFinish();
			mAudioPlayer.removeOnPlayFinishListener(playFinishListener);
			mAudioPlayer.removeOnPlayStopListener(playStopListener);
		}
		mPlayFile = null;
	}
    
    public interface onPlayAudioAnimListener {
    	public void onPrepare();
    	public void onAnimPlaying(int animWho);
    	public void onPlayFinish();
    }
	
}
