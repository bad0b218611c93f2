/*
 * Android service whose onCreate sets up a main-thread Handler, starts the one process-wide
 * MessageSendClient thread if none exists, records the current network type and listens for
 * connectivity broadcasts. The send client reports back only through the Handler's codes, and
 * network changes feed either the client's available or unavailable reset plus a reconnect or a
 * forced logout through ImsSendCommand. onDestroy unregisters the listener and cancels the
 * keep-alive alarm but does not touch the static client or thread.
 */
package com.nd.android.u.ims.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.ims.CallPlatformIImpl;
import com.nd.android.u.ims.CommDataDecoup;
import com.nd.android.u.ims.IMSConfiguration;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.utils.Log;

/**
 * 消息接收服务的基类：持有唯一的发送客户端和它的线程，处理它发来的 498(异常后重连)、
 * 499(开启保活闹钟)、500(停止保活闹钟)，并把网络状态变化交给 IMS。
 */
public class ReceiveMessageServiceBase extends Service {
	/**
	 * Static so ServiceReceiver, IMSUtils and the overtime timer can reach the client; it is null
	 * until the first onCreate, which ServiceReceiver treats as the service being gone.
	 */
	public static MessageSendClient messageSendClient;
	public static Thread messageSendThread;

	private Handler mHandler;
	private BroadcastReceiver mNetworkReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// 主线程上先建好分发器，它的 Handler 绑定主线程
		MessageDispatcher.getInstance();
		// Bound to the main looper, so the codes the send thread posts run on the UI thread, one
		// at a time alongside onNetworkChanged and the service's lifecycle calls.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 498:
					// Reconnects only if CommDataDecoup allows reconnecting after a lost line;
					// otherwise the code is ignored.
					if (CommDataDecoup.isReconetByLoseLine()) {
						CallPlatformIImpl.getInstance().notifyException();
					}
					break;
				case 499:
					startKeepAlive();
					break;
				case 500:
					IMSUtils.stopKeepAlives(ReceiveMessageServiceBase.this, ServiceReceiver.class, IMSConfiguration.getACTION_KEEPALIVE());
					break;
				default:
					break;
				}
			}
		};
		// The class lock makes creating the shared client and thread happen once, even when the
		// service is created again; a recreated service reuses the existing client and the Handler
		// it was first given.
		synchronized (ReceiveMessageServiceBase.class) {
			if (messageSendClient == null) {
				messageSendClient = new MessageSendClient(mHandler);
				messageSendThread = new Thread(messageSendClient, "MessageSendClient");
				messageSendThread.start();
			}
		}
		// Records the state now, so IMSStateManager is current before any broadcast is handled.
		updateNetworkState();
		mNetworkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onNetworkChanged();
			}
		};
		registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: if the system kills the process, the service is restarted with a null intent,
		// which runs onCreate again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (mNetworkReceiver != null) {
			unregisterReceiver(mNetworkReceiver);
			mNetworkReceiver = null;
		}
		// Cancels with the same PendingIntent that getKeepAliveIntent builds, so the alarm set in
		// startKeepAlive is the one removed.
		IMSUtils.stopKeepAlives(this, ServiceReceiver.class, IMSConfiguration.getACTION_KEEPALIVE());
		super.onDestroy();
	}

	private void startKeepAlive() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Wakes the device IMS_ALARMDELAYTIME ms from now and then every IMS_ALARMHEARTTIME ms,
		// delivering the broadcast to ServiceReceiver; setting it again replaces the earlier alarm
		// because the PendingIntent matches.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + IMSConfiguration.IMS_ALARMDELAYTIME,
				IMSConfiguration.IMS_ALARMHEARTTIME,
				IMSUtils.getKeepAliveIntent(this, ServiceReceiver.class, IMSConfiguration.getACTION_KEEPALIVE()));
	}

	/**
	 * 读当前网络，写入 IMSStateManager，返回网络是否可用
	 */
	private boolean updateNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service or an active network, the state stays disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		int state = IMSStateManager.NETWORK_STATE_DISCONNECT;
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				state = IMSStateManager.NETWORK_STATE_WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				state = IMSStateManager.NETWORK_STATE_GPRS;
			} else {
				// Any connected type other than Wi-Fi or mobile, such as Ethernet, counts as
				// other.
				state = IMSStateManager.NETWORK_STATE_OTHER;
			}
		}
		IMSStateManager.getInstance().setNetworkState(state);
		return state != IMSStateManager.NETWORK_STATE_DISCONNECT;
	}

	private void onNetworkChanged() {
		// Each broadcast re-reads the active network instead of using the intent's extras, so
		// repeated broadcasts still end in the current state.
		if (updateNetworkState()) {
			Log.v("IM", "network available");
			if (messageSendClient != null) {
				messageSendClient.initIsaByNetAvailable();
			}
			// Reconnects only when CommDataDecoup allows reconnecting on network recovery; the
			// client reset above happens either way.
			if (CommDataDecoup.isReconetBynetNormal()) {
				ImsSendCommand.getInstance().netWorkAvailable();
			}
		} else {
			Log.v("IM", "network unavailable");
			if (messageSendClient != null) {
				messageSendClient.initIsaByNetUnAvailable();
			}
			// Losing the network always forces the logout, whatever the reconnect settings are.
			ImsSendCommand.getInstance().sendForceLogoutCode();
		}
	}
}
