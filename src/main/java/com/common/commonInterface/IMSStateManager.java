/*
 * Holds one shared copy of the IM connection state, saved presence status and network state, and
 * pushes changes to observers registered through StateNotifier. Callers write through the setters
 * and read through the getters or the isOnline, isNetworkAvailable and isWifi checks. Observers
 * run synchronously on the thread that calls the setter.
 */
package com.common.commonInterface;

import com.nd.android.u.utils.Log;

public class IMSStateManager extends StateNotifier {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same state.
	 */
	private static IMSStateManager sInstance = new IMSStateManager();
	
	public static final int CONNECT_STATE_OFFLINE = 0;
	public static final int CONNECT_STATE_ONLINE = 1;
	public static final int CONNECT_STATE_LOGINING = 6;
	
	public static final int STATUS_OFFLINE = 0;
	public static final int STATUS_ONLINE = 1;
	public static final int STATUS_AWAY = 2;
	public static final int STATUS_INVISIBLE = 3;
	public static final int STATUS_BUSY = 4;
	
	public static final int NETWORK_STATE_DISCONNECT = 0;
	public static final int NETWORK_STATE_WIFI = 1;
	public static final int NETWORK_STATE_GPRS = 2;
	public static final int NETWORK_STATE_OTHER = 3;	
	
	/**
	 * All three fields start at 0, which equals CONNECT_STATE_OFFLINE, STATUS_OFFLINE and
	 * NETWORK_STATE_DISCONNECT until a setter runs.
	 */
	private int mConnectState;
	private int mOnlineState;
	private int mNetworkState;
	
	public static IMSStateManager getInstance() {
		return sInstance;
	}
	
	public void setConnectState(int connectState) {
		// Only a real change logs and notifies, so setting ONLINE twice reaches observers once.
		if (mConnectState != connectState) {
			mConnectState = connectState;
			if( mConnectState == CONNECT_STATE_ONLINE)
			{
				Log.v("IM", "setConnectState ONLINE");
			}
			else if( mConnectState == CONNECT_STATE_LOGINING)
			{
				Log.v("IM", "setConnectState LOGINING");
			}
			else if( mConnectState == CONNECT_STATE_OFFLINE)
			{
				Log.v("IM", "setConnectState OFFLINE");
			}
			else
			{
				Log.v("IM", "setConnectState:" + mConnectState );
			}
			this.notifyConnectStateChanged(connectState);
		}
	}
	
	public int getConnectState() {
		return this.mConnectState;
	}
	
	/**
	 * Stores the status without notifying observers.
	 */
	public void saveOnlineState(int onlineState) {
		this.mOnlineState = onlineState;
	}
	
	public int getOnlineState() {
		return this.mOnlineState;
	}
	
	public boolean isOnline() {
		return this.mConnectState == CONNECT_STATE_ONLINE;
	}
	
	public void setNetworkState(int networkState) {
		// Unlike setConnectState, this logs and notifies on every call, even when the value is
		// unchanged.
		Log.d("IM", "setNetworkState:" + networkState);
		this.mNetworkState = networkState;
		this.notifyNetworkStateChanged(mNetworkState);
	}
	
	public int getNetworkState() {
		return this.mNetworkState;
	}
	
	public boolean isNetworkAvailable() {
		return this.mNetworkState != NETWORK_STATE_DISCONNECT;
	}

	public boolean isWifi() {
		return this.mNetworkState == NETWORK_STATE_WIFI;
	}
}
