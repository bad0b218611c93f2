/*
 * Callbacks for one download, keyed by its URL.
 */
package com.nd.android.u.chat.image;

public interface DownloadListener {
	void success(String url); // 下载成功
	void fail(String url); // 下载失败
	void showProgress(long max, long p, String url); // 回调下载进度
}
