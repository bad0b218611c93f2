/*
 * Manages the single TCP connection to the IMS server. It looks up the server address through an
 * LBS query, with a fixed address in DEBUG builds and an APN fallback. It then opens a
 * SocketChannel, puts it in non-blocking mode, registers it for reads on a selector and hands that
 * selector to a MessageReceiveClient running on its own thread. Heartbeat, timeout, message-check
 * and lose-line executors are created on first start and restarted on later calls. The cached
 * address isa is cleared by network and lose-line logic so the next connect repeats the lookup. A
 * wait/notify pair lets a sending thread block until another thread calls
 * notifyMessageSendClientThread.
 */
package com.nd.android.u.ims.service;

import android.os.Handler;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.manager.MessageACKManager;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.utils.AssemblyIMSCmd;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.ims.utils.ReverseDataNarrow;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.NetWorkUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import javax.net.SocketFactory;

/**
 * 唯一的异步socket
 */
public class MessageSendClientBase {
	/**
	 * Creates the plain blocking socket used only for the one-off LBS address query; the IMS
	 * connection itself goes through socketChannel.
	 */
	private SocketFactory socketFactory = SocketFactory.getDefault();
	
	/**
	 * Receive-side worker reading from selector; created in startReceiveThread and, in
	 * closeSocketChannel, flagged to pause rather than discarded.
	 */
	protected MessageReceiveClient messageReceiveClient;
	protected Thread receiveMessageThread;

	protected Handler myHandler;
	protected Selector selector;

	/**
	 * Connect timeout of 10 s for a first login and for the LBS socket, which also uses it as read
	 * timeout; RECONNECT_TIMEOUT (2 s) applies when startSocketChannel is called for a relogin.
	 */
	private final int CONNECT_TIMEOUT = 10 * 1000;
	private final int RECONNECT_TIMEOUT = 2 * 1000;

	protected OverTimeScheduledExecutor overTimescheduleexecutor = null;
	protected CheckmsgScheduledExecutor checkmsgscheduleexecutor = null;

	protected HeartBeatScheduledExecutor heartbeatscheduleexecutor = null;
	protected LoseLineScheduledExecutor loselinescheduleexecutor = null;

	/**
	 * Read by loginVerification after each wait; the login callers in subclasses reset it to false
	 * once an attempt ends.
	 */
	public boolean checkResult = false;
	protected SocketChannel socketChannel = null;
	protected InetSocketAddress isa = null;
	/**
	 * Zero-length array used only as a monitor for connecting and for the initIsa resets.
	 */
	private byte[] lock = new byte[0];
	/**
	 * 64 KiB, used both as the socket buffer size and as the largest LBS response body accepted.
	 */
	private static final int MAX_BUFFER_SIZE = 64*1024;
	/**
	 * Counts failed LBS lookups; only initIsaByNetAvailable resets it.
	 */
	private int connectLbsCount = 0; 
	/**
	 * 开启心跳包
	 */
	protected void startTimer() {
		if (heartbeatscheduleexecutor == null) {
			heartbeatscheduleexecutor = new HeartBeatScheduledExecutor();
			heartbeatscheduleexecutor.setHeartbeat(myHandler);
		} else {
			heartbeatscheduleexecutor.startTimer();
		}
	}

	/**
	 * 停止心跳包
	 */
	protected void stopTimer() {
		Log.v("IM", "stopTimer");
		if (heartbeatscheduleexecutor != null) {
			heartbeatscheduleexecutor.stopTimer();
		} else {
			Log.v("IM", "stopTimer heartbeatscheduleexecutor null");
		}
	}

	/**
	 * 开启消息包重播
	 */
	protected void startAlarmTimer() {
		myHandler.sendEmptyMessage(499);
	}

	/**
	 * 停止消息包重播
	 */
	protected void stopAlarmTimer() {
		myHandler.sendEmptyMessage(500);
	}

