/*
 * Single shared queue between producers calling setMessage and the send thread blocked in
 * getMessage, all guarded by the pool's own monitor. Frames are kept sorted by descending priority
 * when inserted, so polling just takes the first frame that may go now: any frame when online,
 * otherwise the first non-chat frame, which lets other commands pass queued chat frames.
 */
package com.nd.android.u.ims.service;

import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.ims.bean.IMSPFrame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 待发送帧的优先级队列(高 > 次高 > 中 > 低，同级先进先出)。发送线程在 getMessage 中阻塞，
 * 直到有可发送的帧；未上线时聊天数据帧(32、20480、65088)留在池中，登录成功后
 * notifytMessagePool 唤醒发送线程再发出。
 */
public class SendMessagePool {
	private static SendMessagePool instance = new SendMessagePool();

	private final List<IMSPFrame> pool = new ArrayList<IMSPFrame>();

	public static SendMessagePool getInstance() {
		return instance;
	}

	/**
	 * 取出一帧。发送线程首次(wait 为 true)和之后的调用都在无可发送的帧时阻塞，
	 * 否则离线时放回池中的聊天帧会让发送线程空转。
	 */
	public synchronized IMSPFrame getMessage(boolean wait) {
		while (true) {
			// Online state is read fresh after every wake-up, so a notifyAll after login lets the
			// held chat frames through.
			IMSPFrame frame = poll(IMSStateManager.getInstance().isOnline());
			if (frame != null) {
				return frame;
			}
			try {
				// Releases the monitor while waiting, which is what lets setMessage and
				// notifytMessagePool get in.
				this.wait();
			} catch (InterruptedException e) {
				// Interruption ends the wait with null instead of a frame, so the caller has to
				// handle null.
				return null;
			}
		}
	}

	public synchronized void setMessage(IMSPFrame frame) {
		int i = pool.size();
		// Walks back past lower-priority frames so the new one lands after all equal ones: a queue
		// of priorities [3,1,0] plus a new 1 becomes [3,1,new 1,0].
		while (i > 0 && pool.get(i - 1).getPriority() < frame.getPriority()) {
			i--;
		}
		pool.add(i, frame);
		this.notifyAll();
	}

	public synchronized void setMessageAndNotify(IMSPFrame frame) {
		setMessage(frame);
	}

	/**
	 * 登录成功或状态变化后唤醒发送线程
	 */
	public synchronized void notifytMessagePool() {
		this.notifyAll();
	}

	public synchronized boolean isExitMessagePoolById(String generateId) {
		if (generateId == null) {
			return false;
		}
		for (IMSPFrame frame : pool) {
			if (generateId.equals(frame.getGenerateId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 取出池中所有聊天数据帧(连接状态变化或超时整理时使用)
	 */
	public synchronized List<IMSPFrame> removeDataMessages() {
		List<IMSPFrame> result = new ArrayList<IMSPFrame>();
		Iterator<IMSPFrame> it = pool.iterator();
		while (it.hasNext()) {
			IMSPFrame frame = it.next();
			// Removing through the iterator keeps the list consistent during the scan; the
			// returned frames keep their queue order.
			if (isDataCmd(frame.getCmd())) {
				result.add(frame);
				it.remove();
			}
		}
		return result;
	}

	private IMSPFrame poll(boolean online) {
		Iterator<IMSPFrame> it = pool.iterator();
		while (it.hasNext()) {
			IMSPFrame frame = it.next();
			// Offline, chat frames are skipped but left in place, keeping their order for when the
			// connection is back.
			if (online || !isDataCmd(frame.getCmd())) {
				it.remove();
				return frame;
			}
		}
		return null;
	}

	private static boolean isDataCmd(int cmd) {
		return cmd == 32 || cmd == 20480 || cmd == 65088;
	}
}
