/*
 * Carries the user id and Sina-only flag for an avatar click.
 */
package com.nd.weibo.ui;

/**
 * 微博列表头像点击事件
 */
class ClickAvatarObj{
	boolean isOnlySina;
	long uid;
}