	/**
	 * 开启OVER 线程
	 */
	protected void startOverTimeTimer() {
		if (overTimescheduleexecutor == null) {
			overTimescheduleexecutor = new OverTimeScheduledExecutor();
			overTimescheduleexecutor.setHeartbeat();
		} else {
			overTimescheduleexecutor.starOverTimeScheduleTimer();
		}
	}

	/**
	 * 停止OVER 线程
	 */
	protected void stopOverTimer() {
		if (overTimescheduleexecutor != null) {
			overTimescheduleexecutor.stopOverTimer();
		}
	}

	/**
	 * 开启检测消息收发状态 线程
	 */
	protected void starCheckmsgsuccessTimer() {
		if (checkmsgscheduleexecutor == null) {
			checkmsgscheduleexecutor = new CheckmsgScheduledExecutor();
			checkmsgscheduleexecutor.setHeartbeat();
		} else {
			checkmsgscheduleexecutor.starCheckmsgsuccessTimer();
		}
	}

	/**
	 * 开启掉线检测 线程
	 */
	protected void startLoseLineTimer() {
		if (IMSUtils.JudgeNetWorkStatus()) {
			if (loselinescheduleexecutor == null) {
				loselinescheduleexecutor = new LoseLineScheduledExecutor();
				loselinescheduleexecutor.setHeartbeat(myHandler);
			} else {
				loselinescheduleexecutor.startLoseLineTimer();
			}
		}
	}

	/**
	 * 开启SocketChannel线程
	 */

	protected boolean startSocketChannel(boolean isrelogin) {
		boolean result = true;
		try {
			closeSocketChannel();
			// closeSocketChannel leaves socketChannel null, so this branch runs on every call.
			if ((socketChannel == null) || !socketChannel.isOpen() || !socketChannel.isConnected()) {
				synchronized (lock) {
					// The lookup runs only without a usable cached address; holding lock keeps the
					// lookup and connect from overlapping the initIsa resets.
					if (isa == null || isa.getHostName() == null || "0.0.0.0".equals(isa.getHostName())) {
					    if (!getInetSocketAddress()) {
							return false;          
						}
					}
					socketChannel = SocketChannel.open();
					Socket socketclient = socketChannel.socket();
					socketclient.setTcpNoDelay(true);
					socketclient.setKeepAlive(true);
					socketclient.setReceiveBufferSize(MAX_BUFFER_SIZE);
					socketclient.setSendBufferSize(MAX_BUFFER_SIZE);
					if (isrelogin) {
						socketclient.connect(isa, RECONNECT_TIMEOUT);
					} else {
						socketclient.connect(isa, CONNECT_TIMEOUT);
					}
				}
			}
			// Switched to non-blocking only after the blocking connect, because a channel must be
			// non-blocking to register with a Selector.
			socketChannel.configureBlocking(false);
			// A selector still open from the previous connection is reused; the IPv4 preference
			// properties are set before opening a new one.
			if (selector == null || !selector.isOpen()) {
				System.setProperty("java.net.preferIPv4Stack", "true");
				System.setProperty("java.net.preferIPv6Addresses", "false");
				selector = Selector.open();
			}
			socketChannel.register(selector, SelectionKey.OP_READ);

		} catch (IOException e) {
			e.printStackTrace();
			if(e != null) {
				Log.e("IM", "Failed to create a SocketChannel" + e.getMessage());
			}
			result = false;
		}
		return result;
	}

