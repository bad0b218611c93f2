/*
 * Shows toasts from any thread, and opens or closes the soft keyboard for a view. The display
 * overloads all lead to show, which uses the application context so that a toast doesn't hold on
 * to a closing activity. It shows the toast at once on the main thread, or posts it there through
 * one shared main-looper Handler. The overloads without a context read it from
 * ApplicationVariable, so that must be set before they are called.
 */
package com.nd.android.u.utils;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.common.ApplicationVariable;

/**
 * Toasts (from any thread: they are shown on the main thread) and the soft keyboard.
 */
public class ToastUtils {
	private static Handler sHandler;

	public static void display(int resId) {
		display(ApplicationVariable.INSTANCE.applicationContext, resId);
	}

	public static void display(String text) {
		display(ApplicationVariable.INSTANCE.applicationContext, text);
	}

	public static void display(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void display(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void displayTimeLong(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * The Handler is created lazily under the class lock, so only one is made even when the first
	 * toasts come from several threads.
	 */
	private static synchronized Handler handler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	private static void show(Context context, final String text, final int duration) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Toast.makeText needs a Looper thread; showing the toast directly only on the main
		// thread, and posting it otherwise, keeps background callers from failing.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(app, text, duration).show();
			return;
		}
		handler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(app, text, duration).show();
			}
		});
	}

	public static void showSoftInputMethod(Context context, View view) {
		// The view takes focus first, since showSoftInput acts on the focused view; SHOW_IMPLICIT
		// lets the system decline the request.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(Context context, View view) {
		// A view that isn't attached to a window has a null token.
		collapseSoftInputMethod(context, view.getWindowToken());
	}

	public static void collapseSoftInputMethod(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}
}
