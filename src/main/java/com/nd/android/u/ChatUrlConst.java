/*
 * URL templates for the coin pages and the public-number service, with %s and %d placeholders for
 * String.format-style filling. The coin getters pick the test or production host from
 * Configuration.DEBUG each time they are called, so DEBUG must be set before the first call. The
 * public-number entries are relative paths with no host.
 */
package com.nd.android.u;

/**
 * 聊天相关的URL常量配置
 */
public class ChatUrlConst  {
	/**
	 * Plain getters are used here rather than constants, so each call reads the current value of
	 * Configuration.DEBUG.
	 */
	public static class ND_COIN_URL {
		/** 从聊天界面进入的金币地址，参数：sid、uid、touid、to_user */
		public static String getUrlFromChat() {
			// The template has four %s slots, filled in order with sid, uid, touid and to_user.
			return Configuration.DEBUG ? "http://coin-test.example/?c=ndc_main&sid=%s&uid=%s&touid=%s&to_user=%s"
					: "http://coin.example/?c=ndc_main&sid=%s&uid=%s&touid=%s&to_user=%s";
		}

		/** 从应用进入的金币地址，参数：sid、uid */
		public static String getUrlFromAPP() {
			// The template has two %s slots, filled in order with sid and uid.
			return Configuration.DEBUG ? "http://coin-test.example/?c=ndc_mylist&sid=%s&uid=%s"
					: "http://coin.example/?c=ndc_mylist&sid=%s&uid=%s";
		}
	}

	/**
	 * GET_DEFAULT hard-codes size=100 and start=0 in the string, so only sid is formatted and
	 * changing SIZE_DEFAULT does not affect it. The pspid, status, start and size slots are %d, so
	 * they need integer arguments.
	 */
	public static class PUBLIC_NUMBER_URL {
		/**公共号服务类型，类型为系统服务*/
		public static final int TYPE_SERVICE = 1;
		/**公共号服务类型，类型为关注*/
		public static final int TYPE_FOCUS = 2;	
		
		/**公共号服务状态，术语解释：关注*/
		public static final int STATUS_FOCUS = 1;
		/**公共号服务状态，术语解释：取消关注*/
		public static final int STATUS_UNFOCUS = 2;
		/**公共号服务状态，术语解释：检索所有服务/关注*/
		public static final int STATUS_ALL = 3;
		
		/**公共号服务相应的默认大小，图片大小*/
		public static final int SIZE_DEFAULT = 100;
		
		//=============================公共号服务===API======================
		/**
		 * 公共号服务：服务，默认公共号列表
		 * 参数：sid:token;size:长度限制;start:偏移位置。
		 */
		public static final String GET_DEFAULT = "/91u/psp/defaultlist?sid=%s&size=100&start=0";
		/**
		 * 公共号服务：服务/关注，详细信息
		 * 参数：sid:token;pspid:服务id。
		 */
		public static final String GET_DETAIL = "/91u/psp/info?sid=%s&pspid=%d";
		/**
		 * 公共号服务：服务/关注，根据关注与登录id，获取列表
		 * 参数：sid:token;status:状态;start:偏移位置;size:长度。
		 */
		public static final String GET_FOCUS = "/91u/psp/sublist?sid=%s&status=%d&start=%d&size=%d";
		/**
		 * 公共号服务：服务/关注，用于获取列表logo
		 * 参数：sid:token;pspid:服务id;size:logo的规格大小。
		 */
		public static final String GET_LOGO = "/91u/media/logo?sid=%s&pspid=%d&size=%d";
		/**
		 * 公共号服务：服务/关注，用于获取菜单列表
		*	参数：
		*	sid-session id
		*	pspid-服务id。
		 */
		public static final String GET_MENU = "/91u/menu/get?sid=%s&pspid=%d";
		/**公共号服务logo的默认规格*/
		public static final int DEFAULT_LOGO_SIZE = 100;
	}
}
