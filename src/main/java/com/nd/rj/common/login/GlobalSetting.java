/*
 * Holds app-wide settings read from the running package's manifest meta-data: APPID, UAPAPPID,
 * SITEFLAT and NETWORK. getInstance creates one shared object and rereads the values on every call
 * while the app id is still empty, so a failed first read is tried again later.
 */
package com.nd.rj.common.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

public class GlobalSetting {

	private String mAppid;
	private String mUapAppid;
	private int mSiteflat;
	private static GlobalSetting mInstance = null;
	private int mNetworkEnv = 0;

	public static final int NETWORK_OUT = 0;
	public static final int NETWORK_SIMULATE = 1;
	public static final int NETWORK_IN = 2;

	public static GlobalSetting getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GlobalSetting();
		}
		if (TextUtils.isEmpty(mInstance.mAppid)) {
			mInstance.getParam(context);
		}

		return mInstance;
	}

	private void getParam(Context context) {
		ApplicationInfo appInfo;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle != null) {
				mAppid = bundle.getString("APPID");
				try {
					// An integer meta-data value gives null from getString, so the int is read
					// instead. For example, APPID declared as 123 yields "123", and a missing key
					// yields "0".
					if (TextUtils.isEmpty(mAppid))
						mAppid = String.valueOf(bundle.getInt("APPID"));
					mUapAppid = bundle.getString("UAPAPPID");
					if (TextUtils.isEmpty(mUapAppid))
						mUapAppid = String.valueOf(bundle.getInt("UAPAPPID"));
				} catch (Exception ex) {
					// A read error is only shown as a toast; fields already set keep their values.
					Toast.makeText(context,
							"getparam fail:" + ex.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
				mSiteflat = bundle.getInt("SITEFLAT", 0);
				// Defaults to 0, which equals NETWORK_OUT, when NETWORK is absent.
				mNetworkEnv = bundle.getInt("NETWORK", 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public int getNetworkEnv() {
		return mNetworkEnv;
	}

	public int getSiteflat() {
		return mSiteflat;
	}

	public String getAppid() {
		return mAppid;
	}

	public String getUapAppid() {
		return mUapAppid;
	}

}
