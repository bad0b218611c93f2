/*
 * Callbacks for a transfer's start, byte progress, success result or failure message.
 */
package com.common.progress_updownload;

public interface IProgressListener {
	public void onStart();
	public void onProgress(long curSize,long totalSize);
	public void onSuccess(String result);
	public void onFail(String errorMsg);
}
