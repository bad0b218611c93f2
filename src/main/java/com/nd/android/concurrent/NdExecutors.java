/*
 * Keeps one shared NdExecutorService behind static getters that hand out its cached, tiny-HTTP and
 * background pools, each read under a read lock. quit() marks a quit as pending and starts a
 * max-priority thread that runs awaitQuit(1000). awaitQuit installs a fresh service for later
 * callers, waits up to the timeout for the old one to finish, then clears the pending flag and
 * wakes threads blocked in wait4Quit. isQuit and wait4Quit report whether that retirement is done.
 */
package com.nd.android.concurrent;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NdExecutors {
	private static final ReadWriteLock mLock = new ReentrantReadWriteLock();
    private static NdExecutorService mNdExecutorService = new NdExecutorService();
    /**
     * Holds the service being retired only while awaitQuit waits on it; the finally block sets it
     * back to null.
     */
    private static NdExecutorService mLastNdExecutorService;
    private static final Object quitNotifier = new Object();
    /**
     * Volatile so that isQuit on other threads sees the flag that quit sets and awaitQuit clears.
     */
    private static volatile boolean mQuitPending;

    public void init() {
    	mLock.writeLock().lock();
    	try {
            // Creates a service only when the field is null and otherwise keeps the current one.
            if (mNdExecutorService == null) {
                mNdExecutorService = new NdExecutorService();
            }
    	} finally {
    		mLock.writeLock().unlock();
    	}
    }
    
    public static ExecutorService getCachedThreadPool() {
    	mLock.readLock().lock();
    	try {
    		return mNdExecutorService.getCacheThreadPool();
    	} finally {
    		mLock.readLock().unlock();
    	}
    }
    
    public static ExecutorService getTinyHttpThreadPool() {
    	mLock.readLock().lock();
    	try {
    		return mNdExecutorService.getTinyHttpThreadPool();
    	} finally {
    		mLock.readLock().unlock();
    	}
    }
    
    public static ExecutorService getBackgroundThreadPool() {
    	mLock.readLock().lock();
    	try {
    		Log.d("NdExecutors", "getBackgroundThreadPool mNdExecutorService:" + mNdExecutorService.toString());
    		return mNdExecutorService.getBackgroundThreadPool();
    	} finally {
    		mLock.readLock().unlock();
    	}
    }
    
    /**
     * 异步退出
     */
    public static void quit() {
    	mLock.readLock().lock();
    	try {
    		Thread thread = new Thread() {
                @Override
                public void run() {
                    NdExecutors.awaitQuit(1000);
                }
            };
            thread.setPriority(Thread.MAX_PRIORITY);
            // Set before the thread starts, so a wait4Quit called right after quit() blocks
            // instead of returning true at once.
            mQuitPending = true;
            thread.start();
    	} finally {
    		mLock.readLock().unlock();
    	}
    }
    
    public static boolean awaitQuit(long waitTimeoutMs) {
    	try {
            mLastNdExecutorService = mNdExecutorService;
            mNdExecutorService = new NdExecutorService();
            return mLastNdExecutorService.awaitQuit(waitTimeoutMs);
    	} finally {
    		// Runs in finally, so waiters are woken and the flag is cleared even if waiting on the
    		// old service throws.
    		mQuitPending = false;
    		synchronized (quitNotifier) {
                quitNotifier.notifyAll();
            }
    		// 释放资源
            mLastNdExecutorService = null;
    	}
    }

    public static boolean isQuit() {
        // With no quit pending and no service being retired, this counts as already quit.
        return !mQuitPending && (mLastNdExecutorService == null ? true : mLastNdExecutorService.isQuit());
    }
    
    public static synchronized boolean wait4Quit(long waitTimeoutMs) {
    	if (isQuit()) {
    		return true;
    	}
        synchronized (quitNotifier) {
            try {
                // Waits at most waitTimeoutMs; if no notify arrives in time, isQuit decides the
                // result.
                quitNotifier.wait(waitTimeoutMs);
            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
            }
            return isQuit();
        }
    }
}
