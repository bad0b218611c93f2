/*
 * Tracks every live activity through application lifecycle callbacks: onActivityCreated adds it,
 * onActivityDestroyed removes it, and closeActivitys finishes all that are open. init must run
 * before activities are created, since any created earlier are never listed. Every access to the
 * list holds the class lock.
 */
package com.nd.android.u.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities so that a logout or a change of account can close them all. The
 * start registers it once with init.
 */
public class StackManager {
	private static final List<Activity> sActivities = new ArrayList<Activity>();
	private static Application sApplication;

	public static synchronized void init(Application application) {
		// Registering twice with one application would add each activity twice, so a repeat call
		// with the same application returns early.
		if (sApplication == application) {
			return;
		}
		sApplication = application;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				synchronized (StackManager.class) {
					sActivities.add(activity);
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				synchronized (StackManager.class) {
					sActivities.remove(activity);
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/** Finishes every open activity. */
	public static void closeActivitys() {
		List<Activity> open;
		synchronized (StackManager.class) {
			// The list is copied and cleared under the lock, and the activities are finished
			// outside it, so the destroy callbacks that finish triggers can take the lock without
			// changing a list being iterated.
			open = new ArrayList<Activity>(sActivities);
			sActivities.clear();
		}
		for (Activity a : open) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}
}
