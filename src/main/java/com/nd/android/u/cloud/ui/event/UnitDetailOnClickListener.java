/*
 * Click listener that opens OrgDetailActivity for one OapUnit, putting the unit into the intent
 * under the "oapunit" key. The click only forwards to the public startActivity, which callers can
 * also invoke directly.
 */
package com.nd.android.u.cloud.ui.event;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nd.android.u.cloud.activity.OrgDetailActivity;
import com.nd.android.u.contact.dataStructure.OapUnit;

/**
 *  进入机构详情页面
 *
 */
public class UnitDetailOnClickListener implements View.OnClickListener {

	private Context context;
	private OapUnit oapunit;
	
	public UnitDetailOnClickListener(Context context, OapUnit oapunit){
		this.oapunit = oapunit;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		startActivity();
	}

	public void startActivity(){
		Intent intent = new Intent();
		intent.putExtra("oapunit", oapunit);
		intent.setClass(context, OrgDetailActivity.class);
		context.startActivity(intent);
	}
}
