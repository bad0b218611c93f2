/*
 * Holds only public static final String constants, each a Chinese label for a user action, a
 * settings change or a screen visited, grouped by feature area. The class has no methods or state.
 * Because callers read the constants directly, changing a value changes the label sent everywhere,
 * while renaming a constant affects only the code that refers to it.
 */
package com.nd.android.u.cloud;

public class FlurryConst {
	//通用设置
	public static final String COMMON_SET_NEW_MSG_CLOSE = "关闭接收新消息通知";
	/**
	 * General-settings labels come in pairs, one for turning an option off and one for turning it
	 * on. They cover new-message alerts, sound, vibration, pop-ups and group messages.
	 */
	public static final String COMMON_SET_NEW_MSG_OPEN = "接收新消息通知";
	public static final String COMMON_SET_SOUND_CLOSE = "关闭声音提醒";
	public static final String COMMON_SET_SOUND_OPEN = "开启声音提醒";
	public static final String COMMON_SET_SHOCK_CLOSE = "关闭震动提醒";
	public static final String COMMON_SET_SHOCK_OPEN = "开启震动提醒";
	public static final String COMMON_SET_POPWINDOW_CLOSE = "关闭弹窗提醒";
	public static final String COMMON_SET_POPWINDOW_OPEN = "开启弹窗提醒";
	/**
	 * This pair records whether background messages are received all day or not, rather than
	 * switching a single alert.
	 */
	public static final String COMMON_SET_BACKGROUND_MSG_ALL = "全天接收后台消息";
	public static final String COMMON_SET_BACKGROUND_MSG_NOT_ALL = "不全天接收后台消息";
	public static final String COMMON_SET_GROUP_MSG_OPEN = "接收群消息";
	public static final String COMMON_SET_GROUP_MSG_CLOSE = "屏蔽群消息";
	//应用
	public static final String MORE_APP_APPNAME = "应用-应用名称";
	//个人主页
	public static final String HOMEPAGE_Follow = "个人主页关注";
	/**
	 * Profile-page labels cover following, unfollowing, starting a chat and viewing followings,
	 * followers, info, tags, photos and the blacklist. They also cover editing and navigation
	 * actions.
	 */
	public static final String HOMEPAGE_UnFollow = "个人主页取消关注";
	public static final String HOMEPAGE_CHAT = "个人主页发起聊天";
	public static final String HOMEPAGE_SEE_FOLLOWING = "查看关注";
	public static final String HOMEPAGE_SEE_FOLLOWER = "查看粉丝";
	public static final String HOMEPAGE_REMOVE_BLACKLIST = "个人主页添加黑名单";
	public static final String HOMEPAGE_MORE = "个人主页获取更多数据";
	public static final String HOMEPAGE_SEE_INFO = "查看个人资料";
	public static final String HOMEPAGE_SEE_PERSONALITYTAG = "查看个性标签";
	public static final String HOMEPAGE_SEE_PHOTO = "查看相册";
	public static final String HOMEPAGE_SEE_BLACKLIST = "查看黑名单";
	public static final String HOMEPAGE_MODIFY_AVATAR = "修改头像";
	public static final String HOMEPAGE_EDIT_INFO = "编辑个人资料";
	public static final String HOMEPAGE_HIDDENLOVE= "个人主页暗恋";
	public static final String HOMEPAGE_AT= "个人主页@";
	public static final String HOMEPAGE_SEE_GIFTMANAGE = "查看礼物管理";
	public static final String HOMEPAGE_SEE_HIDDENMANAGE = "查看暗恋管理";
	public static final String HOMEPAGE_ADD_BLACKLIST = "个人主页添加黑名单";
	public static final String HOMEPAGE_BACK_FIRST = "个人主页回到首页";
	public static final String HOMEPAGE_MORE_ACTION = "个人主页更多操作";
	public static final String HOMEPAGE_REFRESH = "个人主页刷新数据";

	//加入组织
	public static final String JOINORZ_GET_THE_VERIFICATION_CODE = "加入组织-获取验证码";
	/**
	 * Join-organization labels follow that flow: requesting a verification code, moving to the
	 * next step, and a name and phone number that do not match.
	 */
	public static final String JOINORZ_NEXT = "加入组织-下一步";
	public static final String JOINORZ_PHONE_NOT_MATCH_THE_NAME_NUM="加入组织-姓名手机不匹配";

