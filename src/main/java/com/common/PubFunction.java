/*
 * Static helpers that screens call directly: random ids, file extensions, the installed version
 * code, and two relogin prompts. Each prompt sets its own flag on ApplicationVariable first. Both
 * then share one non-cancelable dialog whose only button clears both flags and asks the main
 * module for the login screen.
 */
package com.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.nd.android.u.allCommonInterfaceImpl.AllCommonCallOtherModel;

import java.io.File;
import java.util.UUID;

/**
 * Common helpers of the screens: ids, file extensions, the app's version, and the dialogs of a
 * forced logout and an expired identity (which stay flagged until the user answers them).
 */
public class PubFunction {

	/**
	 * Every member is static, so there is nothing to construct.
	 */
	protected PubFunction() {
	}

	public static String GetGUID() {
		return UUID.randomUUID().toString();
	}

	/** The file's extension without the dot, or "" when it has none. */
	public static String getFileExt(File file) {
		String name = file.getName();
		// lastIndexOf takes the last dot: "photo.tar.gz" gives "gz" and ".nomedia" gives
		// "nomedia", while "README" or "name." gives "".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static int getAppVersionCode(Context context) {
		try {
			// Flag 0 asks for no extra package details, since only versionCode is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is reported as version 0.
			return 0;
		}
	}

	/** The account logged in elsewhere: tells the user and goes to the login screen. */
	public static void dialogForceOffline(Activity activity) {
		ApplicationVariable.INSTANCE.isForceOffline = true;
		showReloginDialog(activity, "您的帐号已在其他地方登录，您已被迫下线。");
	}

	/** The identity has expired: tells the user and goes to the login screen. */
	public static void dialogIdentityExpired(Activity activity) {
		ApplicationVariable.INSTANCE.isIdentityExpired = true;
		showReloginDialog(activity, "您的身份已过期，请重新登录。");
	}

	private static void showReloginDialog(final Activity activity, String message) {
		// When a finishing activity skips the dialog, the flag its caller set stays true, because
		// only the dialog's button clears it.
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setCancelable(false)
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApplicationVariable.INSTANCE.isForceOffline = false;
						ApplicationVariable.INSTANCE.isIdentityExpired = false;
						AllCommonCallOtherModel.MainModel.toLoginActivity(activity);
					}
				}).show();
	}
}
