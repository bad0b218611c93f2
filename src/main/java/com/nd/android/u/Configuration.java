/*
 * Process-wide configuration held in static fields: product type, debug flag, server URLs,
 * application IDs and app keys. Most fields are non-final with no initializer, so they hold null,
 * 0 or false until startup code assigns them. The getters only return the current field value and
 * do no lookup or defaulting. The class is abstract and has only static members, so it is used
 * without instances.
 */
package com.nd.android.u;

import com.common.ProductTypeDef;
import com.nd.android.u.allcommon.R;

/***
 * 作为产品及名称的对应类
 * 
 * @ClassName: Configuration
 */
public abstract class Configuration {

	/**
	 * Holds the one application ID that is a compile-time constant, unlike the mutable IDs
	 * declared further down.
	 */
	public static class APPID {

		/** ERP */
		public static final int ERP = 11;

	}

	

	/**
	 * Null until assigned. AlbumCommonInterImpl compares it with PRODUCT_5IUP to choose a toast
	 * text, so while it is null the other text is shown.
	 */
	public static ProductTypeDef.Product PRODUCT;

	/**
	 * As a static final String literal, it is inlined into every class that uses it at compile
	 * time.
	 */
	public static final String TempDir = "temp";

	/**
	 * Defaults to false, so ChatUrlConst hands out production coin URLs until something sets it to
	 * true.
	 */
	public static boolean DEBUG;

	/** 聊天，消息的有效长度 */
	public static int MESSAGELENG = 110;

	/**
	 * These application IDs start with fixed values but are not final, so any code may overwrite
	 * them at runtime and readers see the latest value.
	 */
	public static int OAP_APPID = 173;

	public static int MYAPPID = 4988;

	public static int PMSAPPID = 9121;

	public static int SECRETLOVEAPPID = 1067;

	public static int TASKAPPID = 1064;

	public static int CHINAPARTNERID = 100003;

	public static int STARAPPID = 1072;

	/** OAP服务器的URL */
	public static String OAPSERVICEURL;

	/** OA服务器的URL */
	public static String OASERVICEURL;

	/** 时钟服务的Ip */
	public static String CTCCIP;

	/** 时钟服务的Ip */
	public static String CMCCIP;

	/** 时钟服务的Ip */
	public static String CUCCIP;

	/** 时钟服务的端口号 */
	public static int CTCCPORT;

	/** 时钟服务的端口号 */
	public static int CMCCPORT;

	/** 时钟服务的端口号 */
	public static int CUCCPORT;

	/**
	 * Left at 0 until assigned.
	 */
	public static int DEFAULTUNITID;

	public static String OAP_NEW_SERVER_URL;

	/**
	 * Returned unchanged by getAlbumServiceUrl and null until assigned.
	 */
	public static String ALBUM_SERVICE_URL;

	public static String ALBUMAPPNAME;

	public static String LOGIN_API_SERVICE_URL;

	public static String V2_API_SERVICE_URL;

	public static String LOT_NEW_SERVER_URL;

	public static String OAP_BLACKLIST_SERVER_URL;

	public static String OAP_LT_SERVER_URL;
	public static String FEED_BACK_URL;
	public static String TWEET_SERVER_URL;
	public static String FLOWER_SERVER_URL;

	

	public static String CLOUNDID;

	public static String MYPRODUCT;

	/** 默认联系人头像 */
	public static int DEFAULTFACEIMAGE = R.drawable.face_default;

	/** 是否使用老登录 */
	public static boolean IS_OLD_LOGIN = true;

	/**
	 * 获取相册服务器地址
	 * @return
	 */
	public static String getAlbumServiceUrl() {
		// There is no fallback: a caller gets null if the field was never set, and the same holds
		// for every getter in this class.
		return ALBUM_SERVICE_URL;
	}
	
	

	public static String getOAPServiceUrl() {
		return OAPSERVICEURL;
	}

	public static String getOAServiceUrl() {
		return OASERVICEURL;
	}

