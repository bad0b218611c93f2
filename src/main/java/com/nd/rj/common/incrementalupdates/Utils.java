/*
 * Static helpers for the update flow: network and external storage state, a file's MD5 as 32
 * lowercase hex digits, the version code, copying files, going to the home screen, readable sizes,
 * finding the installed APK, and the external cache directory. Most failures give back "" or -1
 * instead of throwing; copyFile lets IOException reach the caller.
 */
package com.nd.rj.common.incrementalupdates;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Utils {

	public static boolean isOnline(Context ctx){
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}
	
	public static boolean isWifiConn(Context ctx){
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo.isConnected();
	}

	public static boolean isExternalStorageWriteable() {
		// 判断外部存储（sd卡）是否可写
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * 获取文件md5
	 * @param file
	 * @return
	 */
	public static String getFileMD5(File file) {
		// A missing path or a directory gives "".
		if (file.isFile()) {
			byte[] buffer = new byte[1024];
			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(file);
				int len;
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
			} catch (Exception e) {
				return "";
			}
			// Signum 1 keeps the value positive, but toString(16) drops leading zeros. Example: a
			// digest starting with byte 0x0a gives 31 digits, so one '0' is put in front.
			BigInteger bigInt = new BigInteger(1, digest.digest());
			StringBuilder md5 = new StringBuilder(bigInt.toString(16));
			int curMd5Length = md5.length();
			int offset = 32 - curMd5Length; // MD5长度不足32位，前面加0
			while(offset-- > 0) md5.insert(0, '0');
			return md5.toString();
		} else {
			return "";
		}
	}

	/**
	 * 获取当前程序的版本号
	 * @param ctx
	 * @return
	 */
	public static int getVersionCode(Context ctx) {
		// Stays -1 when the package is not found.
		int versionCode = -1;
		try {
			versionCode = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return versionCode;
	}

	/**
	 * 拷贝文件
	 * @param fromFile
	 * @param toFile
	 * @param rewrite
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public static void copyFile(File fromFile, File toFile, boolean rewrite) throws IOException {
		// Creates missing parent folders so that opening the output stream does not fail for want
		// of them.
		if (!toFile.getParentFile().exists())
			toFile.getParentFile().mkdirs();
		
		if (toFile.exists() && rewrite)
			toFile.delete();

		FileInputStream fisfrom = new FileInputStream(fromFile);
		FileOutputStream fosto = new FileOutputStream(toFile);
		byte bt[] = new byte[4096];
		int c;
		// Copies in 4 KB blocks until read returns no more bytes.
		while ((c = fisfrom.read(bt)) > 0) {
			fosto.write(bt, 0, c);
		}
		fisfrom.close();
		fosto.close();
	}


	/**
	 * 跳转到手机主界面
	 */
	public static void homeHidSoft(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		ctx.startActivity(intent);
	}
	
	/**
	 * 转换文件大小
	 * @param fileLen 初始字节
	 * @return 带单位的大小字符串
	 */
	public static String getSize(long fileLen) {
		String strSize = "";
		// Uses binary units. Example: 1,572,864 bytes is at least 1,048,576, so it gives "1.50MB";
		// 512 gives "512byte". String.format uses the default locale, so the decimal mark may be a
		// comma.
		if (fileLen >= 1024 * 1024 * 1024) {
			strSize = String.format("%.2fGB", fileLen / (1024 * 1024 * 1024f));
		} else if (fileLen >= 1024 * 1024) {
			strSize = String.format("%.2fMB", fileLen / (1024 * 1024f));
		} else if (fileLen >= 1024) {
			strSize = String.format("%.2fKB", fileLen / 1024f);
		} else {
			strSize = fileLen + "byte";
		}
		return strSize;
	}
	
	
	/**
	 * 获取已经安装的本应用程序的apk路径
	 * @param ctx
	 * @return
	 */
    public static String getInstalledApkPath(Context ctx)
    {
    	String curPackageName = ctx.getPackageName(); // 当前包名
    	// Searches every installed application for this package and returns its sourceDir. It
    	// gives "" when the package is not listed or the file does not exist.
    	List<ApplicationInfo> packages = ctx.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    	
    	String curApkPath = ""; // 当前应用程序安装路径
    	if(packages != null){
    		ApplicationInfo packageInfo;
    		Iterator<ApplicationInfo> iterator = packages.iterator();
    		while (iterator.hasNext()) {
    			packageInfo = iterator.next();
    			if (curPackageName.equals(packageInfo.packageName)) {
    				curApkPath = packageInfo.sourceDir;
    				File apkFile = new File(curApkPath);
    				if (!apkFile.exists())
    					curApkPath = "";
    				break;
    			}
    		}
    	}
    	return curApkPath;
    }
    
    /**
     * 获取存储卡缓存目录，包括内置sdcard路径，或者外置sdcard路径
     * @param ctx
     * @return
     */
    public static String getSDCardCacheDir(Context ctx) {
    	// From FROYO on, the app's external cache dir is used, with a trailing separator added, or
    	// "" when it is null. Older builds build the usual /Android/data/<package>/cache/ path
    	// under external storage.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
    		return ctx.getExternalCacheDir() == null ? "" : makesureFileSepInTheEnd(ctx.getExternalCacheDir().getPath());
    	else {
    		if(!isSdCardExist())
    			return "";
    		
    		return String.format(Locale.getDefault(),
                    Environment.getExternalStorageDirectory() + "/Android/data/%s/cache/", ctx.getPackageName());
    		
    	}
    }
    
    /**
     * Null or empty input is returned unchanged.
     */
    public static String makesureFileSepInTheEnd(String strDir) {
    	if(TextUtils.isEmpty(strDir))
    		return strDir;
    	
    	if (!strDir.endsWith(File.separator)) {
    		strDir += File.separator;
    	}
    	return strDir;
    }
    
    /*
	 * 判断SD卡是否存在
	 */
	public static boolean isSdCardExist() {
		// Same test as isExternalStorageWriteable: storage counts as present only when it is
		// mounted read-write.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

}
