package com.nd.rj.common.login.jobnumber;

import android.app.Activity;
import android.content.Context;

/**
 * 
 * @desc 登录模块与其他模块的交互接口
 *
 */
public interface LoginResultCallback{
	/**
	 * 在开始登录前回调(耗时)
	 * @param ctx 上下文
	 * @return 是否开始登录，false不开始
	 */
	boolean beforeLoginCalledInBackgroundThread(Context ctx);
	/**
	 * 在开始登录前回调(UI)
	 * @param ctx 上下文
	 */
	void beforeLoginCalledInMainThread(Activity ctx);
	/**
	 * 在登录成功后回调(耗时)
	 * @param ctx 上下文
	 */
	boolean loginSuccessCalledInBackgroundThread(Context ctx, Object result);
	/**
	 * 在登录成功后回调(UI)
	 * @param ctx 上下文
	 */
	void loginSuccessCalledInMainThread(Activity ctx, Object result);
	/**
	 * 在登录失败后回调(UI)
	 * @param ctx 上下文
	 */
	void loginFailedCalledInMainThread(Activity ctx);
	/**
	 * 返回但是没有登录
	 */
	void returnWithoutLogin();
}
