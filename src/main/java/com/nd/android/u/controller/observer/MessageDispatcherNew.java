/*
 * Keeps a list of IMessageObserverNew per message type and runs every notification as a task on
 * one single-thread executor. Deliveries therefore happen one at a time, in the order they were
 * submitted, and never on the caller's thread. The singleton is created lazily under a lock.
 * Registration and the copying of a list are synchronized, while observers are called outside the
 * lock on a snapshot.
 */
package com.nd.android.u.controller.observer;

import android.util.SparseArray;

import com.nd.android.u.message.messageInterface.IMessageInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * Hands messages to the observers of their message type, in order, on one thread of its own:
 * a received message is first taken in (stored, notified: receiveMessage), the main frame and the
 * 消息 tab are told that the unread count changed, and then it is shown.
 */
public class MessageDispatcherNew {
	private static MessageDispatcherNew sInstance;
	private final SparseArray<List<IMessageObserverNew>> mObservers = new SparseArray<List<IMessageObserverNew>>();
	/**
	 * There is one thread, so a slow observer delays every later message of every type.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public static synchronized MessageDispatcherNew getInstance() {
		if (sInstance == null) {
			sInstance = new MessageDispatcherNew();
		}
		return sInstance;
	}

	public synchronized void registObserver(int messageType, IMessageObserverNew observer) {
		List<IMessageObserverNew> list = mObservers.get(messageType);
		if (list == null) {
			list = new ArrayList<IMessageObserverNew>();
			mObservers.put(messageType, list);
		}
		// Registering the same observer twice has no effect.
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public synchronized void unregistObserver(int messageType, IMessageObserverNew observer) {
		List<IMessageObserverNew> list = mObservers.get(messageType);
		if (list != null) {
			list.remove(observer);
		}
	}

	private synchronized List<IMessageObserverNew> observers(int messageType) {
		List<IMessageObserverNew> list = mObservers.get(messageType);
		// A copy is returned so an observer may unregister during its callback without disturbing
		// the loop; an unknown type gives an empty list.
		return list == null ? new ArrayList<IMessageObserverNew>() : new ArrayList<IMessageObserverNew>(list);
	}

	/** Takes in a received message (notify: with a notification) and shows it. */
	public void dispatchMessage(final IMessageInterface message, final boolean notify) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs before the event and the observers, so both come after the message has been
				// taken in.
				message.receiveMessage(notify);
				EventBus.getDefault().post("unread_count_changed");
				for (IMessageObserverNew observer : observers(message.getMessageType())) {
					observer.onReceiveMessage(message);
				}
			}
		});
	}

	public void notifySendNewMessage(final IMessageInterface message) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				for (IMessageObserverNew observer : observers(message.getMessageType())) {
					observer.onSendNewMessage(message);
				}
			}
		});
	}

	public void notifyMessageStateChanged(final IMessageInterface message, final int state) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				for (IMessageObserverNew observer : observers(message.getMessageType())) {
					observer.onMessageStateChanged(message, state);
				}
			}
		});
	}
}
