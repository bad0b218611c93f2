/*
 * Downloads an application package in the background, allowing one download per app id across the
 * process. Callers set the fields through the setters and then call Start, which registers the
 * instance in the shared static map keyed by app id and runs startChapterDownload. That starts a
 * thread driving ProgressDownloadManager; its listener posts progress to a notification and, on
 * success, cancels it and opens the system installer for the saved file. finishDownload clears the
 * downloading flag and this instance's map entry, and runs on success, failure, stop and when the
 * thread ends.
 */
package com.nd.android.u.cloud.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.ProgressDownloadManager;

import java.io.File;
import java.util.HashMap;

/**
 * 下载应用安装包：后台下载，在通知栏显示进度，下载完成后打开安装界面
 */
public class DownloadModule {
	/** 正在下载的任务，按应用id */
	private static final HashMap<Integer, DownloadModule> sDownTaskMap = new HashMap<Integer, DownloadModule>();

	private final Context mContext;
	private String mSoftName;
	private int mAppId;
	private String mDownloadDirPath;
	private String mDownloadFileName;
	private String mIntentClassName;
	private String mSoftUrl;
	private int mDownloadIco;
	private int mSoftUid;
	private boolean mNuseProxy;
	private ProgressDownloadManager mManager;
	/**
	 * Volatile because it is set on the caller's thread and cleared from the download thread and
	 * the listener callbacks.
	 */
	private volatile boolean mDownloading;

	public DownloadModule(Context context) {
		// The application context is kept so notifications and the installer can still be started
		// after the creating activity has gone.
		mContext = context.getApplicationContext();
	}

	public static HashMap<Integer, DownloadModule> getDownTaskMap() {
		return sDownTaskMap;
	}

	public void setSoftName(String softName) {
		mSoftName = softName;
	}

	public void setAppId(int appId) {
		mAppId = appId;
	}

	public void setDownloadDirPath(String downloadDirPath) {
		mDownloadDirPath = downloadDirPath;
	}

	public void setDownloadFileName(String downloadFileName) {
		mDownloadFileName = downloadFileName;
	}

	/** 安装完毕后要打开的页面类名 */
	public void setIntentClassName(String intentClassName) {
		mIntentClassName = intentClassName;
	}

	public void setSoftUrl(String softUrl) {
		mSoftUrl = softUrl;
	}

	public void setDownloadIco(int downloadIco) {
		mDownloadIco = downloadIco;
	}

	/** 通知栏中的通知id */
	public void setSoftUid(int softUid) {
		mSoftUid = softUid;
	}

	/** 下载时不使用代理 */
	public void setNuseProxy(boolean nuseProxy) {
		mNuseProxy = nuseProxy;
	}

	public boolean isDownloading() {
		return mDownloading;
	}

	/** 开始下载，同一应用正在下载时不重复下载 */
	public void Start() {
		// Check and insert happen under the map's lock, so when two modules start with the same
		// app id only the first registers and downloads; the second returns at once.
		synchronized (sDownTaskMap) {
			if (sDownTaskMap.containsKey(mAppId)) {
				return;
			}
			sDownTaskMap.put(mAppId, this);
		}
		startChapterDownload();
	}

	/** 开始下载（正在下载时不重复） */
	public void startChapterDownload() {
		// Guards direct calls to startChapterDownload that skip the map check in Start.
		if (mDownloading) {
			return;
		}
		mDownloading = true;
		final File dir = new File(mDownloadDirPath);
		// Creates any missing parent directories before the file is written; an existing directory
		// is left as it is.
		dir.mkdirs();
		final File file = new File(dir, mDownloadFileName);
		final NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mManager = new ProgressDownloadManager();
		mManager.setOnDownloadListener(new ProgressDownloadManager.onDonwloadListener() {
			@Override
			public void onProgress(long downloadsize, long totalsize) {
				// Multiplying before dividing keeps whole percents: 2,500,000 of 10,000,000 bytes
				// gives 25, shown as "25%"; an unknown total of zero or less shows 0%.
				int percent = totalsize > 0 ? (int) (downloadsize * 100 / totalsize) : 0;
				// The same notification id is reused, so each update replaces the one entry
				// instead of adding another.
				nm.notify(mSoftUid, buildNotification(percent + "%"));
			}

			@Override
			public void onSuccess(File savedfile) {
				finishDownload();
				nm.cancel(mSoftUid);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(savedfile), "application/vnd.android.package-archive");
				// The flag is needed because the installer is started from the application
				// context, not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}

			@Override
			public void onFail(int resid, String message) {
				finishDownload();
				nm.cancel(mSoftUid);
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				mManager.startDownload(mSoftUrl, file);
				// Runs once startDownload returns, so the flag and map entry are cleared whatever
				// the outcome.
				finishDownload();
			}
		}).start();
	}

	/** 停止当前下载 */
	public void stopCurrent() {
		if (mManager != null) {
			mManager.cancelDownload();
		}
		finishDownload();
	}

	private void finishDownload() {
		mDownloading = false;
		synchronized (sDownTaskMap) {
			// Removes the entry only if it still belongs to this instance, so a finished module
			// never removes another module later registered under the same app id.
			if (sDownTaskMap.get(mAppId) == this) {
				sDownTaskMap.remove(mAppId);
			}
		}
	}

	private Notification buildNotification(String text) {
		// Ongoing, so the user cannot swipe it away; onSuccess and onFail cancel it.
		return new Notification.Builder(mContext).setSmallIcon(mDownloadIco).setContentTitle(mSoftName)
				.setContentText(text).setOngoing(true).build();
	}
}
