/*
 * Replays frames already cached in GifCacheManager under a key, either a resource id or a path.
 * start submits PlayTask through the manager, but only when no task is pending and frames exist
 * for the key. PlayTask loops over the frames, hands each bitmap to the IGifPlayInterface callback
 * and sleeps for the frame's delay. stop clears the volatile flag and cancels the task.
 */
package com.quasator.gif;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Vector;
import java.util.concurrent.Future;

/**
 * gif播放类
 */
public class GifPlayer implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean isGif = false;
	private IGifPlayInterface mGifInterface;
	private volatile boolean mIsPlaying = false;
	private PlayTask mPlayTask = new PlayTask();
	private Future<?> mScheduledFuture;

	private Object mKey;

	/**
	 * A non-positive id leaves the key null.
	 */
	public GifPlayer(int id) {
		if (id <= 0) {
			isGif = false;
		} else {
			mKey = id;
		}
	}
	
	public GifPlayer(String path) {
		if (TextUtils.isEmpty(path)) {
			isGif = false;
		} else {
			mKey = path;
		}
	}

	public Object getKey() {
		return mKey;
	}

	private class PlayTask implements Runnable{
		@Override
		public void run() {
			Bitmap lastBitmap = null;
			// The frame list is fetched once and then replayed until playback stops.
			Vector<GifFrame> frames = GifCacheManager.INSTANCE.get(mKey);
			while (mIsPlaying) {

				int size = frames.size();
				for (int i = 0; i < size; i++) {
					if (!mIsPlaying) {
						return;
					} else {
						Bitmap bmp = frames.get(i).getBitmap();
						// A frame without a bitmap reuses the last good bitmap, if that one is not
						// recycled.
						if(bmp == null){
							if(lastBitmap != null && !lastBitmap.isRecycled()){
								bmp = lastBitmap;
							}
						}else{
							lastBitmap = bmp;
						}
						if(mGifInterface != null){
							mGifInterface.onPlaying(bmp);
						}
					}
					try {
						// cancel(true) in stop can interrupt this sleep; the exception is caught
						// and the cleared flag ends the loop.
						Thread.sleep(frames.get(i).delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	public void stop() {
		mIsPlaying = false;
		if (mScheduledFuture != null) {
			mScheduledFuture.cancel(true);
		}
		mScheduledFuture = null;
	}

	
	public void start() {
		// Guards against starting twice and against keys that have no cached frames.
		if (mScheduledFuture == null && GifCacheManager.INSTANCE.get(mKey) != null) {
			mIsPlaying = true;
			mScheduledFuture = GifCacheManager.INSTANCE.createNewFutureTask(mPlayTask);
		}
	}

	
	/**
	 * gif播放状态回调接口
	 * @param callback
	 */
	public void setGifInterface(IGifPlayInterface callback) {
		mGifInterface = callback;
	}

}
