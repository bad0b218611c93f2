package com.nd.android.u.cloud;

/**
 * 产品差异配置：各字段按字段名从资产文件appStrConfig读入（InitDiffProductUtils.initConfigContent）
 */
public class XYExtentConfig {
	/** 应用名称 */
	public static String MAIN_APP_NAME;
	/** 登录密码的编码：0 md5，其他 sha1 */
	public static int MAIN_LOGIN_PSW_ENCODING;
	/** 用户协议地址 */
	public static String MAIN_USER_AGREEMENT_URL;
	/** 身份审核单位 */
	public static String MAIN_IDENTITYCHECK_UNIT;
	/** 关于说明 */
	public static String MAIN_ABOUT_EXPLAIN;
	/** 版本历史的资产文件名 */
	public static String MAIN_VERSION_HISTORY;
	/** 升级用的应用id */
	public static int MAIN_UPGRADE_APPID;
	/** 找朋友可选的起始年级 */
	public static int MAIN_SEARCH_FRIEND_GRADE_FROM;
	/** 找朋友可选的结束年级 */
	public static int MAIN_SEARCH_FRIEND_GRADE_TO;
	/** 抽奖客服的用户id */
	public static long MAIN_CUSTOMER_SERVICE_UID;
}