	/**
	 * 开启广播收取数据线程
	 * 
	 * 启动线程之前先校验接收线程是否存在
	 */
	protected boolean startReceiveThread() {
		if (null == receiveMessageThread || messageReceiveClient == null) {
			Log.e("IM", "messageReceiveClient is null");
			receiveMessageThread = null;
			messageReceiveClient = null; 
			
			messageReceiveClient = new MessageReceiveClient(myHandler);
			receiveMessageThread = new Thread(messageReceiveClient);
		}
		messageReceiveClient.setSocketChannel(selector);
		messageReceiveClient.setReceiveClientWaitFlag(false);
		messageReceiveClient.setNConnectFlag(false);
		// Chosen by thread state: WAITING is woken, NEW is started, and TERMINATED gets a new
		// Thread around the same worker, since a finished Thread cannot be restarted; RUNNABLE,
		// BLOCKED and TIMED_WAITING are left as they are.
		if ((null != receiveMessageThread.getState())
				&& (receiveMessageThread.getState() == Thread.State.WAITING)) {// 查看线程的状态，如果是线程wait状态，唤醒线程
			messageReceiveClient.notifyMessageReceiveClientThread();

		} else { // 如果线程是新建状态或者TERMINATED状态直接从头开始进行启动
			if ((receiveMessageThread.getState() == null) || ((receiveMessageThread.getState() != Thread.State.RUNNABLE))) {
				if ((null != receiveMessageThread.getState())
						&& (receiveMessageThread.getState() == Thread.State.NEW)) {// 线程新建的状态，直接运行线程

					Log.v("IM", "startReceiveThread status is start");
					receiveMessageThread.start();

				} else if ((null != receiveMessageThread.getState())
						&& (receiveMessageThread.getState() == Thread.State.TERMINATED)) {// 线程为terminated状态，新建线程重新运行
					Log.v("IM", "startReceiveThread status is TERMINATED");
					if (messageReceiveClient == null) {
						Object lock = new Object();
						synchronized (lock) {

							messageReceiveClient = new MessageReceiveClient(myHandler);
							messageReceiveClient.setSocketChannel(selector);
							messageReceiveClient.setReceiveClientWaitFlag(false);
							messageReceiveClient.setNConnectFlag(false);
						}
					}
					receiveMessageThread = null;
					receiveMessageThread = new Thread(messageReceiveClient);
					receiveMessageThread.start();
				}
			}
		}
		return true;
	}

	/**
	 * 关闭SocketChannel 方法
	 */

	protected void closeSocketChannel() {
		try {
			if(messageReceiveClient == null) {
				closeSelector();
			} else {
				messageReceiveClient.setNConnectFlag(true);
				messageReceiveClient.setReceiveClientWaitFlag(true);
				messageReceiveClient.wakeupSelector();
			}
			if (socketChannel != null) {
				socketChannel.close();
				socketChannel = null;
				
			}

			Log.v("IM", "close socket success");
		} catch (IOException e) {
			socketChannel = null;
			Log.v("IM", "close socket exception");
		}

	}

	public void closeSelector() {
		try {
			if (selector != null) {
				selector.close();
				selector = null;
				Log.v("IM", "selector.close");
			}
		} catch (IOException e) {
			selector = null;
		}
	}
	/**
	 * 重连 方法
	 * 
	 * @return
	 */
	protected boolean reopenSocketChannel() {
		boolean result = true;
		if (!startSocketChannel(true)) {
			if (selector != null) {
				try {
					selector.close();
					selector = null;
				} catch (IOException e) {
					selector = null;
				}
			}
			if (socketChannel != null) {
				try {
					socketChannel.close();
					socketChannel = null;
				} catch (IOException e) {
					socketChannel = null;
				}
			}
			Log.v("IM", "reopenSocketChannel is failed ");
			result = false;
		}
		return result;
	}

	/*
	 * 循环做重连的方法
	 * 
	 * @return
	 */
	protected boolean reConnectedService() {

		int reconnCounter = 1;
		boolean flag = false;
		boolean stop = false;
		while (!stop) {
			if (reopenSocketChannel()) {
				flag = true;
				break;
			}
			Log.v("IM", "Number of reconnect:" + reconnCounter);
			reconnCounter++;
			if (reconnCounter > 2) {
				flag = false;
				break;
			}
			try {
				Thread.sleep(1000);
				Log.v("IM", "sleep 500ms");
			} catch (InterruptedException e) {
				Log.v("IM", "InterruptedException");
			}
		}
		return flag;

	}

	/**
	 * Set true only by notifyMessageSendClientThread; it ends the wait loop.
	 */
	private boolean bRunCondition = false;

