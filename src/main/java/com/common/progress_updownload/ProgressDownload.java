/*
 * Downloads a URL into a local file on a background thread and reports to an IProgressListener.
 * startDownload checks its inputs, registers a network-state observer and calls onStart on the
 * caller's thread, then fetchFile streams the response body into the file while holding a lock on
 * the file channel. Progress, success and failure are posted as messages to mProgressHandler,
 * which passes them on to the listener. A disconnect event sets mIsDisconnected, which the read
 * loop checks after each chunk. The observer is unregistered in fetchFile's finally block.
 */
package com.common.progress_updownload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.common.CommonUtils;
import com.common.commonInterface.IMSStateManager;
import com.common.commonInterface.IStateObserver;
import com.nd.android.u.Configuration;
import com.nd.android.u.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class ProgressDownload {
	/**
	 * Values for Message.what that handleMessage switches on, so the three must stay distinct.
	 */
	private static final int FAIL = 257;
	private static final int PROGRESS = 258;
	private static final int SUCCESS = 256;
	private static final String CUR_SIZE = "CUR_SIZE";
	private static final String TOTAL_SIZE = "TOTAL_SIZE";
	private IProgressListener mProgressListener;
	/**
	 * Set by the state observer's callback and read by the download thread; fetchFile clears it
	 * when each download begins.
	 */
	private boolean mIsDisconnected = false;
	
	/**
	 * A no-argument Handler is bound to the Looper of the thread that builds this object, so the
	 * posted callbacks run there and not on the download thread; when the listener is null,
	 * messages are dropped.
	 */
	private Handler mProgressHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mProgressListener !=null){
				switch(msg.what){
				case SUCCESS:
					mProgressListener.onSuccess((String)msg.obj);
					break;
				case FAIL:
					mProgressListener.onFail((String)msg.obj);
					break;
				case PROGRESS:
					long curSize = msg.getData().getLong(CUR_SIZE);
					long totalSize = msg.getData().getLong(TOTAL_SIZE);
					mProgressListener.onProgress(curSize,totalSize);
					break;
				}
			}
		}
	};
	
	private IStateObserver mStateObserver = new IStateObserver() {
		
		@Override
		public void onOnlineStateChanged(int onlineState) {
			
		}
		
		@Override
		public void onNetworkStateChanged(int networkState) {
			// Only a disconnect is acted on; a later reconnect does not clear the flag.
			if(networkState ==IMSStateManager.NETWORK_STATE_DISCONNECT){
				debug("onNetworkStateChanged:disconnect");
				mIsDisconnected = true;
				
			}
		}
		
		@Override
		public void onConnectStateChanged(int connectState) {
			
		}
		
	};
	
	public ProgressDownload(IProgressListener listener) {
		mProgressListener = listener;
	}
	/**
	 * 下载文件
	 * 
	 * @param url
	 *            url
	 * @param file
	 *            file
	 */
	public void startDownload(String url, File file) {
		// Bad input is rejected synchronously before the observer is registered, so this path
		// needs no unregister.
		if (TextUtils.isEmpty(url) || file ==null) {
			mProgressListener.onFail("null url or file");
			return;
		}
		// Paired with the unregister in fetchFile's finally block, which runs on every path once
		// the thread starts.
		IMSStateManager.getInstance().registStateObserver(mStateObserver);
		mProgressListener.onStart();
		new Thread(new Runnable() {
            public void run() {
            	fetchFile(url,file);
            }
        }).start();
	}
	

	private void fetchFile(String strFileUrl,File file) {
		if (file == null) {
			return;
		}
		StringBuilder result = new StringBuilder();
		mIsDisconnected = false;
		HttpURLConnection connection = null;
		BufferedInputStream input = null;
		boolean isFileOpen = false;
		FileOutputStream output = null; 
		try {
			// Replacing any existing file means bytes from an earlier run are never kept ahead of
			// the new body.
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			URL url = new URL(strFileUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.addRequestProperty("CLOUDID", Configuration.CLOUNDID);
			input = new BufferedInputStream(connection.getInputStream(), 8192);
			long curByteReadSum = 0;
			long subByteReadSum = 0;
			// HttpURLConnection gives -1 when the length is unknown, so a helper is tried; if the
			// length stays non-positive, no progress messages are sent.
			long contentLength = connection.getContentLength();
			if (contentLength <= 0) {
				contentLength = CommonUtils.getContentLength(connection);
			}
			output = new FileOutputStream(file.getPath());
			int len = 0;
			int buff_length = 1024 * 4;
			byte[] buffer = new byte[buff_length];
			FileLock lock = null;
			FileChannel channel = output.getChannel();
			// If the lock is not granted the body is never read and FAIL is sent.
			lock = channel.tryLock();
			if (lock != null && lock.isValid()) {
				while ((len = input.read(buffer)) > 0) {
					if(mIsDisconnected){
						Log.d("debug", "network disconnected");
						output.close();
						sendFailMessage("network disconnected");
					}
					output.write(buffer, 0, len);
					if (contentLength > 0) {
						subByteReadSum += len;
						// Shifting left by 4 multiplies by 16, so a message goes out once more
						// than a sixteenth of the total has arrived since the last one; with
						// contentLength 160000, that is each time over 10000 new bytes are read,
						// about 16 updates in all.
						if (((subByteReadSum - curByteReadSum) << 4) > contentLength) {
							// 读取大文件进度与UI交互
							Bundle bundle = new Bundle();
							bundle.putLong(CUR_SIZE, subByteReadSum);
							bundle.putLong(TOTAL_SIZE, contentLength);
							Message msg = mProgressHandler.obtainMessage();
							msg.what = PROGRESS;
							msg.setData(bundle);
							mProgressHandler.sendMessage(msg);
							// Moves the baseline so that the next update waits for another
							// sixteenth.
							curByteReadSum = subByteReadSum;
						}
					}
				}
				lock.release();
				output.close();
			} else {
				output.close();
				sendFailMessage("file lock not acquired");
				return;
			}
			// Reached only when the lock was granted and the body was read.
			Message msg = mProgressHandler.obtainMessage();
			// The absolute path is the result string that onSuccess receives.
			msg.obj = file.getAbsolutePath();
			msg.what = SUCCESS;
			mProgressHandler.sendMessage(msg);
			
		} catch (FileNotFoundException e) {
			result.append("server file not found:" + strFileUrl);
			if (file != null && file.exists()) {
				file.delete();
			}
			sendFailMessage(result.toString());
		} catch (Exception e) {
			result.append("Exception:" + e.getMessage());
			if (file != null && file.exists()) {
				file.delete();
			}
			sendFailMessage(result.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			try {
				if (isFileOpen) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				debug(e.getMessage());
				sendFailMessage(result.toString());
			}
			// Also runs after the early return when the lock is not granted.
			IMSStateManager.getInstance().unrigestStateObserver(mStateObserver);
		}
	}
	/**
	 * Failures go through the handler so that onFail runs on the handler's thread, like the other
	 * callbacks.
	 */
	private void sendFailMessage(String errorMessage){
		Message msg = mProgressHandler.obtainMessage();
		msg.obj = errorMessage;
		msg.what = FAIL;
		mProgressHandler.sendMessage(msg);
	}
	protected void debug(String msg){
		Log.d("debug",msg);
	}

}
