/*
 * Declares the upgrade contract: check the version from the given parameters, fetch the upgrade
 * details, then download the upgrade file to a save path with an EventBus passed in. Nested types
 * carry the download outcome and the version-check outcome.
 */
package com.nd.rj.common.incrementalupdates.serverinterface;

import android.text.TextUtils;

import com.nd.rj.common.interfaces.VerifyObject;

import de.greenrobot.event.EventBus;

public interface UpgradeInterface {
	CheckVersionResult checkVersion(CheckUpgradeParam iniParams);
	
	UpgradeInfo getUpgradeInfo();
	
	DownloadFileResult downloadUpgradeFile(String strSavePath, UpgradeInfo upgradeInfo,
			EventBus eventBus);
	
	public static class DownloadFileResult implements VerifyObject
	{
		public DownloadFileResult(boolean isFullPackage, String strFilePath)
		{
			mIsFullPackage = isFullPackage;
			mFilePath = strFilePath;
		}
		private boolean mIsFullPackage;
		private String mFilePath;
		
		public boolean isFullPackage() { return mIsFullPackage; }
		public String getFilePath() {return mFilePath;}
		/**
		 * Valid only when a file path was recorded; a null or empty path counts as no file.
		 */
		public boolean isObjectValid() { 
			return !TextUtils.isEmpty(mFilePath);
		};
	}
	
	/**
	 * 请求更新的返回结果
	 *
	 */
	public static enum CheckVersionResult
	{
		NEW_VERSION_AVAILABLE,
		LOCAL_VERSION_IS_NEWEST,
		CHECK_VERSION_FAILED,
		FORCED_UPGRADE;
		
		/**
		 * Null, LOCAL_VERSION_IS_NEWEST and CHECK_VERSION_FAILED all give false.
		 */
		public static boolean hasNewVersion(CheckVersionResult result)
		{
			return (result != null &&
					(result == NEW_VERSION_AVAILABLE
					|| result == FORCED_UPGRADE));
		}
	}
}
