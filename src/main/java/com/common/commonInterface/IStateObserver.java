/*
 * Receives connection, online-status and network-state values as pushed by StateNotifier's notify
 * methods.
 */
package com.common.commonInterface;

public interface IStateObserver {
	public void onConnectStateChanged(int connectState);
	public void onOnlineStateChanged(int onlineState);
	public void onNetworkStateChanged(int networkState);
}
