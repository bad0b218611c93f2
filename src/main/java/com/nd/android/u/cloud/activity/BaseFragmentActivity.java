/*
 * Gives fragment-based screens a common start-up: onCreate runs the platform setup first and then
 * _onCreate, which restores the current user; subclasses override _onCreate and the three empty
 * init hooks to build their views.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.common.CommonUtils;

/**
 * FragmentActivity的基类（与chat的BaseActivity对应）：恢复当前用户，子类在_onCreate与init*中初始化
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_onCreate(savedInstanceState);
	}

	protected boolean _onCreate(Bundle savedInstanceState) {
		CommonUtils.restoreCurrentUser();
		return true;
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
