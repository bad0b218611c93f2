package com.nd.android.u.cloud;

import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.nd.android.u.weibo.manager.XYWeiboManager;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;

/**
 * 微博模块的入口：用户引导版本号与微博数据库
 */
public class WeiBoModuler {
	/** 当前的用户引导版本 */
	private static final String GUIDE_VER = "1";

	/** 取服务器上记录的用户引导版本号，失败时返回空串 */
	public static String getUserGuideVer() {
		try {
			return XYWeiboManager.INSTANCE.getUserGuideVer();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 用户还没看过当前版本的引导时返回true */
	public static boolean isToGuidActivity(String ver) {
		return TextUtils.isEmpty(ver) || !GUIDE_VER.equals(ver);
	}

	/** 把用户引导版本号设为当前版本 */
	public static boolean setVersion() {
		try {
			return XYWeiboManager.INSTANCE.setUserGuideVer(GUIDE_VER);
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void closeDB() {
		NdWeiboDatabase.getInstance(ApplicationVariable.INSTANCE.applicationContext).closeDB();
	}
}
