/*
 * A single enum instance that starts the login screen and holds the one LoginResultCallback for
 * the login in progress. Both call methods build the intent through getLoginIntent, which first
 * tries to register the callback. Another caller is turned away until the held callback is cleared
 * by passing null to setLoginResultCallback. getLoginResultCallback hands the held callback back
 * to whoever asks for it.
 */
package com.nd.rj.common.login.jobnumber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.u.cloud.activity.LoginActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * @desc 登录管理类：
 * 
 */
public enum JobNumberLoginManager {
	/**
	 * 唯一实例
	 */
	INSTANCE;
	/**
	 * 判断是否正在使用的回调
	 */
	private AtomicBoolean mIsUsing = new AtomicBoolean(false);
	/**
	 * 登录结果回调函数
	 */
	private LoginResultCallback mCallback;

	/**
	 * 设置登录结果回调
	 * 
	 * @param callback
	 *            回调函数，为空时清除当前回调
	 * @return true 设置或清除成功 false 设置失败，callback不为空且mCallback不为空
	 */
	public boolean setLoginResultCallback(LoginResultCallback callback) {
		// A non-null callback is accepted only when none is held: after A is set, setting B
		// returns false and A stays; passing null then clears A and returns true.
		boolean isSet = true;
		if (callback == null) {
			if (mCallback != null) {
				mIsUsing.set(false);
				mCallback = null;
			}
		} else {
			if (mCallback == null) {
				mIsUsing.set(true);
				mCallback = callback;
			} else {
				isSet = false;
			}
		}
		return isSet;
	}

	/**
	 * 获取回调函数
	 * 
	 * @return 回调函数
	 */
	public LoginResultCallback getLoginResultCallback() {
		return mCallback;
	}

	/**
	 * 调用登录，不阻塞上下文，不要求即将回调到调用context
	 * 
	 * @param ctx
	 *            上下文
	 * @param bundle
	 *            传递给登录界面的参数
	 * @param callback
	 *            回调函数
	 */
	public void callLoginActivity(Context ctx, Bundle bundle,
			LoginResultCallback callback) {
		Intent intent = getLoginIntent(ctx, bundle, callback);
		// A null intent means the callback was refused, so no activity starts.
		if (intent != null) {
			ctx.startActivity(intent);
		}
	}

	/**
	 * 调用登录，不阻塞上下文，不要求即将回调到调用context
	 * 
	 * @param activity
	 *            调用登录的Activity
	 * @param requestCode
	 *            被调用者执行结束handler该请求码回传调用者
	 * @param bundle
	 *            传递给登录界面的参数
	 * @param callback
	 *            登录结果回调函数
	 */
	public void callLoginActivityForResult(Activity activity, int requestCode,
			Bundle bundle, LoginResultCallback callback) {
		Intent intent = getLoginIntent(activity, bundle, callback);
		if (intent != null) {
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	private Intent getLoginIntent(Context ctx,
			Bundle bundle, LoginResultCallback callback){
		Intent intent = null;
		if (setLoginResultCallback(callback)) {
			intent = new Intent(ctx, LoginActivity.class);
			// Any extras in the bundle are copied onto the intent; a null bundle adds none.
			if (bundle != null) {
				intent.putExtras(bundle);
			}
		}
		return intent;
	}
}
