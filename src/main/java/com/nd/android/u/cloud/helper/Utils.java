/*
 * Collects static helpers for input checks (mobile number, email, password), MD5/SHA-1 hex
 * digests, whole-file reads, two-button dialogs, per-user preference flags and lookups in local
 * region and school databases. Its main job is switching the signed-in user. switchUserPreprocess
 * stops the executors, logs out of IMS and logs the account out. loginSuccess then clears cached
 * data and open databases through switchUserClearData, stores the new UserInfo, and schedules
 * background reloads through preloadWhenSuccessfulLogin. The reloads read the current user's uid,
 * so they must run after the new user is set.
 */
package com.nd.android.u.cloud.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.Entity.LoginFlag;
import com.common.smiley.Smileyhelper;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.manager.GroupLoginManager;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.cloud.DataUpdateManager;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.business.backgroundRable.UpdateFlowerMsgRable;
import com.nd.android.u.cloud.business.backgroundRable.UpdateFollowingListRable;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.cache.ClassRelationCache;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.readschoolinfo.SchoolInfoHandle;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.business.alarm.BirthdayRemindAlarm;
import com.nd.android.u.contact.business.backgroundRable.InitFrienddataRable;
import com.nd.android.u.contact.business.backgroundRable.InitGroupDataRable;
import com.nd.android.u.contact.business.backgroundRable.ObtainAppRable;
import com.nd.android.u.contact.business.backgroundRable.ObtainFriendRable;
import com.nd.android.u.contact.business.backgroundRable.ObtainUnitRable;
import com.nd.android.u.contact.business.backgroundRable.UpdateBirthdayRemindRable;
import com.nd.android.u.contact.business.backgroundRable.UpdateBlackListRable;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.ims.service.ReceiveMessageService;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.tast.TaskGlobalVariable;
import com.nd.rj.common.administrativeregions.lib.AdministrativeRegionsHandle;
import com.nd.rj.common.administrativeregions.lib.SQLiteHandle;
import com.nd.rj.common.incrementalupdates.UpgradeManager;
import com.nd.rj.common.incrementalupdates.serverinterface.CheckUpgradeParam;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.teamfile.R;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {
	
	/**
	 * Accepts exactly 11 digits: a prefix of 13x, 145, 147, 15x with x not 4, or 18x, then eight
	 * more digits. For example, "138" plus eight digits matches, while anything starting "154" or
	 * with a separator fails.
	 */
	public static boolean CheckIsMobileNum(String strmobile)
	{
		String REGEX_MOBILE = "^((13[0-9])|145|147|(15[^4,\\D])|(18[0-9]))\\d{8}$";
		if(matches(REGEX_MOBILE, strmobile)){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean CheckIsEmail(String strEmail)
	{		
		String REGEX_EMAIL = "^[0-9a-zA-Z._-]+@(([0-9a-zA-Z]+)[.])+[0-9a-zA-Z]{2,}$";
		if(matches(REGEX_EMAIL,strEmail)){
			return true;
		}else {
			return false;
		}
	}
	
	public static boolean CkeckPass(String strPass){
		// Passwords must be 7 to 12 ASCII letters or digits, with no other symbols; "abc1234"
		// passes, "abc123" (six characters) fails.
		String REGEX_PASS = "^[A-Za-z0-9]{7,12}$";
		if (matches(REGEX_PASS,strPass)) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Compiles the pattern on every call and uses Matcher.matches(), so the whole input must fit
	 * the pattern, not just a substring.
	 */
	private static boolean matches(String regex, String strMobile){
		Pattern pattern = Pattern.compile(regex); 
		Matcher matcher = pattern.matcher(strMobile);
		return matcher.matches();
	}
	
	/**
	 * Reads a whole file into one array sized up front, then fills it in chunks until the expected
	 * length is reached.
	 */
	public static byte[] GetFileBytes(String filePath){
		byte[] data = null;
		InputStream is = null;
		try{
			is = new FileInputStream(filePath);
			// The array length comes from available(), which for a local FileInputStream is the
			// bytes left to read, i.e. the file size at open time.
			int len = is.available();
			data = new byte[len];
			int readLen = 1024;
			int start = 0;
			// Reads at most 1024 bytes per call and advances by the count actually returned; a
			// 2500-byte file takes reads of 1024, 1024 and 452 when each call returns the full
			// amount asked.
			while( start < len){
				if(len - start >= readLen){
					int true_len = is.read(data, start, readLen);
					start += true_len;
				}else{
					int true_len = is.read(data, start, len - start);
					start += true_len;
				}
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}
		catch(IOException ex){
			ex.printStackTrace();
		}finally{
			if(is != null){
				try{
					is.close();
				}catch(Exception exx){
					exx.printStackTrace();
				}
			}
		}
		// Returns null when the file can't be opened; if an IOException occurs mid-read, the array
		// is returned with only the part read so far filled in.
		return data;
	}

	/**
	 * Hex MD5 of the text's default-charset bytes via BigInteger, which drops leading zero digits,
	 * so the result can be shorter than 32 characters, unlike md5(); returns "" if MD5 is
	 * unavailable.
	 */
	public static String stringToMD5(String plainText) {
		byte[] secretBytes = null;
		String out = "";
		try {
			secretBytes = plainText.getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			out = new BigInteger(1, md.digest(secretBytes)).toString(16);    // 16是表示转换为16进制数
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return out;
	}


	/**
	 * md5 加密
	 * @param plainText
	 * @return
	 */
	public static String md5(String plainText) {
		// Builds a fixed-width 32-character lowercase hex MD5 by formatting each of the 16 digest
		// bytes as two digits; returns "" if MD5 is unavailable.
		StringBuffer buf = new StringBuffer("");
		byte[] secretBytes = null;

		try {
			secretBytes = plainText.getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(secretBytes);
			for (int offset = 0; offset < digest.length; offset++) {
				int i = digest[offset];
				// Java bytes are signed, so -1 becomes 255 ("ff"), and values below 16 get a
				// leading zero, e.g. 10 becomes "0a".
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return buf.toString();
	}

	public static void showAlertDialog(Context context, String title, String content,final DoDialogListener listener){
		// Uses the resource R.string.ok as the confirm button label.
		showAlertDialog(context,title,content,context.getResources().getString(R.string.ok),listener );
	}

	public static void showAlertDialog(Context context, String title, String content, String okString,final DoDialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(content);
		builder.setTitle(title);
		// The cancel label sits in the builder's positive slot and calls onNegativeClick, while
		// okString sits in the negative slot and calls onPositiveClick, so callbacks follow the
		// label's meaning rather than the slot; a null listener leaves both buttons only
		// dismissing the dialog.
		builder.setPositiveButton(com.nd.rj.common.R.string.cancel,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null)
				{
					listener.onNegativeClick(dialog, which);
				}
			}
		});

		builder.setNegativeButton(okString,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null)
				{
					listener.onPositiveClick(dialog, which);
				}
			}
		});

		builder.show();
	}



	/**
	 * Callback pair used by showAlertDialog; which receives the DialogInterface button constant of
	 * the slot that was pressed.
	 */
	public static interface DoDialogListener
	{
		/**
		 * 点击选择是的时候的动作
		 * @param dialog
		 * @param which
		 */
		public void onPositiveClick(DialogInterface dialog, int which);

		/**
		 * 点击选择否的时候的动作
		 * @param dialog
		 * @param which
		 */
		public void onNegativeClick(DialogInterface dialog, int which);
	}
	
	
	/**
	 * 统一处理 切换用户 需要预处理的 工作
	 */
	public static void switchIdentityPreprocess(Context ctx ,UserInfo newUserInfo) {
		// 切换登录信息前的预处理
		switchUserPreprocess();
		// 切换登录信息后，执行数据变更
		loginSuccess(ctx,newUserInfo);
	}
	
	public static void loginSuccess(Context ctx,UserInfo newUserInfo){
		// Calls wait4Quit(5000) before anything else, then clears the old user's data, and only
		// then installs the new user, because the clearing steps still check getCurrentUser for
		// the previous session.
		NdExecutors.wait4Quit(5000);
		// 切换登录信息后，数据的变更
		switchUserClearData(ctx);
		// 更新 登录用户的信息
		ApplicationVariable.INSTANCE.setCurrentUserInfo(newUserInfo);

		// Preloading must follow setCurrentUserInfo since the unit and app fetch tasks read the
		// uid from ApplicationVariable.INSTANCE.getCurrentUser().
		preloadWhenSuccessfulLogin();
	}
	
	
	
	/**
	 * 切换用户 前的预处理
	 */
	public static void switchUserPreprocess() {
		// Quits the executor pools first, so background tasks are being stopped before chat, IMS
		// and login state are torn down.
		NdExecutors.quit();
		// 聊天 预处理 
		preprocessChatRelative();
		
		// 我相关 预处理
		preprocessMeRelative();
		
		// sns相关 预处理
		preprocessSnsRelative();
		
		// 瀑布流相关 预处理
		preprocessWaterFallRelative();
		
		// 更多相关 预处理
		preprocessMoreRelative();
		
		// 其他 预处理
		preprocessOtherRelative();
	}
	
	
	/**
	 * The login stop flag is raised before the IMS logout, then status bar notifications are
	 * cancelled so none from the old account remain.
	 */
	private static void preprocessChatRelative() {
		// 暂停 登录操作
		GlobalVariable.getInstance().setLoginStopFlag(true);
		// 退出 登录IMS
		IMSUtils.logoutInit();
		// 清楚状态栏通知消息
		NotificationMsg.getInstance().cancelNotify();
	}
	
	private static void preprocessMeRelative() {

	}
	
	private static void preprocessSnsRelative() {
		
	}
	
	private static void preprocessWaterFallRelative () {
		
	}
	
	private static void preprocessMoreRelative() {
		
	}
	
	/**
	 * Performs the account logout last, after the chat and IMS steps above.
	 */
	private static void preprocessOtherRelative() {
		// 登出
		LoginManager.doLoginOut();
	}
	
	
	/**
	 * 切换登录用户后 清除数据
	 */
	public static void switchUserClearData(Context ctx) {		
		// Clears state area by area in a fixed order: chat, me, SNS, waterfall, more, other; the
		// me and waterfall steps have empty bodies.
		clearChatRelative();
		
		clearMeRelative();
		
		clearSnsRelative(ctx);
		
		clearWaterFallRelative();
		
		clearMoreRelative();

		clearOtherRelative();
	}
	
	/**
	 * Resets chat state: recent contacts get an empty list, the feedback list and discussion
	 * groups are reset, smiley data and chat DAOs are cleared, then the chat database is closed
	 * and the share file service id dropped.
	 */
	private static void clearChatRelative() {
		// 最近联系人的数据清除
		RecentContactRecords.INSTANCE.setList(new ArrayList<>(0));
		// 好友动态的数据清除
		IMSGlobalVariable.getInstance().getFackBackList().clear();
		// 讨论组数据的清除
		GroupLoginManager.getInstance().initResource();
		// 清除表情数据
		Smileyhelper.getInstance().clearInstance();
		// 清楚chat的数据库数据
		ChatDaoFactory.getInstance().clear();
		// UDatabase.getInstance() may yield null here, so close is only called on an existing
		// instance.
		UDatabase db = UDatabase.getInstance();
		if(db != null){	db.close();	}
		
		// 清空共享 文件服务ID
		ChatGlobalVariable.mShareFileServiceSid = null;
	}
	
	private static void clearMeRelative() {
		
	}
	
	/**
	 * Clears the weibo OAuth2 token, resets the flower count to 0 and closes the weibo database
	 * for this context.
	 */
	private static void clearSnsRelative(Context ctx) {
		// 例行清除 微博的数据
		GlobalSetting.setOauth2AccessToken(ctx, null);
		GlobalSetting.flowerNum = 0;
		NdWeiboDatabase.getInstance(ctx).closeDB();
		
	}
	private static void clearWaterFallRelative() {
		
	}
	/**
	 * Empties the app corner-mark cache and app-level globals, and stops the birthday reminder
	 * alarm so it no longer fires after the user switch.
	 */
	private static void clearMoreRelative() {
		// 清除 应用角标的cache
		AppCornerMarkCacheManager.getInstance().clear();
		// 清除全局变量的数据
		GlobalVariable.getInstance().clearAppVariable();
		
		// 停止 闹钟提醒
		BirthdayRemindAlarm.stopAlarm();
	}
	
	/**
	 * Clears group, system parameter, class relation, unit, contact, task score, photo filter,
	 * update JSON, common variable and user caches; NDDatabase is closed only while a current user
	 * is still set, which during loginSuccess is the outgoing one.
	 */
	private static void clearOtherRelative() {
		// 群组变量的清除
		GroupVariable.getInstance().clearGroupsList();
		// 清除系统配置的数据
		SysParam.getInstance().clear();
		// 班级关系数据的清除
		ClassRelationCache.getInstance().clear();
		// 关闭数据库
		if (ApplicationVariable.INSTANCE.getCurrentUser() != null) {
			NDDatabase db = NDDatabase.getInstance();
			if (db != null) {
				db.close();
			}
		}
		// 团队变量的部分数据清除
		GlobalVariable.getInstance().clearUnitVariable();
		// 联系人变量的部分数据清除
		ContactGlobalVariable.getInstance().clearUnitVariable();
		// 工作分数据的清除
		TaskGlobalVariable.getInstance().mOapScore.clearScoreData();
		// 筛选条件的重新初始化
		PhotoScreenCondition.getInstance().reInitValue();
		// 数据更新JSON的清除
		DataUpdateManager.getInstance().clearJson();
		// 公共变量的清除
		GlobalVariable.getInstance().clearCommonVariable();
		// 用户缓存的清除
		UserCacheManager.getInstance().clear();
	}
	
	/**
	 * 登录成功的时候将需要的预加载
	 */
	public static void preloadWhenSuccessfulLogin(){

		
		// Runs the per-area preload hooks in the same order as the preprocess and clear sequences;
		// only the chat and more hooks have bodies.
		preloadChatRelative(); // 聊天 预处理 
		
		preloadMeRelative();
		
		preloadSnsRelative();
		
		preloadWaterFallRelative();
		
		preloadMoreRelative();
		
		preloadOtherRelative();
	}
	
	
	
	private static void preloadChatRelative() {
		// Loads the recent contact list from the database with an argument of 50, then posts the
		// plain string event "unread_count_changed" on the default EventBus so String subscribers
		// refresh unread badges.
		RecentContactRecords.INSTANCE.loadFromDB(50);
		//发出未读消息标记改变
		EventBus.getDefault().post("unread_count_changed");
	}
	
	private static void preloadMeRelative() {
		
	}
	
	private static void preloadSnsRelative() {
		
	}
	private static void preloadWaterFallRelative() {
		
	}
	
	
	/**
	 * Each remote fetch runs only when DataUpdateManager reports its key due; the birthday, friend
	 * cache and group cache tasks are submitted every time.
	 */
	private static void preloadMoreRelative() {
		// 获取单位数据
		if(DataUpdateManager.getInstance().isNeedUpdate("unit_update")){
			// The unit fetch is also skipped while SysParam's obtain-unit state equals WAIT_GET.
			if(SysParam.getInstance().getObtainUnitContact()!= SysParam.WAIT_GET){
				NdExecutors.getBackgroundThreadPool().execute(new ObtainUnitRable(false, ApplicationVariable.INSTANCE.getCurrentUser().getUid()));
			}
		}
		//获取好友列表
		if(DataUpdateManager.getInstance().isNeedUpdate("friend_list_update")){
			NdExecutors.getBackgroundThreadPool().execute(new ObtainFriendRable());
		}
		//获取应用
		if(DataUpdateManager.getInstance().isNeedUpdate("app_update")){
			// The app list fetch runs on its own new Thread instead of the shared background pool,
			// calling the runnable's run() directly there.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					new ObtainAppRable(false,ApplicationVariable.INSTANCE.getCurrentUser().getUid()).run();
					
				}
			}).start();
		}
		if(DataUpdateManager.getInstance().isNeedUpdate("flower_msg_update")){
			NdExecutors.getBackgroundThreadPool().execute(new UpdateFlowerMsgRable());
		}
		//更新提醒生日数据
		NdExecutors.getBackgroundThreadPool().execute(new UpdateBirthdayRemindRable());
		//加载缓存联系人
		NdExecutors.getBackgroundThreadPool().execute(new InitFrienddataRable());
		//加载缓存群组
		NdExecutors.getBackgroundThreadPool().execute(new InitGroupDataRable());
		
		// For the weibo blacklist and follow list, the update time is saved right after the task
		// is queued, not when it finishes, so a failed fetch still counts as done until the next
		// due time.
		if(DataUpdateManager.getInstance().isNeedUpdate("weibo_blacklist_update")){
			NdExecutors.getBackgroundThreadPool().execute(new UpdateBlackListRable());
			DataUpdateManager.getInstance().save("weibo_blacklist_update", System.currentTimeMillis());
		}
		if(DataUpdateManager.getInstance().isNeedUpdate("weibo_followlist_update")){
			NdExecutors.getBackgroundThreadPool().execute(new UpdateFollowingListRable());
			DataUpdateManager.getInstance().save("weibo_followlist_update", System.currentTimeMillis());
		}
	}
	
	private static void preloadOtherRelative() {
		
	}
	
	
	/**
	 * Asks the IMS command sender to perform a reconnect login.
	 */
	public static void startIMS() {
		ImsSendCommand.getInstance().sendDoReconnectLogin();
	}

	
	/**
	 * Uses the application context so the service outlives any activity, saves the LOGIN flag
	 * first, starts ReceiveMessageService, and then triggers the IMS reconnect login.
	 */
	public static void startIMSRelative() {
		Context ctx = OapApplication.getInstance();
		// 存储 登录 标示信息
		saveloginFlag(ctx,LoginFlag.LOGIN);
		//开启接受消息的Service
		Intent service = new Intent(ctx,ReceiveMessageService.class);
		ctx.startService(service);
		Utils.startIMS();
	}
	
	/**
	 * Reads the stored "login_flag" int and maps it back to a LoginFlag, defaulting to
	 * LoginFlag.DEFAULT's value when nothing was saved.
	 */
	public static LoginFlag getLoginFlag(){
		Context ctx = OapApplication.getInstance();
		SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(ctx);
		int login_flag = sp.loadIntKey("login_flag", LoginFlag.DEFAULT.getValue());
		return LoginFlag.value2Flag(login_flag);
	}
	
	/**
	 * Persists the flag's int value under "login_flag", the same key getLoginFlag reads.
	 */
	public static void saveloginFlag(Context ctx , LoginFlag logflag ){
		SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance(ctx);
		sp.saveIntKey("login_flag", logflag.getValue() );
	}

	
	/**
	 * 清楚账户信息（官方版的 登出）
	 */
	public static void clearAccountInfo(Context ctx) {
		// 清除登录标示
		Utils.saveloginFlag(ctx, LoginFlag.DEFAULT);
		
		// 清除背包的数据
		BackpackSystemData.INSTANCE.clearData();
		
		// 清除登录 保存 密码的标示
		LoginPro.clearAllPasswordFlag();
		
		// 切换登录信息前的预处理
		switchUserPreprocess();
	}
	
	
	/**
	 * 检测更新
	 * @param context
	 * @param mode 检测更新的方式
	 */
	public static void checkUpdate(Context context, UpgradeManager.CheckUpgradeType mode){
		// Requests an upgrade check with the main app id, product, app name, the installed version
		// code, an empty string and the negation of Configuration.DEBUG.
		UpgradeManager.checkUpgrade(context,mode, new CheckUpgradeParam(
				XYExtentConfig.MAIN_UPGRADE_APPID,Configuration.MYPRODUCT, XYExtentConfig.MAIN_APP_NAME,
				com.nd.rj.common.incrementalupdates.Utils.getVersionCode(context),"",!Configuration.DEBUG));
	}
	
	/**
	 * 根据行政区划编号获取家乡信息
	 * 
	 * @param code
	 * @return
	 */
	public static String getHometownByCode(String code)
	{
		// Opens the region database before each lookup, then returns the full name for the code
		// with the flag set to true.
		SQLiteHandle.INSTANCE.openDatabase(ApplicationVariable.INSTANCE.applicationContext);
		return AdministrativeRegionsHandle.INSTANCE.getFullName(code, true);
	}
	
	/**
	 * 根据学校编号查询学校信息
	 * @param schoolCode
	 * @return
	 */
	public static String getSchoolNameByCode(String schoolCode)
	{
		// Opens the school database on every call before looking up the name by code.
		SchoolInfoHandle.INSTANCE.openDatabase(ApplicationVariable.INSTANCE.applicationContext);
		return SchoolInfoHandle.INSTANCE.getSchoolNameByCode(schoolCode);
	}
	

	/**
	 * 获取blowfish密码
	 * @param ctx
	 * @return
	 */
	public static String getBlowfish(Context ctx) {
		// Starts from the telephony device ID; the result is only as stable as whichever
		// identifier is found.
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// With no device ID the Android ID is used, then the hardware serial, so the resulting
		// key stays the same across calls.
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Build.SERIAL;
		}
		// Hashes the chosen identifier with NdLoginComFun.Md5Digest, passing false.
		return NdLoginComFun.Md5Digest(imei, false);
	}
	
	
	/**
	 * Preference key for the welcome page flag; it is not tied to any user id, so it holds once
	 * per install.
	 */
	private static final String SHOW_WELCOME = "show_welcome";
	
	/**
	 * 判断有没有显示过欢迎页
	 * @param ctx
	 * @return
	 */
	public static boolean hasShowWelcome(Context ctx) {
		// Returns false until setHasShowWelcome stores true.
		return SharedPreferenceHelper.getInstance(ctx).loadBooleanKey(SHOW_WELCOME,false);
	}
	
	/**
	 * 设置是否显示过欢迎页的标记
	 * @param ctx
	 * @param hasShow
	 */
	public static void setHasShowWelcome(Context ctx , boolean hasShow) {
		SharedPreferenceHelper.getInstance(ctx).saveBooleanKey(SHOW_WELCOME, hasShow);
	}
	
	//--------------------------------
	/**
	 * 判断有没有显示引导
	 * @param ctx
	 * @param oapUid
	 * @return
	 */
	public static boolean hasGuide(Context ctx , long oapUid) {
		// The guide flag is stored per user, so each uid keeps its own value; unset means false.
		String key = getGuideKey(oapUid);
		return SharedPreferenceHelper.getInstance(ctx).loadBooleanKey(key,false);
	}
	
	/**
	 * 设置是否显示过引导的标记
	 * @param ctx
	 * @param hasGuide 是否显示过
	 * @param oapUid
	 */
	public static void setGuideFlag(Context ctx , boolean hasGuide , long oapUid) {
		String key = getGuideKey(oapUid);
		SharedPreferenceHelper.getInstance(ctx).saveBooleanKey(key, hasGuide);
	}
	
	/**
	 * Prefix for the per-user guide preference key.
	 */
	private static final String HAS_GUIDE = "has_guide";

	/**
	 * 根据用户的UID 构造 key
	 * @param oapUid
	 * @return
	 */
	private static String getGuideKey(long oapUid) {
		// For uid 1001 the key is "has_guide_1001".
		StringBuilder b = new StringBuilder();
		b.append(HAS_GUIDE).append('_').append(oapUid);
		return b.toString();
	}
	
	
	private static final String HAS_BIND = "has_bind";
	/**
	 * 检测有没有绑定手机号
	 * @param ctx
	 * @return
	 */
	public static boolean hasBindPhone(Context ctx, long oapUid) {
		// Defaults to true, so a user with no stored flag is treated as having a bound phone until
		// setBindPhoneFlag stores false.
		return SharedPreferenceHelper.getInstance(ctx).loadBooleanKey(getHasBindPhoneKey(oapUid), true);
	}
	
	public static void setBindPhoneFlag(Context ctx, boolean hasBind, long oapUid) {
		String key = getHasBindPhoneKey(oapUid);
		SharedPreferenceHelper.getInstance(ctx).saveBooleanKey(key, hasBind);
	}
	
	/**
	 * For uid 1001 the key is "has_bind_1001", kept apart from the guide key by its prefix.
	 */
	private static String getHasBindPhoneKey(long oapUid) {
		StringBuilder b = new StringBuilder();
		b.append(HAS_BIND).append('_').append(oapUid);
		return b.toString();
	}
	
	
	//-----------------------------------------------------------------
	
	/**
	 * 跳转到通讯录主界面
	 * @param ctx
	 */
	public static void lunchMainFriendActivity(Context ctx){
		// Opens MainFrameActivty with the int extra "id" set to 2.
		Intent intent=new Intent(ctx,MainFrameActivty.class);
		intent.putExtra("id", 2);
		ctx.startActivity(intent);
	}
	
	
	/***
	 * 用于SHA1加密
	 * @param password
	 * @return
	 */
	public static String sha1(String password) {
		// Lowercase hex SHA-1 of the UTF-8 bytes; both checked exceptions are swallowed, leaving
		// "" as the result.
		String sha1 = "";
		try {
			MessageDigest crypt = MessageDigest.getInstance("SHA-1");
			crypt.reset();
			crypt.update(password.getBytes("UTF-8"));
			sha1 = byteToHex(crypt.digest());
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return sha1;
	}

	/**
	 * Formatter's %02x prints a byte as unsigned two-digit hex, so -1 becomes "ff" and 5 becomes
	 * "05", giving 40 characters for a SHA-1 digest.
	 */
	private static String byteToHex(final byte[] hash) {
		Formatter formatter = new Formatter();
		for (byte b : hash) {
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		return result;
	}
	//-----------------------------------------------------------------------
	/**
	 * 判断该用户是不是有单位信息
	 * @param userInfo JobNumberUserInfo or  UserInfo
	 * @param toast  是否提示
	 */
	public static boolean hasUnit(Context ctx,Object userInfo,boolean toast)
	{
		// Starts true and takes ids from either a JobNumberUserInfo or a UserInfo; any other
		// object leaves every id at 0 and so yields false.
		boolean result = true;
		long unitId = 0;
		long oapUid = 0;
		long uapUid = 0;
		if (userInfo instanceof JobNumberUserInfo) {
			JobNumberUserInfo jobNumberUser = (JobNumberUserInfo) userInfo;
			unitId = jobNumberUser.getUnit_id();
			oapUid = jobNumberUser.getOap_uid();
			// A job-number user has only an OAP uid, so it also stands in as the UAP uid.
			uapUid = oapUid;
		}else if (userInfo instanceof UserInfo) {
			UserInfo user = (UserInfo) userInfo;
			unitId = user.getOapUnitId();
			oapUid = user.getOapUid();
			uapUid = user.getUapUid();
		}
		// A missing unit or missing OAP uid fails the check; for example, a UserInfo with unit 0,
		// OAP uid 5 and UAP uid 9 returns false.
		if(unitId == 0 || oapUid == 0)
		{
			if(toast){
				
				if (userInfo instanceof JobNumberUserInfo) {
					// When toast is set, the stored login entry is removed (by OAP uid for
					// workers, by UAP uid for users, 9 in the example above) before the no-unit
					// tip is shown.
					LoginPro.getInstance(ctx).deleteWorker(oapUid);
				}else if (userInfo instanceof UserInfo) {
					LoginPro.getInstance(ctx).deleteUser(uapUid );
				}
				
				NdLoginComFun.ShowToast(ctx, com.nd.android.u.oap.xy.R.string.no_unit_tip);
			}
			result = false;
		}
		
		return result;
	}   
}
