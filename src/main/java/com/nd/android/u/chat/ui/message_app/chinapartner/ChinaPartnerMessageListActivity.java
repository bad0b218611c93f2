/*
 * Shows the message list for one app, picked by the appid and code that initAppid takes from
 * Configuration, by filling the base list activity's hooks with a ChinaPartnerMessageAdapter and a
 * settings button. appid and code must be set before initComponentValue passes them to the
 * adapter. On return to the screen it closes itself once no stored messages remain for that app.
 */
package com.nd.android.u.chat.ui.message_app.chinapartner;

import android.content.Intent;
import android.view.View;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.base.BaseAppMessageListActivity;

public class ChinaPartnerMessageListActivity extends BaseAppMessageListActivity
{
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		((ChinaPartnerMessageAdapter)mMessageAdapter).setParams(appid, code);
		
		rightBtn.setText("");
		rightBtn.setBackgroundResource(R.drawable.top_button_setting_selector);
		rightBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initAppid()
	{
		appid = Configuration.CHINAPARTNERID;
		code = Configuration.CHINAPARTNERCODE;
		name = getResources().getString(R.string.app_chinapartner_title);
	}
	
	@Override
	protected void initAdapter()
	{
		mMessageAdapter = new ChinaPartnerMessageAdapter(this);
	}
	
	@Override
	protected void rightBtnHandle()
	{
		Intent it = new Intent();
		it.setClass(this,AppChinaPartnerSettingActivity.class);
		startActivity(it);
	}
	
	@Override
	protected void onRestart() {
		// finish() is called before super.onRestart(), so a count of 0 closes the screen instead
		// of showing an empty list.
		int count=ChatDaoFactory.getInstance().getAppMessageDao().getCountAppMsg(appid,code);
		if(count<1)
		{
			finish();
		}
		super.onRestart();
	}
	
	
}
