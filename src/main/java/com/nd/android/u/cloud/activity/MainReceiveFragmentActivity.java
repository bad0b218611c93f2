/*
 * Base for the main screen, which hosts each tab's activity inside itself through the deprecated
 * ActivityGroup; subclasses reach its LocalActivityManager through getLocalManager and fill in the
 * empty init hooks.
 */
package com.nd.android.u.cloud.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;

/**
 * 主界面的基类：以ActivityGroup在主界面中嵌入各个标签页的Activity
 */
@SuppressWarnings("deprecation")
public class MainReceiveFragmentActivity extends ActivityGroup {

	protected LocalActivityManager getLocalManager() {
		return getLocalActivityManager();
	}

	/**
	 * 初始化控件
	 */
	protected void initComponent() {
	}

	/**
	 * 初始化控件值
	 */
	protected void initComponentValue() {
	}

	/**
	 * 初始化触发事件
	 */
	protected void initEvent() {
	}
}
