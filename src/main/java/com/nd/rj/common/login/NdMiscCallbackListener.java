/*
 * Holds one static listener of each kind, set by the login screens, and forwards the library's
 * events to them. Each forwarder does nothing when its listener is unset. Login code calls
 * onLoginProcess after the server accepts a login and onFinishLoginProcess at the end, so a setter
 * must run before those events for its listener to hear them. Only one listener of each kind is
 * kept, so a later setter replaces the earlier listener.
 */
package com.nd.rj.common.login;

import android.graphics.drawable.Drawable;

import com.nd.rj.common.login.entity.UserInfo;

/**
 * The listeners that the login screens hand to the login library: the captcha, each login of an
 * account user, a deleted saved user and the end of a login.
 */
public class NdMiscCallbackListener {

	public interface IGetCheckcodeListener {
		void onGetCheckcodeFinish(Drawable drawable);
	}

	public interface ILoginProcessListener {
		void onDeleteUser(UserInfo userInfo);

		/** Runs after the server accepted a login; false makes the login fail. */
		boolean onLoginProcess(UserInfo userInfo);
	}

	public interface IProcessListener {
		void onFinishLoginProcess(UserInfo userInfo);

		void onBeforeFinishLoginProcess(UserInfo userInfo);
	}

	/**
	 * Static, so a listener outlives the screen that set it until it is replaced or set to null.
	 */
	private static IGetCheckcodeListener sCheckcodeListener;
	private static ILoginProcessListener sLoginProcessListener;
	private static IProcessListener sProcessListener;

	public static void setOnGetCheckcodeListener(IGetCheckcodeListener listener) {
		sCheckcodeListener = listener;
	}

	public static void setLoginProcessListener(ILoginProcessListener listener) {
		sLoginProcessListener = listener;
	}

	public static void setProcessListener(IProcessListener listener) {
		sProcessListener = listener;
	}

	static void onGetCheckcodeFinish(Drawable drawable) {
		if (sCheckcodeListener != null) {
			sCheckcodeListener.onGetCheckcodeFinish(drawable);
		}
	}

	static boolean onLoginProcess(UserInfo userInfo) {
		// With no listener the login goes on, because null yields true; otherwise the listener's
		// answer decides.
		return sLoginProcessListener == null || sLoginProcessListener.onLoginProcess(userInfo);
	}

	public static void onDeleteUser(UserInfo userInfo) {
		if (sLoginProcessListener != null) {
			sLoginProcessListener.onDeleteUser(userInfo);
		}
	}

	public static void onFinishLoginProcess(UserInfo userInfo) {
		if (sProcessListener != null) {
			// onBeforeFinishLoginProcess always runs first, then onFinishLoginProcess, both with
			// the same user.
			sProcessListener.onBeforeFinishLoginProcess(userInfo);
			sProcessListener.onFinishLoginProcess(userInfo);
		}
	}
}
