/*
 * Runs the login handshake over the connection managed by MessageSendClientBase. LoginByIMS opens
 * a new channel and imsRelogin goes through reConnectedService; both then start the receive thread
 * and run loginVerification. That sends two verify packets in turn and blocks after each until
 * notified, then reads checkResult. Callers stop the timeout timer and reset checkResult whatever
 * the outcome.
 */
package com.nd.android.u.ims.service;

import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.ims.IMSLoginUtilImpl;
import com.nd.android.u.ims.utils.DataNarrow;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;

public class MessageSendClientSupport extends MessageSendClientBase {
	
	
	
	/**
     * 是否是连接上异常后不需要回调的消息包
     * 
     * @param cmd
     * @return
     */
    protected boolean ignoreException(int cmd) {
    	if (isLoseLine() || (cmd == 65025 || cmd == 65027) || cmd == 119
    			|| cmd == 65281) {
    		return true;
    	}
		return false;
    	
    }
 
    protected boolean isRePutPoolCmd(int cmd) {
    	if (cmd == 32 || cmd == 20480 || cmd == 65088) {
    		return true;
    	}
		return false;
    }
    
    /**
     * IMS 重新登录
     */
    protected boolean imsRelogin() {
    	boolean result = false;
    	Log.v("IM", "imsRelogin");
    	if(!IMSUtils.JudgeNetWorkStatus()) {
			return false;
		}
    	if (IMSStateManager.getInstance().isOnline()) {
    		return true;
    	}
    	IMSStateManager.getInstance().setConnectState(6);
		if (reConnectedService()) {
			Log.v("IM", "ConnectedService success");
			startReceiveThread();
			try {
				if (loginVerification()) {
					result = true;
				}
			} finally {
				Log.v("IM", "finally imsRelogin");
				stopOverTimer();
				checkResult = false;
			}
		}
		return result;
    }
    /**
     * Reads the login type from byte 29, an int from offset 30 and a long from offset 34, so the
     * array must reach past offset 34. result is fixed at false, so only a successful LoginByIMS
     * returns true; a RuntimeException from the UAP login yields false.
     */
    protected boolean loginSystem(final int cmd, byte[] aryObjMsgByte) {
		final boolean result = false;
		IMSStateManager.getInstance().setConnectState(6);

		int logintype = aryObjMsgByte[29]; // uap 和 u接口 登录的区别
		int firstPramameter = DataNarrow.bytesToInt(aryObjMsgByte, 30);
		long secondPramameter = DataNarrow.bytesToLong(aryObjMsgByte, 34);
		initResByLogin(false);
		try {
			if (!IMSLoginUtilImpl.loginByUap(cmd, firstPramameter, secondPramameter, logintype)) {
				Log.e("IM", "get sid fail");
				return result;
			}
		} catch (RuntimeException e) {
			Log.e("IM", "requested runtime exceptions");
			e.printStackTrace();
			return result;
		}
		if (LoginByIMS()) {
			return true;
		}
		return result;
	}
    
    /**
     * The heartbeat and alarm start only after verification succeeds, and the finally block runs
     * on the success path too.
     */
    protected boolean LoginByIMS() {
		boolean result = false;
		if (startSocketChannel(false)) {
			startReceiveThread();
			try {
				if (loginVerification()) {
					// 登录验证成功后，开启第一次心跳包ETC.
					startTimer();
					startAlarmTimer();
					return true;
				}
			} finally {
				// 发送校验成功后关闭超时功能
				stopOverTimer();
				checkResult = false;
			}
		}
		return result;
	}
  
    /**
	 * LOGIN 验证方法
	 * 
	 * @return
	 */
	private boolean loginVerification() {
		boolean result = false;
		//第一次开启验证信息超时
		startOverTimeTimer();
		
		// 验证
		byte[] cmdbyte = IMSLoginUtilImpl.re_verify_checkcode();
		ByteBuffer bytebuf = ByteBuffer.wrap(cmdbyte);
		for (int i = 0; i < 3; i++) {
			try {
				socketChannel.write(bytebuf);
				break;
			} catch (IOException e) {
				if (i == 2) {
					Log.e("IM", "Send 117message error");
					return result;
				}
			} catch (NotYetConnectedException e) {
				e.printStackTrace();
				if (i == 2) {
					Log.e("IM", "Send 117message error");
					return result;
				}
			}
		}
		Log.v("IM", "Sending  117message successfully");
		Log.v("IM", "wait for service's 117message");
		// 等待服务接收返回的117包
		messageSendClientWaitForNotify();
		Log.v("IM", "wait for service's 117message end");
		if (checkResult) {
			checkResult = false;
			bytebuf = ByteBuffer.wrap(IMSLoginUtilImpl.re_verify_checkcode_cb());
			for (int j = 0; j < 3; j++) {
				try {
					socketChannel.write(bytebuf);
					if(heartbeatscheduleexecutor != null) {
						// Only a successful second write records heartbeat activity.
						heartbeatscheduleexecutor.setLastActivityTime();
					}
					break;
				} catch (IOException e) {
					if (j == 2) {
						Log.e("IM", "Send 36864message error");
						return result;
					}
				} catch (NotYetConnectedException e) {
					e.printStackTrace();
					if (j == 2) {
						Log.e("IM", "Send 36864message error");
						return result;
					}
				}
			}
			Log.v("IM", "Sending  36864message successfully");
			Log.v("IM", "wait for service's 36864message");
			messageSendClientWaitForNotify(); // 等待服务器返回的36864包
			Log.v("IM", "wait for service's 36864message end");
			if (checkResult) {
				result =  true;
			} else {
				Log.v("IM", "wait for service's 36864message Timeout");
				stopOverTimer();
			}
		} else {
			Log.v("IM", "wait for service's 117message Timeout");
			stopOverTimer();
		}
		return result;
	}
	
}
