package com.nd.android.u.utils;

/**
 * 日志统计数据
 */
public class LogData {
	
	// IM相关数据统计
	// 第一次连接成功
	public static long IM1 = 0;
	// 连接成功
	public static long IM2 = 0;
	// 第一次连接失败
	public static long IM3 = 0;
	// 连接失败
	public static long IM4 = 0;
	// 首次登陆通讯服务器失败
	public static long IM5 = 0;
	// 登陆通讯服务器失败
	public static long IM6 = 0;
	// 首次登陆通讯服务器成功
	public static long IM7 = 0;
	// 登陆通讯服务器成功
	public static long IM8 = 0;
	// 自动登陆通讯服务器成功
	public static long IM9 = 0;
	// 自动登陆通讯服务器失败
	public static long IM10 = 0;
	// 通讯服务器自动登陆但不拉取数据
	public static long IM11 = 0;
	// 主动推送
	public static long IM12 = 0;
	// 发送消息
	public static long IM13 = 0;
	// 发送消息成功
	public static long IM14 = 0;
	// 发送消息失败
	public static long IM15 = 0;
	// 认证失败
	public static long IM16 = 0;
	// 拉取消息
	public static long IM17 = 0;
	// 拉取消息成功
	public static long IM18 = 0;
	// 拉取消息失败
	public static long IM19 = 0;
	// 显示网络连接提示
	public static long IM20 = 0;
	// 主动取消网络连接提示
	public static long IM21 = 0;
	// 发送保活
	public static long IM22 = 0;
	// 发送保活成功
	public static long IM23 = 0;
	// 发送保活失败
	public static long IM24 = 0;
	// 后台发送保活
	public static long IM25 = 0;
	
	// 企业人脉数据统计
	// 提示动态条数
	public static long ERP1 = 0;
	// 提示动态
	public static long ERP2 = 0;
	// 显示动态条数
	public static long ERP3 = 0;
	// 显示动态
	public static long ERP4 = 0;
	// 联网请求加载
	public static long ERP5 = 0;
	// 单位通讯录请求加载
	public static long ERP6 = 0;
	// 显示动态失败
	public static long ERP7 = 0;
	// 显示动态成功
	public static long ERP8 = 0;
	// 显示UCSpace动态失败
	public static long ERP9 = 0;
	// 显示UCSpace动态成功
	public static long ERP10 = 0;
	// 请求数据有误
	public static long ERP11 = 0;
	
	// 微博微聊数据统计
	// 添加好友失败
	public static long WEIBO1 = 0;
	// 微博个人微聊
	public static long WEIBO2 = 0;
	// 微博单位微聊
	public static long WEIBO3 = 0;
	// 微博提及微聊
	public static long WEIBO4 = 0;
	// 搜索微聊
	public static long WEIBO5 = 0;
	// 微博热门微聊
	public static long WEIBO6 = 0;
	// 发布微聊
	public static long WEIBO7 = 0;
	// 点赞
	public static long WEIBO8 = 0;
	// 取消点赞
	public static long WEIBO9 = 0;
	// 发送互动消息数
	public static long WEIBO10 = 0;
}
