/*
 * Static helpers that ask the system about the foreground task and installed packages, and that
 * launch another app. Both isTopActivity overloads read only the most recent task from
 * getRunningTasks(1) and compare its top activity. One compares by package, counting this app and
 * the stock camera as foreground. The other compares by fully qualified class name. jumpPackage
 * first checks with hasPackageName that the package is installed, then starts it through
 * jumpActivity using its launch intent.
 */
package com.nd.android.u.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.common.ApplicationVariable;

import java.util.List;

public class PackUtils {
	public static boolean isTopActivity(boolean isOpenCamera) {
		boolean isResult = false;
		
		// A true flag short-circuits the check and skips the task lookup entirely.
		if (isOpenCamera) {
			isResult = true;
		} else {
			Context applicationContext = ApplicationVariable.INSTANCE.applicationContext;
			String packageName = applicationContext.getPackageName();
			ActivityManager activityManager =(ActivityManager)applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
			if(tasksInfo.size()>0) {
				String topActivityPackageName = tasksInfo.get(0).topActivity.getPackageName();
				// The top activity counts when it belongs to this app's own package or to
				// com.android.camera. Any other package gives false.
				if (packageName.equals(topActivityPackageName) || "com.android.camera".equals(topActivityPackageName)) {
					isResult = true;
					return isResult;
				}
			}
		}

		return isResult;
	}

	/**
	 * 判断手机中是否存在指定包名的程序
	 */
	public static boolean hasPackageName(Context mContext, String packagename) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		// Installed means the lookup succeeded; a NameNotFoundException leaves packageInfo null
		// and gives false.
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 打开外部应用
	 * 
	 * @param packagename
	 *            要打开的应用包名
	 * @param classname
	 *            带包名的activity全名
	 * @param appname
	 *            应用名称
	 * @return 应用存在并已打开时返回true
	 */
	public static boolean jumpPackage(Context context, String packagename,
			String classname, String appname) {
		boolean hasBeen = false;
		
		hasBeen = hasPackageName(context, packagename);
		if (hasBeen) {
			jumpActivity(context, packagename);
		}

		// The result reflects only whether the package is installed, not whether an activity was
		// actually started.
		return hasBeen;
	}

	/**
	 * 打开外部应用
	 * 
	 * @param packageName
	 *            包名
	 */
	public static void jumpActivity(Context context, String packageName) {	
		Intent i = context.getPackageManager().getLaunchIntentForPackage(
				packageName);

		try {
			context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// A package without a launch intent is silently not started.
		if (i != null) {
			context.startActivity(i);
		}
	}
	
	
	/***
	 * 根据activity类名查询栈最新activity是否为指定activity
	 * @param target 要比较的activity类
	 */
	public static boolean isTopActivity(Class<?> target) {	    

	    ActivityManager activityManager =(ActivityManager)ApplicationVariable.INSTANCE.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
	    if(tasksInfo.size() > 0){
	        String topActivityName = tasksInfo.get(0).topActivity.getClassName();
	        String targetName = target.getName();
	        // Both names are fully qualified, so a class with the same simple name in another
	        // package does not match.
	        if(topActivityName.equals(targetName))
	            return true;
	    }
	    return false;
	}
}
