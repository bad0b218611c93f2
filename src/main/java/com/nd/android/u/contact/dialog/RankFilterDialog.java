/*
 * Keeps a ranking filter in its own RankFilterInfo, seeded by setFilterValue and updated by
 * setUnitValue and the OK button. create builds the time and gender groups and the unit button
 * from that copy, and OK posts the filter object as the obj of message 100.
 */
package com.nd.android.u.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.RadioGroup;

import com.nd.android.u.cloud.bean.RankFilterInfo;
import com.nd.android.u.contact.R;

/**
 * Filter of a ranking page: time (all, last week), gender (all, male, female) and the unit or
 * department, picked in PhotoScreenUnitActivity started for result 0 (the activity hands the pick
 * back through setUnitValue). On OK the new filter goes to the handler as message 100.
 */
public class RankFilterDialog extends ScreenFilterDialog {

	private final RankFilterInfo mFilter = new RankFilterInfo();
	private RadioGroup mTimeGroup;

	public RankFilterDialog(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Copies field by field, so later edits made here leave the caller's object unchanged.
	 */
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
		// setUnitValue may arrive before create has built the button; the value is still stored
		// and is shown when create runs.
		if (mUnitBtn != null) {
			mUnitBtn.setText(nodename);
		}
	}

	/**
	 * mContext must be an Activity for this cast to succeed.
	 */
	@Override
	protected void pickUnit() {
		((Activity) mContext).startActivityForResult(unitIntent(mFilter.getUnitid(), mFilter.getDepartid()), 0);
	}

	@Override
	public AlertDialog create() {
		mTimeGroup = radioGroup(new int[] { R.string.contact_time_all, R.string.contact_time_last_week },
				mFilter.getTimeSelect());
		setScreenView(mTimeGroup, mFilter.getGenderSelect(), mFilter.getOrgSelectName());
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFilter.setTimeSelect(mTimeGroup.getCheckedRadioButtonId() - 1);
				mFilter.setGenderSelect(mGenderGroup.getCheckedRadioButtonId() - 1);
				// The same mFilter instance is sent on every OK, so whoever keeps the message's
				// obj sees later changes made by this dialog.
				mHandler.obtainMessage(100, mFilter).sendToTarget();
			}
		});
		setNegativeButton(android.R.string.cancel, null);
		return super.create();
	}
}
