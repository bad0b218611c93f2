/*
 * Tracks which public-number message requests are in flight and runs request tasks on a shared
 * pool of ten threads. Each request is keyed by the string of its id followed by the message id.
 * Callers check contains, put the key before starting work and remove it when done. An observer
 * registered at construction empties the list whenever the network disconnects, so flags from
 * interrupted requests don't block later retries.
 */
package com.nd.android.u.controller;

import android.util.Log;

import com.common.commonInterface.IMSStateManager;
import com.common.commonInterface.IStateObserver;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum ChatHttpRequestlManager {  
	
	INSTANCE;  
	
	private static final int MAX_THREAD_COUNT = 10;
	
	private ExecutorService mExecutorService;
	private ArrayList<String> mRequestingList = new ArrayList<String>();
	
	private IStateObserver observer = new IStateObserver() {

		@Override
		public void onOnlineStateChanged(int state) {}

		@Override
		public void onNetworkStateChanged(int state) {
			// 如果网络断开了，则将所有状态标志清掉
			if (state == IMSStateManager.NETWORK_STATE_DISCONNECT) {
				synchronized (mRequestingList) {
					mRequestingList.clear();
				}
			}
		}

		@Override
		public void onConnectStateChanged(int state) {}
		
	};
	
	ChatHttpRequestlManager() {
		mExecutorService =  Executors.newFixedThreadPool(MAX_THREAD_COUNT);
		IMSStateManager.getInstance().registStateObserver(observer);
	}
	
	public boolean contains(long pspId, String msgId) {
		// Key example: pspId 12 and msgId "ab" give "12ab".
		String key = pspId + msgId;
		
		synchronized(mRequestingList) {
			return mRequestingList.contains(key) ? true : false;
		}
	}
	
	public void put(long pspId, String msgId) {
		String key = pspId + msgId;
		
		synchronized(mRequestingList) {
			// Duplicate keys are skipped, so a single remove clears a key.
			if (!mRequestingList.contains(key)) {
				Log.d("public", "ChatHttpRequestlManager put:" + key);
				mRequestingList.add(key);
			}
		}
	}
	
	public void remove(long pspId, String msgId) {
		String key = pspId + msgId;
		
		synchronized(mRequestingList) {
			Log.d("public", "ChatHttpRequestlManager remove:" + key);
			mRequestingList.remove(key);
		}
	}
	
	public void excuteRequest(Runnable task) {
		mExecutorService.execute(task);
	}
}