	public static String getTweetServerURL() {
		return TWEET_SERVER_URL;
	}
	
	

	/**
	 * 获取鲜花服务器地址
	 * 
	 * @return
	 */
	public static String getFlowerServerUrl() {
		return FLOWER_SERVER_URL;
	}

	public static String getOapNewServerUrl() {
		return OAP_NEW_SERVER_URL;
	}

	/**
	 * 获得Lottery_new的URL
	 * 
	 * @return
	 */

	public static String getLotNewServerUrl() {
		return LOT_NEW_SERVER_URL;
	}

	/** 获得新的黑名单服务器地址 */

	public static String getOapBlackListServerUrl() {
		return OAP_BLACKLIST_SERVER_URL;
	}

	/**
	 * 获得oap爱恋[真爱]与基因[好友签名和标签]服务器地址
	 * 
	 * @return
	 */

	public static String getOapLoveAndTagServerUrl() {
		return OAP_LT_SERVER_URL;
	}

	/**
	 * Unlike HR_RECOGNIZE_SERVER_URL below, this field has no getter, so callers read it directly.
	 */
	public static String HR_MORE_ALBUM_THUMB_URL;
	public static String HR_RECOGNIZE_SERVER_URL;
	
	public static String getHRRecognizeServerURL() {
		return HR_RECOGNIZE_SERVER_URL;
	}
	
	public static String getLoginApiServiceUrl() {
		return LOGIN_API_SERVICE_URL;
	}

	/**
	 * 微博AppKey
	 */
	public static String WEBOCODE;

	/** 获得真爱号AppKey */
	public static String SECRETLOVECODE;

	/** 获得鲜花AppKey */
	public static String FLOWERCODE;

	/** 获得彩票AppKey */
	public static String LOTTERYCODE;

	/** 获得生日提醒AppKey */
	public static String BIRTHDAYREMINDCODE;

	public static String GIFTGIVERCODE;

	public static String PMSAPPCODE;

	public static String SUGGESTPRODID;

	public static String SUGGESTPRODNAME;

	/** 获得云相册AppKey */

	public static String ALBUM_APPCODE;

	/** 获得个人排行榜的AppKey */

	public static String PAIHANGCODE;

	/** 获得系统跟中奖信息赠送Appkey */

	public static String SYSADD_LOTTER_GIFT_CODE;

	public static String CHINAPARTNERCODE;

	/**
	 * query url component part
	 */

	public static String GET_DETAIL_URL;

	public static String GETPASS_URL;

	/**
	 * get erp know scope url
	 */

	public static String GET_ERP_KNOW_SCOPE;

	public static String PRESEND_CODE;

	public static String PATH;

	public static String OFFICIALWEBSITE_URL;

	public static String JUDGE_GRADUATE_TIME;

	/** 帮助导向界面的最新更新地址 */

	public static String HELP_UPDATE_URL;

	/** 注册地址 */

	public static String REGISTER_URL;

	// 取系统的文件分隔符，默认为"/"
	public static char separatorChar = System.getProperty("file.separator", "/").charAt(0);

	/**
	 * 微博Sina调试的Key
	 */
	public static String WEIBO_SINA_API_KEY;

	/**
	 * Stays 0 when not assigned.
	 */
	public static int LOGIN_TYPE;

	/**
	 * Starts false and, like the other flags, can be changed by any code at runtime.
	 */
	public static boolean ISEXITPSP = false;

	/** 是否是uap的app */
	public static boolean ISUAPAPP;

	public static int TAG_ID;

	public static String FLURRYKEY;

	public static int NOTIFICATION_ICON;

	public static String ACTION_KEEPALIVE;

	public static String WEIBO_APP_KEY;
	public static String WEIBO_APP_SECRET;

	/** 是否要把各种文件存储到存储卡指定的目录 **/
	public static boolean IS_EXTERNAL_FILE_DIR;

	/**
	 * Null until assigned, and no getter here wraps it.
	 */
	public static String DOWNLOAD_PATH;

}
