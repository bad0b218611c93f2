package com.nd.android.u.cloud;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.backpacksystem.commonInterfaceImpl.BackpackCommonInterImpl;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.u.AlbumCommonInterImpl;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.app.customapp.CustomAppManager;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chatInterfaceImpl.ChatCommonInterImpl;
import com.nd.android.u.cloud.bean.BackpackDiffImpl;
import com.nd.android.u.cloud.bean.ClientInfo;
import com.nd.android.u.cloud.business.IGetShowUrlImpl;
import com.nd.android.u.cloud.customapplication.BirthdayApplication;
import com.nd.android.u.cloud.customapplication.FlowerRelApplication;
import com.nd.android.u.cloud.customapplication.SecretLoveApplication;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.InitDiffProductUtils;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.commonInterfaceImpl.MainCommonInterImpl;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCommonInterImpl;
import com.nd.android.u.image.HeaderBitmapCallbackImpl;
import com.nd.android.u.image.ProfileUserShowImageCacheManager;
import com.nd.android.u.ims.service.ReceiveMessageService;
import com.nd.android.u.tast.taskInterfaceImpl.TaskCommonInterImpl;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.StackManager;
import com.nd.android.u.weiboInterfaceImpl.WeiboCommonInterImpl;
import com.nd.rj.common.incrementalupdates.ExitSoftwareInterface;
import com.nd.rj.common.incrementalupdates.UpgradeManager;
import com.nd.rj.common.login.commonInterfaceImpl.NDCommonInterImpl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 程序入口：进程启动时设置各模块共用的配置，并把各模块的接口注册到CommonInterfaceManager
 */
public class OapApplication extends Application {

	private static OapApplication instance;

	private static ProfileUserShowImageCacheManager mProfileUserShowImageCacheManager = new ProfileUserShowImageCacheManager();

	public static OapApplication getInstance() {
		return instance;
	}

	public static ProfileUserShowImageCacheManager getmProfileUserShowImageCacheManager() {
		return mProfileUserShowImageCacheManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ApplicationVariable.INSTANCE.applicationContext = this;
		ApplicationVariable.INSTANCE.displayMetrics = getResources().getDisplayMetrics();
		StackManager.init(this);

		// 产品配置
		Configuration.PRODUCT = ProductTypeDef.Product.PRODUCT_91XY;
		Configuration.DEBUG = false;
		Configuration.LOGIN_TYPE = 1;
		Configuration.NOTIFICATION_ICON = android.R.drawable.stat_notify_chat;
		InitDiffProductUtils.initConfigContent(this);
		// 资产文件未给出的地址，都在OA服务器下
		String oa = Configuration.OASERVICEURL;
		Configuration.V2_API_SERVICE_URL = oa + "/v2/";
		Configuration.OAP_LT_SERVER_URL = oa + "/";
		Configuration.OAP_BLACKLIST_SERVER_URL = oa + "/";
		Configuration.OAP_NEW_SERVER_URL = oa + "/";
		Configuration.ALBUM_SERVICE_URL = oa + "/album/";
		// 各应用的消息代码
		Configuration.WEBOCODE = "weibo";
		Configuration.SECRETLOVECODE = "secretlove";
		Configuration.FLOWERCODE = "flower";
		Configuration.LOTTERYCODE = "lottery";
		Configuration.BIRTHDAYREMINDCODE = "birthdayremind";
		Configuration.GIFTGIVERCODE = "giftgiver";
		Configuration.PMSAPPCODE = "pms";
		Configuration.ALBUM_APPCODE = "album";
		Configuration.PAIHANGCODE = "paihang";
		Configuration.SYSADD_LOTTER_GIFT_CODE = "sysaddlottergift";
		Configuration.CHINAPARTNERCODE = "chinapartner";
		Configuration.PRESEND_CODE = "presend";

		initClientInfo();

		// 各模块接口
		CommonInterfaceManager.INSTANCE.registerModel(CIConst.CONTACT_MODELID, new ContactCommonInterImpl());
		CommonInterfaceManager.INSTANCE.registerModel(CIConst.CHAT_MODELID, new ChatCommonInterImpl());
		CommonInterfaceManager.INSTANCE.registerModel(CIConst.WEIBO_MODELID, new WeiboCommonInterImpl(true, true, true));
		CommonInterfaceManager.INSTANCE.registerModel(CIConst.NDCOMMON_MODELID, new NDCommonInterImpl());
		CommonInterfaceManager.INSTANCE.registerModel(CIConst.ALBUM_MODELID, new AlbumCommonInterImpl());
		CommonInterfaceManager.INSTANCE.registerModel(CIConst.TASK_MODELID, new TaskCommonInterImpl(true, XYExtentConfig.MAIN_CUSTOMER_SERVICE_UID));
		CommonInterfaceManager.INSTANCE.registerModel(CIConst.MAIN_MODELID, new MainCommonInterImpl());
		CommonInterfaceManager.INSTANCE.registerModel(CIConst.BACKPACK_MODELID, new BackpackCommonInterImpl());
		// 聊天模块初始化(公众号等)
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_INIT_29999, null);

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		HeadImageLoader.init(this);
		HeadImageLoader.setmIGetShowUrlImp(new IGetShowUrlImpl());
		SimpleChatHeadImageLoader.mHeaderBitampCallback = new HeaderBitmapCallbackImpl();

		CustomAppManager.getInstance().addApp(Configuration.MYAPPID, new BirthdayApplication());
		CustomAppManager.getInstance().addApp(Configuration.TASKAPPID, new FlowerRelApplication());
		CustomAppManager.getInstance().addApp(Configuration.SECRETLOVEAPPID, new SecretLoveApplication());
		BackpackSystemData.INSTANCE.setDifferenceInterface(new BackpackDiffImpl());
		// 强制升级的对话框关闭时退出程序
		UpgradeManager.setExitSoftInterface(new ExitSoftwareInterface() {
			@Override
			public void exitSoftware() {
				stopService(new Intent(OapApplication.this, ReceiveMessageService.class));
				StackManager.closeActivitys();
			}
		});

		// 网络状态，随网络变化更新
		updateNetworkState(this);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateNetworkState(context);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void initClientInfo() {
		ClientInfo info = GlobalVariable.getInstance().mClientInfo;
		info.appid = Configuration.OAP_APPID;
		info.platform = "android";
		info.platformver = PubFunction.getAppVersionName(this);
		info.packetid = getPackageName();
		info.deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		info.devicetype = Build.MODEL;
		info.systype = "android";
		info.sysver = Build.VERSION.RELEASE;
	}

	private static void updateNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		int state;
		if (info == null || !info.isConnected()) {
			state = IMSStateManager.NETWORK_STATE_DISCONNECT;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			state = IMSStateManager.NETWORK_STATE_WIFI;
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			state = IMSStateManager.NETWORK_STATE_GPRS;
		} else {
			state = IMSStateManager.NETWORK_STATE_OTHER;
		}
		IMSStateManager.getInstance().setNetworkState(state);
	}
}
