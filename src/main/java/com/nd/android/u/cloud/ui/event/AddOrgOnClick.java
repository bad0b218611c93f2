/*
 * Click listener that, on every click, builds a new AddOrgRequestDialog from the stored context
 * and OapUnit, then calls create() and show() on it in that order.
 */
package com.nd.android.u.cloud.ui.event;

import android.content.Context;
import android.view.View;

import com.nd.android.u.cloud.ui.dialog.AddOrgRequestDialog;
import com.nd.android.u.contact.dataStructure.OapUnit;

public class AddOrgOnClick implements View.OnClickListener {
	Context context;
	OapUnit oapunit;
	
	public AddOrgOnClick(Context con, OapUnit oap){
		context = con;
		oapunit = oap;
	}
	
	@Override
	public void onClick(View v) {
		AddOrgRequestDialog addfrienddialog = new AddOrgRequestDialog(context,oapunit);
		addfrienddialog.create();
		addfrienddialog.show();
	}
}
