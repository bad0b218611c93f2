/*
 * Builds the photo-wall filter on top of ScreenFilterDialog, but keeps its state in the shared
 * PhotoScreenCondition singleton rather than in the dialog. create fills the order and gender
 * groups and the unit button from the condition's current values. It then registers a local
 * receiver that writes a unit picked in PhotoScreenUnitActivity back into the condition while the
 * dialog is open. The OK button stores the checked choices as new values and asks the condition
 * whether anything changed, and the receiver is unregistered on dismissal.
 */
package com.nd.android.u.contact.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioGroup;

import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.contact.R;

/**
 * Filter of the photo wall: order (default or by flowers), gender (all, male, female) and the
 * unit or department, picked in PhotoScreenUnitActivity, which answers with the local broadcast
 * ACTION. On OK the new values are saved in PhotoScreenCondition and, when any changed, the
 * handler gets message 100.
 */
public class PhotoScreenDialog extends ScreenFilterDialog {

	public static final String ACTION = "com.nd.android.u.cloud.ui.dialog.PhotoScreenDialog";

	private final PhotoScreenCondition mCondition = PhotoScreenCondition.getInstance();
	private RadioGroup mOrderGroup;

	/**
	 * Missing extras read as 0 for both ids, and the button shows the node name as the condition
	 * reports it, not the raw extra.
	 */
	private final BroadcastReceiver mUnitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mCondition.setUnitParam(intent.getIntExtra("unitid", 0), intent.getIntExtra("departid", 0),
					intent.getStringExtra("nodename"));
			mUnitBtn.setText(mCondition.getNewStatusSelectedNodeName());
		}
	};

	public PhotoScreenDialog(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void pickUnit() {
		// The picker starts from the unit and department the condition holds now.
		mContext.startActivity(unitIntent(mCondition.getUnitid(), mCondition.getDeptid()));
	}

	@Override
	public AlertDialog create() {
		mCondition.copyNewValue();
		mOrderGroup = radioGroup(new int[] { R.string.contact_order_default, R.string.contact_order_flower },
				mCondition.getOrder());
		setScreenView(mOrderGroup, mCondition.getGender(), mCondition.getSelectedNodeName());
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Radio ids start at 1, so for example the by-flowers button (id 2) stores order
				// 1.
				mCondition.setNewOrder(mOrderGroup.getCheckedRadioButtonId() - 1);
				mCondition.setNewGender(mGenderGroup.getCheckedRadioButtonId() - 1);
				mCondition.validateionChanage();
				if (mCondition.isAnyConditionChanged()) {
					mHandler.sendEmptyMessage(100);
				}
			}
		});
		setNegativeButton(android.R.string.cancel, null);
		// Captured as final so the dismiss listener unregisters from the same manager the receiver
		// was registered on.
		final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
		broadcastManager.registerReceiver(mUnitReceiver, new IntentFilter(ACTION));
		AlertDialog dialog = super.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				broadcastManager.unregisterReceiver(mUnitReceiver);
			}
		});
		return dialog;
	}
}
