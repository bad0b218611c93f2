/*
 * Keeps a list of state observers and fans each connection, online-status or network change out to
 * them in registration order. Subclasses call the protected notify methods, which run every
 * callback on the calling thread while holding the list's lock.
 */
package com.common.commonInterface;

import java.util.ArrayList;

public abstract class StateNotifier {
	private ArrayList<IStateObserver> mObservers = new ArrayList<IStateObserver>();
	
	public void registStateObserver(IStateObserver observer) {
		synchronized (mObservers) {
			// A repeated registration is ignored, so an observer gets each change only once.
			if (!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}
	
	public void unrigestStateObserver(IStateObserver observer) {
		// Registration and removal lock the list, so they wait for a notify loop running
		// on another thread.
		synchronized (mObservers) {
			mObservers.remove(observer);
		}
	}
	
	protected void notifyConnectStateChanged(int connectState) {
		synchronized (mObservers) {
			for (IStateObserver observer : mObservers) {
				observer.onConnectStateChanged(connectState); 
			}
		}
	}
	
	protected void notifyOnlineStateChanged(int onlineState) {		
		synchronized (mObservers) {
			for (IStateObserver observer : mObservers) {
				observer.onOnlineStateChanged(onlineState);
			}
		}
	}
	
	protected void notifyNetworkStateChanged(int networkState) {
		synchronized (mObservers) {
			for (IStateObserver observer : mObservers) {
				observer.onNetworkStateChanged(networkState); 
			}
		}
	}
}
