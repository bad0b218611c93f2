/*
 * Hosts BindUnitFragment for the PersonUnitsInfo parcel passed in the intent, and closes at once
 * if the intent or the parcel is missing or invalid. IS_BIND chooses the fragment's bAddNew mode.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nd.android.u.cloud.activity.fragment.BindUnitFragment;
import com.nd.android.u.cloud.activity.fragment.CheckIDFragment;
import com.nd.android.u.oap.xy.R;

public class BindUnitActivity extends FragmentActivity {
	public static final String IS_BIND = "is_bind";
	public static final String PERSON_UNIT_INFO = "person_units_info";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_bindunit);
		
		Intent intent = getIntent();
		if ( null == intent ) {
			finish();
			return;
		}
		
		CheckIDFragment.PersonUnitsInfo mPersonUnitsInfo = (CheckIDFragment.PersonUnitsInfo)intent.getParcelableExtra(PERSON_UNIT_INFO);
		if (null == mPersonUnitsInfo || !mPersonUnitsInfo.isObjectValid() ) {
			finish();
			return;
		}
		
		// On recreation the fragment manager restores the existing fragment, so adding one again
		// would stack a duplicate.
		if ( null != savedInstanceState ) {
			return;
		}
		
		FragmentManager fragmentmanager = this.getSupportFragmentManager();
		FragmentTransaction fm = fragmentmanager.beginTransaction();
		
		// A missing IS_BIND extra defaults to true.
		boolean bAddNew = intent.getBooleanExtra(IS_BIND, true);
		
		fm.add(R.id.fragment_container, BindUnitFragment.newInstance(mPersonUnitsInfo, bAddNew) );
		fm.commit();
	}
	
}
