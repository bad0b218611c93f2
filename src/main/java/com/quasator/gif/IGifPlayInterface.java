package com.quasator.gif;

import android.graphics.Bitmap;

/**
 * 播放状态回调接口
 */
public interface IGifPlayInterface {
	/**
	 * 播放回调任务
	 * @param bitmap
	 */
	void onPlaying(Bitmap bitmap);
}
