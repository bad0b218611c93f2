/*
 * Shows a modal prompt with OK and Cancel. Only OK starts LotMainActivity; Cancel just closes the
 * dialog.
 */
package com.nd.android.u.tast.experience.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.lottery.activity.LotMainActivity;

/**
 * 任务模块的提示框
 */
public class IMDialogHelper {

	/**
	 * Tells the user about a new lottery chance and, if he agrees, opens the lottery.
	 */
	public static void toLotActivityDialog(final Activity activity, String msg) {
		new AlertDialog.Builder(activity)
				.setMessage(msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, LotMainActivity.class));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
