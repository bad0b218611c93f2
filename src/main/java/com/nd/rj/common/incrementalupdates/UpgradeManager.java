/*
 * Coordinates version checks for the app. checkUpgrade picks a manual or automatic
 * CheckUpgradeProcess and sends precondition failures to its callbacks; otherwise it runs
 * CheckVersionTask and schedules itself again as an automatic check one hour later. The task
 * raises sIsUpdating while it runs and limits automatic checks to one per 50 minutes through
 * Storage. It queries UpgradeImpl, asking again with the installed APK's MD5 when a new version is
 * reported, then posts an EventBus event and passes the result to the process or, for a forced
 * upgrade, opens UpgradeDialogActivity. The updating flag, cached MD5, new-version flag, pending
 * scheduled task and exit callback are static, so every caller in the process shares them.
 */
package com.nd.rj.common.incrementalupdates;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.rj.common.incrementalupdates.serverinterface.CheckUpgradeParam;
import com.nd.rj.common.incrementalupdates.serverinterface.UpgradeImpl;
import com.nd.rj.common.incrementalupdates.serverinterface.UpgradeInfo;
import com.nd.rj.common.incrementalupdates.serverinterface.UpgradeInterface;
import com.nd.rj.common.incrementalupdates.serverinterface.UpgradeInterface.CheckVersionResult;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpgradeManager {
	public enum CheckUpgradeType {
		AUTO_CHECK, MANUAL_CHECK
	}
	
	public static final String NOTIFY_CHECK_UPGRADE_RESULT = "notify_check_upgrade_result";
	
	/**
	 * 3,000,000 ms = 50 × 60 × 1000.
	 */
	private final static long AUTO_CHECK_INTERVAL = 3000000; // 自动检测升级的时间间隔，50分钟
	/**
	 * Set true in onPreExecute and false in onPostExecute; while it is true, checkUpgrade only
	 * calls isUpdatingProcess.
	 */
	private static final AtomicBoolean sIsUpdating = new AtomicBoolean(false); // 防止重复进入升级
	/**
	 * A single worker thread, so the hourly re-checks never overlap each other.
	 */
	private static final ScheduledExecutorService sSES = Executors.newSingleThreadScheduledExecutor();
	/**
	 * At most one hourly re-check is pending; each checkUpgrade that reaches the network branch
	 * cancels it and replaces it.
	 */
	private static ScheduledFuture<?> sSF; // 延迟更新升级操作的ScheduledFuture
	private static ExitSoftwareInterface sExitSoft; // 强制退出软件的接口
	/**
	 * Updated only for newest, available and forced results; a failed check leaves the previous
	 * value.
	 */
	private static boolean sHasNewVersion = false; // 标志是否有新版本
	/**
	 * Guarded by the class lock because it is written from the AsyncTask background thread and
	 * read again on later checks; it lets the APK be hashed once per process.
	 */
	private static String sCachedCurMd5 = null;

	public static boolean isUpdating(){ return sIsUpdating.get(); }
	
	public static void setUpdateState(boolean isUpdating){ sIsUpdating.set(isUpdating); }
	
	public static void cacheCurMd5(String curMd5){
		synchronized(UpgradeManager.class){
			sCachedCurMd5 = curMd5;
		}
	}
	
	public static String getCachedCurMd5(){
		synchronized(UpgradeManager.class){
			return sCachedCurMd5;
		}
	}
	
	public static boolean hasNewVersion(){ return sHasNewVersion; }

	public static void setExitSoftInterface(ExitSoftwareInterface exitSoft){ sExitSoft = exitSoft; }

	/**
	 * Does nothing when no interface has been registered.
	 */
	public static void exitSoft(){
		if(sExitSoft != null)
			sExitSoft.exitSoftware();
	}

	/**
	 * 主界面启动，判断是否允许主界面启动的接口
	 * @return
	 */
	public static boolean allowLaunchApp(Context ctx){
        // Example: "update now" on a forced dialog saves time t; a launch at t+2000 gives 2000 <
        // 3500, so it returns false and clears the mark, and the next launch is allowed. A launch
        // at t+4000 returns true and leaves the mark. -1 means no mark.
        final long FORCE_DIALOG_DISMISS_INTERVAL = 3500;
        long forceUpdateTime = Storage.getForceUpdateTime(ctx); // 上次强制升级时间
        if(forceUpdateTime != -1L
                && System.currentTimeMillis() - forceUpdateTime < FORCE_DIALOG_DISMISS_INTERVAL) // 强制更新的窗口消失时间不到一定时间，就退出
        {
            Storage.setForceUpdateTime(ctx, -1L); // 立即取消限制
            return false;
        }
		return true; // 强制升级的窗口消失时间已到一定时间， 放行
	}
	
	/**
	 * 检测升级的入口函数，在":upgrade"进程中不执行，防止升级进程重复初始化。
	 * @param ctx
	 * @param type
	 * @param reqParam
	 */
	public static void checkUpgrade(final Context ctx, final CheckUpgradeType type, final CheckUpgradeParam reqParam){
		String processUpgradeService = ctx.getApplicationInfo().packageName + ":upgrade";
		// Returns "" when the process cannot be found, in which case the check below lets the call
		// proceed.
		String curProcess = getCurPorcessName(ctx);
		// 禁止导致升级进程重复初始化
		if (curProcess.equalsIgnoreCase(processUpgradeService))
			return;
		
		// A null type does nothing at all, and no re-check is scheduled.
		if(type != null)
		{
			CheckUpgradeProcess checkResultProcess = null;
			if(type == CheckUpgradeType.MANUAL_CHECK)
				checkResultProcess = new ManualCheckUpgradeProcess();
			else
				checkResultProcess = new AutoCheckUpgradeProcess();
			
			// The checks run in this order: already updating, storage not writable, invalid
			// parameters, then online or offline. Only the last branch schedules the hourly
			// re-check.
			if(isUpdating())
				checkResultProcess.isUpdatingProcess(ctx); // 正在升级中的处理过程
			else if(!Utils.isExternalStorageWriteable()) // 外存不可写的处理过程
				checkResultProcess.externalStorageNotWriteableProcess(ctx);
			else if(reqParam == null || !reqParam.isObjectValid()) // 检测升级失败的处理过程
				checkResultProcess.checkFailedProcess(ctx);
			else
			{
				// Offline still falls through to the scheduling below, so a check is retried an
				// hour later.
				if(Utils.isOnline(ctx))
					new CheckVersionTask(ctx, reqParam.getAppName(), checkResultProcess).execute(reqParam);
				else // 离线状态的处理过程
					checkResultProcess.offlineProcess(ctx);

				// 每隔一小时检查一次升级
				if(sSF != null) // 先取消上一次的任务
				{
					// cancel(true) may interrupt the task if it is already running on the
					// scheduler thread.
					sSF.cancel(true);
					sSF = null;
				}
				sSF = sSES.schedule(new Runnable() {
					@Override
					public void run() {
						// Runs as AUTO_CHECK with the same reqParam; that call schedules the next
						// run, which forms an hourly chain.
						checkUpgrade(ctx.getApplicationContext(), CheckUpgradeType.AUTO_CHECK, reqParam);
					}
				}, 3600, TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * 获取当前进程名称
	 * @param ctx
	 * @return
	 */
	private static String getCurPorcessName(Context ctx) {
		// Matches this process's pid against the running process list; returns "" when the list is
		// null or the pid is absent.
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
		if (processList == null) {
			return "";
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : processList) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return "";
	}


	/**
	 * 检测升级的异步任务
	 */
	private static class CheckVersionTask extends AsyncTask<CheckUpgradeParam, Void, CheckVersionResult>
	{
		private Context mCtx;
		private String mAppName;
        /**
         * Assigned only when a real check happens. Skipped checks return LOCAL_VERSION_IS_NEWEST,
         * and that branch never reads this field.
         */
        private UpgradeInterface mUpgradeInterface;
		private CheckUpgradeProcess mCheckResultProcess;
		
		CheckVersionTask(Context ctx, String appName, CheckUpgradeProcess checkResultProcess)
		{
			mCtx = ctx;
			mAppName = appName;
			mCheckResultProcess = checkResultProcess;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so isUpdating turns true as soon as
			// execute is called.
			setUpdateState(true);
		}

		@Override
		protected CheckVersionResult doInBackground(CheckUpgradeParam... params) {
			CheckVersionResult checkVersionResult;
			// A skipped automatic check is reported as "newest", so sHasNewVersion becomes false
			// and localVersionIsNewestProcess runs.
			if (!isNeedCheck(mCtx, mCheckResultProcess.getCheckUpgradeType()))
				checkVersionResult = CheckVersionResult.LOCAL_VERSION_IS_NEWEST; // 不在自动检测周期内，按照最新版本处理
			else {
				mUpgradeInterface = new UpgradeImpl(); // 初始化升级信息
				String curMd5 = getCachedCurMd5();
				// With a cached MD5 only one request is made. Without one, the MD5 is computed
				// only if the first answer reports a new version, and the request is repeated with
				// it set; if no MD5 can be computed, the first answer stands.
				if (!TextUtils.isEmpty(curMd5)) { // 只执行一次计算当前版本md5操作
					params[0].setCurMd5(curMd5);
					checkVersionResult = mUpgradeInterface.checkVersion(params[0]);
				} else {
					checkVersionResult = mUpgradeInterface.checkVersion(params[0]);
					if(CheckVersionResult.hasNewVersion(checkVersionResult)) { // 有新版本，带上当前版本md5再请求一次
						curMd5 = calcCurVersionMd5(mCtx);
						if (!TextUtils.isEmpty(curMd5)) {
							params[0].setCurMd5(curMd5);
							checkVersionResult = mUpgradeInterface.checkVersion(params[0]);
						}
					}
				}
			}
			return checkVersionResult;
		}

		private String calcCurVersionMd5(Context ctx){
			String curMd5 = getCachedCurMd5();
			if (TextUtils.isEmpty(curMd5)) {
				// Returns "" when native patching is unavailable, the APK path is empty or hashing
				// fails; only a non-empty MD5 is cached.
				if(!ApplyPatch.canUseNative()) // 不能使用native库时不计算md5
					return "";
				
				String curApkPath = Utils.getInstalledApkPath(ctx); // 获取已安装apk路径
				if (TextUtils.isEmpty(curApkPath))
					return "";

				curMd5 = Utils.getFileMD5(new File(curApkPath));
				if (TextUtils.isEmpty(curMd5))
					return "";

				cacheCurMd5(curMd5);
			}
			return curMd5;
		}
		
		@Override
		protected void onPostExecute(CheckVersionResult result) {
			// Cleared before the callbacks run, so a callback can start another check.
			setUpdateState(false);
			if(result == CheckVersionResult.LOCAL_VERSION_IS_NEWEST)
			{
				sHasNewVersion = false;
				notifyCheckUpgradeResult();
				mCheckResultProcess.localVersionIsNewestProcess(mCtx);
			}
			else if(result == CheckVersionResult.NEW_VERSION_AVAILABLE)
			{
				sHasNewVersion = true;
				notifyCheckUpgradeResult();
				mCheckResultProcess.newVersionAvailable(mCtx, mAppName, mUpgradeInterface.getUpgradeInfo());
			}
			else if(result == CheckVersionResult.FORCED_UPGRADE)
			{
				sHasNewVersion = true;
				notifyCheckUpgradeResult();
				// A forced upgrade skips the process callbacks and opens the dialog directly.
				popupUpgradeDialog(mCtx, mAppName, mUpgradeInterface.getUpgradeInfo());
			}
			else if(result == CheckVersionResult.CHECK_VERSION_FAILED)
				mCheckResultProcess.checkFailedProcess(mCtx);
		}

		private void notifyCheckUpgradeResult(){
			EventBus.getDefault().post(NOTIFY_CHECK_UPGRADE_RESULT);
		}

		/**
		 * 判断自动更新周期内(50分钟)是否需要更新
		 * @param ctx
		 * @return
		 */
		private boolean isNeedCheck(Context ctx, CheckUpgradeType type){
			// Example: last saved time 1,000,000 and now 3,500,000 gives a difference of
			// 2,500,000, which is not more than 3,000,000, so the check is skipped. At 4,100,000
			// the difference is 3,100,000, so it checks and saves 4,100,000.
			long curTime = System.currentTimeMillis();
			boolean isNeedCheck = false;
			if(type == CheckUpgradeType.MANUAL_CHECK) // 手动检测，直接需要更新
				isNeedCheck = true;
			else
			{
				// 如果自动检测的间隔大于50分钟，才进行检测
				long autoCheckCtrlTime = Storage.getAutoCheckCtrl(ctx); // 上次自动检测时间
				if (autoCheckCtrlTime == -1L) // 没有记录检测时间，就需要更新
					isNeedCheck = true;
				else if(curTime - autoCheckCtrlTime > AUTO_CHECK_INTERVAL) // 跟上次自动检测的时间差大于50分钟，就需要更新
					isNeedCheck = true;
			}
			// Manual checks also save the time, which restarts the 50-minute window for automatic
			// checks.
			if(isNeedCheck)
				Storage.saveAutoCheckCtrl(ctx, curTime);
			return isNeedCheck;
		}
	}

	/**
	 * 弹出升级的对话框
	 * @param ctx
	 * @param appName 应用名称
	 * @param updateInfo 更新信息
	 */
	public static void popupUpgradeDialog(Context ctx, String appName, UpgradeInfo updateInfo) {
		// 如果在service中启动Activity, 须设置此标识
		Intent intent = new Intent(ctx, UpgradeDialogActivity.class);
		// ctx may also be the application context passed in by the scheduled re-check.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(UpgradeDialogActivity.APP_NAME, appName);
		intent.putExtra(UpgradeDialogActivity.UPDATE_INFO, updateInfo);
		ctx.startActivity(intent);
	}
}