	//照片墙
	public static final String PHOTOWALL_SCHOOL_TAB = "照片墙校友tab";
	/**
	 * Photo-wall labels tell apart the schoolmate and friend tabs and the grid and waterfall
	 * layouts. Others cover filtering, searching, loading more and opening a profile.
	 */
	public static final String PHOTOWALL_FRIEND_TAB = "照片墙好友tab";
	public static final String PHOTOWALL_FILTER = "照片墙条件过滤";
	public static final String PHOTOWALL_SWITCH_GRID = "照片墙九宫格显示";
	public static final String PHOTOWALL_SWITCH_CASCADE = "照片墙瀑布流显示";
	public static final String PHOTOWALL_SEE_DETAIL = "照片墙点击查看个人主页";
	public static final String PHOTOWALL_GET_MORE = "照片墙获取更多";
	public static final String PHOTOWALL_SEARCH = "照片墙查找";
	
	//聊天设置
	public static final String CHAT_SET = "聊天设置";
	/**
	 * Chat-settings labels repeat actions found on the profile page, such as blacklisting and
	 * unfollowing, with their own text so the two entry points stay distinct.
	 */
	public static final String CHAT_ADD_BLACKLIST = "聊天设置加入黑名单";
	public static final String CHAT_SEE_DEATIL = "聊天设置进入个人主页";
	public static final String CHAT_UNFOLLOW = "聊天设置取消关注";
	public static final String CHAT_ADD = "新增聊天对象";
	public static final String CHAT_CLEAR_LIST = "聊天设置清空聊天记录";
	//聊天内容
	public static final String CHAT_SEARCH = "聊天搜索";
	/**
	 * Each chat-content label names one kind of item sent: emoji, image, doodle, camera photo,
	 * handwriting or voice.
	 */
	public static final String CHAT_ONTOP = "聊天内容返回顶部";
	public static final String CHAT_SEND_SMILE = "聊天内容表情";
	public static final String CHAT_SEND_IMG = "聊天内容图片";
	public static final String CHAT_SEND_DRAW = "聊天内容涂鸦";
	public static final String CHAT_SEND_CAMERA = "聊天内容拍照";
	public static final String CHAT_SEND_WRITE = "聊天内容手写";
	public static final String CHAT_SEND_SOUND = "聊天内容语音";
	public static final String CHAT_SET_ADD = "聊天设置新增聊天对象";
	
	//联系人页面
	public static final String CONTACTS_ = "";
	
	//设置
	public static final String SET_HOMEPAGE = "个人主页";
	/**
	 * Settings-menu labels name each menu entry, from profile and microblog binding through update
	 * checks and feedback to logging off and exiting.
	 */
	public static final String SET_WEIBO_BIND = "微博绑定";
	public static final String SET_WEIBO_UNBIND = "微博解绑";
	public static final String SET_TEST_INFO = "测试说明";
	public static final String SET_VERSION_LIST = "版本履历";
	public static final String SET_CHECK_UPDATE = "检查更新";
	public static final String SET_MY_APP = "我的应用";
	public static final String SET_COMMEN_SET = "通用设置";
	public static final String SET_ADVISE = "建议反馈";
	public static final String SET_ABOUT = "关于软件";
	public static final String SET_LOGOFF = "注销";
	public static final String SET_EXIT = "退出程序";
	public static final String SET_PASSWORD = "修改密码";
	public static final String SET_SWITCH_UNIT = "切换单位";
	
	//=====================登录页面===================================
	public static final String LOGIN_HOTLINE = "登录-客服热线";
	/**
	 * Login-page labels cover the customer hotline and feedback entries.
	 */
	public static final String LOGIN_RECOMMENDED_FEEDBACK = "登录-建议反馈";
	
	//=====================朋友圈页面===================================
	
	public static final String FRIENDCIRCLE_TO_FRIEND = "朋友圈";
	/**
	 * Friend-circle labels cover switching between the friend and public feeds, posting,
	 * refreshing and opening the message box.
	 */
	public static final String FRIENDCIRCLE_TO_PUBLIC = "公共微博";
	public static final String FRIENDCIRCLE_EDIT = "发表新鲜事";
	public static final String FRIENDCIRCLE_REFRESH= "刷新新鲜事数据";
	public static final String FRIENDCIRCLE_MESSAGE_BOX = "朋友圈-消息盒子";

	//ITEM
	public static final String FRIENDCIRCLE_AT = "@界面";
	/**
	 * Item-level labels record actions on a single post, such as forwarding, commenting, sending
	 * flowers and signing in.
	 */
	public static final String FRIENDCIRCLE_TRANSMIT = "转发";
	public static final String FRIENDCIRCLE_COMMENT = "评论";
	public static final String FRIENDCIRCLE_HOMEPAGE = "朋友圈进入我的主页";
	public static final String FRIENDCIRCLE_SEND_FLOWER = "送花";
	public static final String FRIENDCIRCLE_SIGN_IN = "签到";
	public static final String FRIENDCIRCLE_TESTING = "朋友圈-测试ing";
	
}
