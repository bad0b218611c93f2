package com.nd.android.u.contact.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.PhotoScreenUnitActivity;

/**
 * Filter of the photo wall: order (default or by flowers), gender (all, male, female) and the
 * unit or department, picked in PhotoScreenUnitActivity, which answers with the local broadcast
 * ACTION. On OK the new values are saved in PhotoScreenCondition and, when any changed, the
 * handler gets message 100.
 */
public class PhotoScreenDialog extends AlertDialog.Builder {

	public static final String ACTION = "com.nd.android.u.cloud.ui.dialog.PhotoScreenDialog";

	private final Context mContext;
	private final Handler mHandler;
	private final PhotoScreenCondition mCondition = PhotoScreenCondition.getInstance();
	private RadioGroup mOrderGroup;
	private RadioGroup mGenderGroup;
	private Button mUnitBtn;

	private final BroadcastReceiver mUnitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mCondition.setUnitParam(intent.getIntExtra("unitid", 0), intent.getIntExtra("departid", 0),
					intent.getStringExtra("nodename"));
			mUnitBtn.setText(mCondition.getNewStatusSelectedNodeName());
		}
	};

	public PhotoScreenDialog(Context context, Handler handler) {
		super(context);
		mContext = context;
		mHandler = handler;
	}

	@Override
	public AlertDialog create() {
		mCondition.copyNewValue();
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		mOrderGroup = radioGroup(new int[] { R.string.contact_order_default, R.string.contact_order_flower },
				mCondition.getOrder());
		mGenderGroup = radioGroup(new int[] { R.string.contact_gender_all, R.string.contact_gender_male,
				R.string.contact_gender_female }, mCondition.getGender());
		mUnitBtn = new Button(mContext);
		mUnitBtn.setText(mCondition.getSelectedNodeName());
		mUnitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PhotoScreenUnitActivity.class);
				intent.putExtra(PhotoScreenUnitActivity.UNIT_ID, mCondition.getUnitid());
				intent.putExtra(PhotoScreenUnitActivity.DEPART_ID, mCondition.getDeptid());
				mContext.startActivity(intent);
			}
		});
		layout.addView(mOrderGroup);
		layout.addView(mGenderGroup);
		layout.addView(mUnitBtn);
		setTitle(R.string.contact_photo_screen);
		setView(layout);
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCondition.setNewOrder(mOrderGroup.getCheckedRadioButtonId() - 1);
				mCondition.setNewGender(mGenderGroup.getCheckedRadioButtonId() - 1);
				mCondition.validateionChanage();
				if (mCondition.isAnyConditionChanged()) {
					mHandler.sendEmptyMessage(100);
				}
			}
		});
		setNegativeButton(android.R.string.cancel, null);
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

	/** Buttons take the ids 1..n, so the checked id less one is the option's value. */
	private RadioGroup radioGroup(int[] textIds, int checked) {
		RadioGroup group = new RadioGroup(mContext);
		group.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < textIds.length; i++) {
			RadioButton button = new RadioButton(mContext);
			button.setId(i + 1);
			button.setText(textIds[i]);
			group.addView(button);
		}
		group.check(checked + 1);
		return group;
	}
}
