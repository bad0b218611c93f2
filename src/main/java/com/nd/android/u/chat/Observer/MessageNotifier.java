/*
 * Base class that sends chat message events to observers kept in five Vectors: app, system, user,
 * group and progress. registMessageObserver adds an observer to the first four lists only;
 * progress needs registMessageProgressObserver. unregistMessageObserver removes the observer from
 * all five. Each notify method locks one list and calls every observer in it on the calling
 * thread, and notifyOtherMessage reaches only user observers.
 */
package com.nd.android.u.chat.Observer;

import com.common.commonInterface.BaseCommonStruct;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.utils.Log;

import java.util.Vector;

public abstract class MessageNotifier {

	private Vector<IMessageObserver> mAppMessageObservers = new Vector<IMessageObserver>();
	
	private Vector<IMessageObserver> mSystemMessageObservers = new Vector<IMessageObserver>();
	
	private Vector<IMessageObserver> mUserMessageObservers = new Vector<IMessageObserver>();
	
	private Vector<IMessageObserver> mGroupMessageObservers = new Vector<IMessageObserver>();
	
	private Vector<IMessageObserver> mMessageProgressObservers = new Vector<IMessageObserver>();
	
	/**
	 * Calling this twice is harmless, because each per-list regist method skips an observer that
	 * is already present.
	 */
	public void registMessageObserver(IMessageObserver messageObserver){
		registAppMessageObserver(messageObserver);
		
		registSystemMessageObserver(messageObserver);
		
		registUserMessageObserver(messageObserver);
		
		registGroupMessageObserver(messageObserver);
	}
	
	/**
	 * Removing an observer that is not in a list leaves that list unchanged.
	 */
	public void unregistMessageObserver(IMessageObserver messageObserver){
		mUserMessageObservers.remove(messageObserver);
		
		mAppMessageObservers.remove(messageObserver);
		
		mSystemMessageObservers.remove(messageObserver);
		
		mGroupMessageObservers.remove(messageObserver);
		
		mMessageProgressObservers.remove(messageObserver);
	}
	
	/**
	 * Skips duplicates, so one observer gets each event at most once per list.
	 */
	public void registAppMessageObserver(IMessageObserver messageObserver){
		if(!mAppMessageObservers.contains(messageObserver))
			mAppMessageObservers.add(messageObserver);
	}
	
	public void registSystemMessageObserver(IMessageObserver messageObserver){
		if(!mSystemMessageObservers.contains(messageObserver))
			mSystemMessageObservers.add(messageObserver);
	}
	
	public void registUserMessageObserver(IMessageObserver messageObserver){
		if(!mUserMessageObservers.contains(messageObserver))
			mUserMessageObservers.add(messageObserver);
	}
	
	public void registGroupMessageObserver(IMessageObserver messageObserver){
		if(!mGroupMessageObservers.contains(messageObserver))
			mGroupMessageObservers.add(messageObserver);
	}
	
	public void registMessageProgressObserver(IMessageObserver messageObserver){
		if(!mMessageProgressObservers.contains(messageObserver))
			mMessageProgressObservers.add(messageObserver);
	}
	
	/**
	 * Vector methods lock the same monitor, so register and remove calls from other threads wait
	 * until every observer returns. An observer that changes this list from inside its callback on
	 * the same thread would make the for-each iterator throw ConcurrentModificationException.
	 */
	protected void notifyReceiveUserMessage(ImsMessage message){
		synchronized (mUserMessageObservers) {
			for(IMessageObserver messageObserver:mUserMessageObservers)
				messageObserver.onReceiveMessage(message);
		}
	}
	
	protected void notifyReceiveGroupMessage(ImsMessage message){
		synchronized (mGroupMessageObservers) {
			for(IMessageObserver messageObserver:mGroupMessageObservers)
				messageObserver.onReceiveMessage(message);
		}
	}
	
	protected void notifyReceiveAppMessage(ImsMessage message){
		synchronized (mAppMessageObservers) {
			for(IMessageObserver messageObserver:mAppMessageObservers)
				messageObserver.onReceiveMessage(message);
		}
	}
	
	protected void notifyReceiveSystemMessage(ImsMessage message){
		synchronized (mSystemMessageObservers) {
			for(IMessageObserver messageObserver:mSystemMessageObservers)
				messageObserver.onReceiveMessage(message);
		}
	}

	/**
	 * State changes go to the same category list as incoming messages of that category; the
	 * message id tells which message changed.
	 */
	protected void notifyUserMessageStateChanged(String imsMessageId,int state){
		synchronized (mUserMessageObservers) {
			for(IMessageObserver messageObserver:mUserMessageObservers)
				messageObserver.onMessageStateChanged(imsMessageId, state);
		}
	}
	
	protected void notifyGroupMessageStateChanged(String imsMessageId,int state){
		synchronized (mGroupMessageObservers) {
			for(IMessageObserver messageObserver:mGroupMessageObservers)
				messageObserver.onMessageStateChanged(imsMessageId, state);
		}
	}
	
	protected void notifySystemMessageStateChanged(String imsMessageId,int state){
		synchronized (mSystemMessageObservers) {
			for(IMessageObserver messageObserver:mSystemMessageObservers)
				messageObserver.onMessageStateChanged(imsMessageId, state);
		}
	}
	
	protected void notifyAppMessageStateChanged(String imsMessageId,int state){
		synchronized (mAppMessageObservers) {
			for(IMessageObserver messageObserver:mAppMessageObservers)
				messageObserver.onMessageStateChanged(imsMessageId, state);
		}
	}
	
	/**
	 * Only observers added through registMessageProgressObserver get these calls. transfered and
	 * total are passed through unchanged, for example 512 of 2048.
	 */
	protected void notifyMessageProgressChanged(String imsMessageId,long transfered, long total){
		synchronized (mMessageProgressObservers) {
			for(IMessageObserver messageObserver:mMessageProgressObservers)
				messageObserver.onMessageProgressChanged(imsMessageId, transfered, total);
		}
	}
	
	/**
	 * Uses the user observer list and its lock, so app, system and group observers never receive
	 * these notifications.
	 */
	protected void notifyOtherMessage(BaseCommonStruct commonStruct){
		synchronized (mUserMessageObservers) {
			for(IMessageObserver messageObserver : mUserMessageObservers) {
				messageObserver.onOtherMessageNotify(commonStruct);
			}
		}
	}
	
	public void debug(String msg) {
		Log.d("debug", msg);
	}
}
