/*
 * Optional phone-binding step. An empty field, the system back key, or OK on the invalid-number
 * dialog all skip it: the bind-phone flag is set for the current oap uid, MainFrameActivty opens
 * with extra "id" 1, and this page finishes. A valid number opens CheckPhoneActivity for a result,
 * and this page closes only when that returns RESULT_OK.
 */
package com.nd.android.u.cloud.activity.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.CommUtil;

public class BindPhoneActivity extends HeaderActivity implements View.OnTouchListener {
	
	private final String PHONE = "phone";
	
	private EditText mEtContent;

	private InputMethodManager mImm;
	
	/**
	 * Request code that matches CheckPhoneActivity's result in onActivityResult.
	 */
	private static final int CHECK_PHONE_REQUEST_CODE = 650;
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bind_phone);
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initComponent();
		initEvent();
		setActivityTitle(R.string.identitycheck_bind_phone);
		// Restores the phone text saved by onSaveInstanceState.
		if (savedInstanceState != null) {
			mEtContent.setText(savedInstanceState.getString(PHONE));
		}
		return super._onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		initComponentValue();
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		((TextView)findViewById(com.nd.album.R.id.header_btn_right)).setText(getResources().getString(R.string.identitycheck_next_step));
		findViewById(com.nd.album.R.id.header_btn_right).setVisibility(View.VISIBLE);
		// The left header button is hidden, so the only ways out are the next-step button and the
		// system back key.
		findViewById(com.nd.rj.common.R.id.header_btn_left).setVisibility(View.GONE);
		mEtContent = (EditText)findViewById(R.id.et_account_setting_name);
		findViewById(R.id.ll_bind_phone_bg).setOnTouchListener(this);
	}
	
	@Override
	protected void rightBtnHandle() {
		super.rightBtnHandle();
		String phone = mEtContent.getText().toString().trim();
		// Nothing entered means the user skips binding and goes straight to the main screen.
		if(TextUtils.isEmpty(phone)) {
			lunchMainActivity();
			finish();
			return;
		}
		if(!CommUtil.isMobile(phone)) {
			DlgCheckPhone dlg = new DlgCheckPhone(this);
			// OK skips binding; Cancel leaves the user on this page to correct the number.
			dlg.setOnAfterDismissListener(new DlgCheckPhone.OnDlgBtnListener() {
				
				@Override
				public void onOK() {
					lunchMainActivity();
					finish();
				}
				
				@Override
				public void onCancel() {
				}
			});
			dlg.show();
			return;
		}
		Intent checkPhone = new Intent(this, CheckPhoneActivity.class);
		checkPhone.putExtra("phone_number", phone);
		startActivityForResult(checkPhone, CHECK_PHONE_REQUEST_CODE);
	}
	
	private void lunchMainActivity() {
		// The flag is set to true even when binding is skipped, keyed by the oap uid held in
		// ApplicationVariable.
		Utils.setBindPhoneFlag(
				BindPhoneActivity.this, true, ApplicationVariable.INSTANCE.getOapUid());
		Intent startMain = new Intent(BindPhoneActivity.this, MainFrameActivty.class);
		startMain.putExtra("id", 1);
		startActivity(startMain);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as leaving CheckPhoneActivity without success, keeps this page
		// open.
		if (requestCode == CHECK_PHONE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		lunchMainActivity();
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PHONE, mEtContent.getText().toString().trim());
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.ll_bind_phone_bg:
			if(mImm.isActive()) {
				mImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		default:
			break;
		}
		return false;
	}
}