	/**
	 * 方法一：等待并释放锁定的通知（等待并阻塞）
	 */
	protected void messageSendClientWaitForNotify() {
		bRunCondition = false;
		synchronized (this) {
			try {
				while (!bRunCondition) {
					Log.v("IM", "MessageSendClient Status is WAITING");
					this.wait();
				}
			}

			catch (InterruptedException e) {
				Log.v("IM", "MessageSendClient  is WAITING exception");
			}
		}
	}

	/**
	 * 方法二：通知嗲用了 等待并释放锁定的通知的方法的线程恢复执行
	 */
	public void notifyMessageSendClientThread() {
		synchronized (this) {
			Log.v("IM", "startReceiveThread  status is notify");
			bRunCondition = true;
			this.notify();
		}
	}
	 /**
	  * In DEBUG builds returns a fixed configured address. Otherwise it sends the LBS request and
	  * reads a 20-byte header whose bytes 16 to 19 give the body length, which must be 18 to
	  * 65536. The body holds the IP as an int at offset 0 and the port as a short at offset 4.
	  * Bytes from offset 18 go to getSFSUrl; for example a 30-byte body passes 12 bytes.
	  */
	 private boolean getInetSocketAddress(){
	
		 if (Configuration.DEBUG) {
				isa = new InetSocketAddress(ChatConfiguration.LBS_IP, ChatConfiguration.LBS_IP_PORT);
				return true;
			}
		 
	      byte[] cmdbyte = AssemblyIMSCmd.getInstance().lbscb();
	      Socket socket = null;
	      OutputStream out = null;
	      InputStream in = null;
		  try {
			   socket = socketFactory.createSocket();
			   socket.connect(new InetSocketAddress(ChatConfiguration.LBS_URL, ChatConfiguration.LBS_PORT), CONNECT_TIMEOUT);
			   socket.setSoTimeout(CONNECT_TIMEOUT);
			   socket.setTcpNoDelay(true);
			   socket.setKeepAlive(true);
			   out = socket.getOutputStream();
			   out.write(cmdbyte);
			   out.flush();
			   in = socket.getInputStream();
			   byte[] be = new byte[20];
			   new DataInputStream(in).readFully(be);
			   int bodyLen = ReverseDataNarrow.bytesToInt(be, 16);
			   if (bodyLen < 18 || bodyLen > MAX_BUFFER_SIZE) {
				   throw new IOException("invalid LBS body length: " + bodyLen);
			   }
			   byte[] body =  new byte[bodyLen];
			   new DataInputStream(in).readFully(body);
			   
			   int ip = ReverseDataNarrow.bytesToInt(body, 0);
			   String ipaddress = ReverseDataNarrow.longToIP(ip);
			   int port = ReverseDataNarrow.bytesToShort(body,4);
	   	       isa = new InetSocketAddress(ipaddress, port);
	   	       // 获得源地址
	   	       ChatConfiguration.SFSLBS = ReverseDataNarrow.getSFSUrl(body, 18, bodyLen-18);
	   	       
			} catch (Exception e) {
				 isa = null;
				 connectLbsCount++;
				 // 第二次连接LBS失败后，通过APN获取地址进行连接
				 if (connectLbsCount == 2) {
					String ip = NetWorkUtils.getIpFromAPN(ApplicationVariable.INSTANCE.applicationContext);
					if (ip != null) {
						isa = new InetSocketAddress(ip,NetWorkUtils.getPortFromAPN(ApplicationVariable.INSTANCE.applicationContext));
						return true;
					}
				}
				Log.e("IM", "get LBS address failture and set isa null:" + e.getMessage());
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (out != null) {
						out.close();
						
					}
					if (in!= null) {
							in.close();
					}
					if (socket != null) {
						socket.close();
						
					}
				}catch(Exception e) {
				   e.printStackTrace();
				}
			}
			return true;
		

	}
	/**
	 * 登录失败关闭资源
	 */
	public void closeResByLoginFail() {
		IMSStateManager.getInstance().setConnectState(0);
		stopAlarmTimer();
		stopTimer();
		closeSocketChannel();
	}

	/**
	 * 登录时初始化掉线检测
	 */
	public void initResByLogin(boolean isLoseLineLogin) {
		if (!isLoseLineLogin) {
			initloseLineTimer();
		}

	}

	/**
	 * 重连时重置资源
	 */
	public void initResByException() {
		IMSStateManager.getInstance().setConnectState(0);
		closeSocketChannel();
		stateChangeDealPool();
	}

	/**
	 * 主动下线重置资源
	 */
	public void closeResourceByLogout() {
		closeResByLoginFail();
		MessageACKManager.getInstance().checkMessagesWhenLogout();
	}

	/**
	 * IMS连接状态变化的整理消息池
	 */
	public void stateChangeDealPool() {
		IMSUtils.dealUnMsgPoollist();
	}

	/**
	 * 网络连通，初始化SocketChannel资源
	 */
	public void initResByNetAvailable() {
		IMSStateManager.getInstance().setConnectState(0);
		closeSocketChannel();
	}

	/**
	 * 网络畅通，置空isa
	 */
	public void initIsaByNetAvailable() {
		synchronized (lock) {
			isa = null;
			connectLbsCount = 0;
		}
		
	}

	/**
	 * 网络中断，置空isa
	 */
	public void initIsaByNetUnAvailable() {
		synchronized (lock) {
			isa = null;
		}
	}

	/**
	 * 初始化掉线重连线程
	 */
	protected void initloseLineTimer() {
		if (loselinescheduleexecutor != null) {
			loselinescheduleexecutor.initloseLineTimer();
		}

	}

	/**
	 * 判断是否整理消息池数据，重置LBS地址
	 */
	protected boolean isDealMsglist() {
		if (loselinescheduleexecutor != null) {
			int count = loselinescheduleexecutor.getLoseLineCount();
			if (IMSGlobalVariable.getInstance().isDealMsglist()) {
				if (count % 3 == 0) {
					Log.v("IM", "isDealMsglist set isa null");
					isa = null;
					return true;
				}
			} else {
				// IMS 无法联通，每5次掉线重连后重置LBS地址
				if (count > 0 && count % 5 == 0) {
					Log.v("IM", "isDealMsglist set isa null");
					isa = null;
					return true;
				}
				
				// 掉线重连,第2次重连重置LBS地址
				if (count == 2) {
					Log.v("IM", "isDealMsglist set isa null");
					isa = null;
				}
			}

		}

		return false;
	}

	/**
	 * 返回IMS状态
	 * 
	 * @return
	 */
	protected boolean isLoseLine() {
		return loselinescheduleexecutor != null && loselinescheduleexecutor.isLoseLine();

	}
	
	
	/**
	 * A single write with no retry; it does nothing without a channel, and write errors are only
	 * printed.
	 */
	public void sendOfflineCode(){
		try {
			byte[] cmdbyte = AssemblyIMSCmd.getInstance().U_CMD_9();
			ByteBuffer bytebuf = ByteBuffer.wrap(cmdbyte);
			if (socketChannel != null) {
				socketChannel.write(bytebuf);
			}
		}catch (IOException e) {
			e.printStackTrace();
		} catch (NotYetConnectedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same single-write pattern as sendOfflineCode, using the heartbeat command.
	 */
	public void sendHeartBeatCode() {
		try{
			byte[] cmdbyte = AssemblyIMSCmd.getInstance().U_CMD_17();
			ByteBuffer bytebuf = ByteBuffer.wrap(cmdbyte);
			if (socketChannel != null) {
				socketChannel.write(bytebuf);
			}
		}catch(IOException e) {
			e.printStackTrace();
		}catch(NotYetConnectedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops every pending message and callback on myHandler, including queued 499 and 500 posts.
	 */
	public void removeMessages() {
		myHandler.removeCallbacksAndMessages(null);
	}


}
