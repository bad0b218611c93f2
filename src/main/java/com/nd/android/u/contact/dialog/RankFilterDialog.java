package com.nd.android.u.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nd.android.u.cloud.bean.RankFilterInfo;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.PhotoScreenUnitActivity;

/**
 * Filter of a ranking page: time (all, last week), gender (all, male, female) and the unit or
 * department, picked in PhotoScreenUnitActivity started for result 0 (the activity hands the pick
 * back through setUnitValue). On OK the new filter goes to the handler as message 100.
 */
public class RankFilterDialog extends AlertDialog.Builder {

	private final Context mContext;
	private final Handler mHandler;
	private final RankFilterInfo mFilter = new RankFilterInfo();
	private RadioGroup mTimeGroup;
	private RadioGroup mGenderGroup;
	private Button mUnitBtn;

	public RankFilterDialog(Context context, Handler handler) {
		super(context);
		mContext = context;
		mHandler = handler;
	}

	public void setFilterValue(RankFilterInfo filter) {
		mFilter.setUnitid(filter.getUnitid());
		mFilter.setDepartid(filter.getDepartid());
		mFilter.setOrgSelectName(filter.getOrgSelectName());
		mFilter.setGenderSelect(filter.getGenderSelect());
		mFilter.setTimeSelect(filter.getTimeSelect());
	}

	public void setUnitValue(int unitid, int departid, String nodename) {
		mFilter.setUnitid(unitid);
		mFilter.setDepartid(departid);
		mFilter.setOrgSelectName(nodename);
		if (mUnitBtn != null) {
			mUnitBtn.setText(nodename);
		}
	}

	@Override
	public AlertDialog create() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTimeGroup = radioGroup(new int[] { R.string.contact_time_all, R.string.contact_time_last_week },
				mFilter.getTimeSelect());
		mGenderGroup = radioGroup(new int[] { R.string.contact_gender_all, R.string.contact_gender_male,
				R.string.contact_gender_female }, mFilter.getGenderSelect());
		mUnitBtn = new Button(mContext);
		mUnitBtn.setText(mFilter.getOrgSelectName());
		mUnitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PhotoScreenUnitActivity.class);
				intent.putExtra(PhotoScreenUnitActivity.UNIT_ID, mFilter.getUnitid());
				intent.putExtra(PhotoScreenUnitActivity.DEPART_ID, mFilter.getDepartid());
				((Activity) mContext).startActivityForResult(intent, 0);
			}
		});
		layout.addView(mTimeGroup);
		layout.addView(mGenderGroup);
		layout.addView(mUnitBtn);
		setTitle(R.string.contact_photo_screen);
		setView(layout);
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFilter.setTimeSelect(mTimeGroup.getCheckedRadioButtonId() - 1);
				mFilter.setGenderSelect(mGenderGroup.getCheckedRadioButtonId() - 1);
				mHandler.obtainMessage(100, mFilter).sendToTarget();
			}
		});
		setNegativeButton(android.R.string.cancel, null);
		return super.create();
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
