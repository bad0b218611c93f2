/*
 * Supplies the shared layout of the filter dialogs. A subclass builds its own first RadioGroup
 * with radioGroup, passes it to setScreenView with the current gender and node name, and then
 * calls super.create. The gender group and unit button are kept in protected fields so a
 * subclass's OK handler can read them, and both stay null until setScreenView runs. Tapping the
 * unit button calls the subclass's pickUnit.
 */
package com.nd.android.u.contact.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.PhotoScreenUnitActivity;

/**
 * Base of the screen filters: a first choice, the gender (all, male, female) and a button naming
 * the unit or department, which pickUnit opens PhotoScreenUnitActivity for.
 */
public abstract class ScreenFilterDialog extends AlertDialog.Builder {

	protected final Context mContext;
	protected final Handler mHandler;
	protected RadioGroup mGenderGroup;
	protected Button mUnitBtn;

	public ScreenFilterDialog(Context context, Handler handler) {
		super(context);
		mContext = context;
		mHandler = handler;
	}

	/** Starts PhotoScreenUnitActivity, mostly through unitIntent. */
	protected abstract void pickUnit();

	/**
	 * Only the current ids are passed; the node name is not.
	 */
	protected final Intent unitIntent(int unitid, int departid) {
		Intent intent = new Intent(mContext, PhotoScreenUnitActivity.class);
		intent.putExtra(PhotoScreenUnitActivity.UNIT_ID, unitid);
		intent.putExtra(PhotoScreenUnitActivity.DEPART_ID, departid);
		return intent;
	}

	/** Sets the title and the view: the first group, the gender group and the unit button. */
	protected final void setScreenView(RadioGroup first, int gender, String nodeName) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		mGenderGroup = radioGroup(new int[] { R.string.contact_gender_all, R.string.contact_gender_male,
				R.string.contact_gender_female }, gender);
		mUnitBtn = new Button(mContext);
		mUnitBtn.setText(nodeName);
		mUnitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickUnit();
			}
		});
		layout.addView(first);
		layout.addView(mGenderGroup);
		layout.addView(mUnitBtn);
		setTitle(R.string.contact_photo_screen);
		setView(layout);
	}

	/** Buttons take the ids 1..n, so the checked id less one is the option's value. */
	protected final RadioGroup radioGroup(int[] textIds, int checked) {
		RadioGroup group = new RadioGroup(mContext);
		group.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < textIds.length; i++) {
			RadioButton button = new RadioButton(mContext);
			button.setId(i + 1);
			button.setText(textIds[i]);
			group.addView(button);
		}
		// checked must lie in 0..n-1: with checked 1 the button with id 2 starts checked. Any
		// other value leaves no button checked, so reading back gives -1 less one, that is -2.
		group.check(checked + 1);
		return group;
	}
}
