/*
 * Finds storage locations: the external storage root, this app's installed APK file, and its
 * external and internal cache directories. Missing storage gives null for the root and an empty
 * string for the others. Both cache paths go through makesureFileSepInTheEnd, so callers can
 * append file names directly.
 */
package com.nd.android.u.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SdCardUtils
{
	public static String getSdCardPath()
	{
		boolean exist = isSdCardExist();
		String sdpath = null;
		if (exist)
		{
			// Returns null when external storage is not mounted, so callers must check before
			// building paths from it.
			sdpath = Environment.getExternalStorageDirectory().toString();
		}
		return sdpath;
	}

	public static boolean isSdCardExist()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 获取当前程序的APK安装路径
	 * @param ctx	上下文
	 * @return		当前APK路径
	 */
	public static String getInstalledApkPath(Context ctx)
	{
		String filePath = "";
		String packageName = ctx.getPackageName();
		PackageManager pm = ctx.getPackageManager(); 

		// Scans every installed app for this package's entry. The result is "" when the list is
		// null, the package isn't found, or its sourceDir file does not exist.
		List<ApplicationInfo> packages =  pm.getInstalledApplications(PackageManager.GET_META_DATA); 

		if(packages == null)
		{
			return filePath;
		}

		for(ApplicationInfo packageInfo : packages) 
		{ 
			if(packageName.equals(packageInfo.packageName))
			{
				filePath = packageInfo.sourceDir;
				File apkFile = new File(filePath);

				if (!apkFile.exists())
				{
					filePath = "";
				}

				break;
			}
		} 

		return filePath;	
	}
	
	/**
	 * 外存储对应的APK缓存路径
	 * @param ctx
	 */
	public static String getSDCardCacheDir(Context ctx)
	{
		// From FROYO on, the system external cache dir is used, and "" is returned when it is
		// unavailable. Older versions build <storage>/Android/data/<package>/cache/ by hand, and
		// only when storage is mounted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			return ctx.getExternalCacheDir() == null ? "" : makesureFileSepInTheEnd(ctx.getExternalCacheDir().getPath());
		}
		else
		{
			return isSdCardExist() ? String.format(Locale.getDefault(), Environment.getExternalStorageDirectory() + "/Android/data/%s/cache/",
					ctx.getPackageName()) : "";
		}
	}
	
	/**
	 * 获取内存中的当前App缓存目录
	 * @param ctx
	 */
	public static String getInternalStoreCacheDir(Context ctx)
	{
		File fCacheDir = ctx.getCacheDir();

		if (fCacheDir == null)
		{
			return "";
		}
		else
			return makesureFileSepInTheEnd(fCacheDir.getAbsolutePath());	 
	}
	
	/**
	 * 保证末尾有文件分隔符
	 * @param strDir	目录字符
	 */
	private static String makesureFileSepInTheEnd(String strDir)
	{
		// "/data/cache" becomes "/data/cache/". A path that already ends with the separator, an
		// empty string or null is returned unchanged.
		if (!TextUtils.isEmpty(strDir) && !strDir.endsWith(File.separator))
		{
			return strDir + File.separator;
		}
		else
			return strDir;
	}
}
