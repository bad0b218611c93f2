/*
 * Adds version, exit, keyboard and network-settings helpers on top of the common helper class. The
 * version name comes from the installed package info, and softExit stops the message service
 * before ending the process.
 */
package com.nd.android.u.cloud.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.ims.service.ReceiveMessageService;
import com.nd.android.u.oap.xy.R;
import com.nd.rj.common.incrementalupdates.UpgradeManager;


/**
 * 程序常用的公共方法（com.common.PubFunction的方法之外，设置与升级界面用到的）
 */
public class PubFunction extends com.common.PubFunction {

	/** 服务器上有新版本时返回true */
	public static boolean isNewVersion(Context context) {
		return UpgradeManager.hasNewVersion();
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// An empty string stands in when the package info cannot be read.
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks only for the basic package info, which includes versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 退出程序：停止消息服务，结束进程 */
	public static void softExit(Activity activity) {
		// The service is stopped first because System.exit below ends the process and nothing
		// after it runs.
		activity.stopService(new Intent(activity, ReceiveMessageService.class));
		activity.finish();
		System.exit(0);
	}

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs the field's window token, so the EditText must be attached to a window for the
		// keyboard to close.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 网络不可用时提示去设置网络 */
	public static void ShowSettingNetWork(final Context context) {
		// Showing an AlertDialog needs an Activity context; the cancel button has no listener and
		// only dismisses.
		new AlertDialog.Builder(context).setTitle(R.string.remind).setMessage(R.string.network_unavailable_setting)
				.setPositiveButton(R.string.set_network, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public static String getResourcesString(int resId) {
		// Uses the application instance so callers without a Context can read strings; resId must
		// name a string resource.
		return OapApplication.getInstance().getString(resId);
	}
}
