/*
 * Collects account, ID number, phone and an optional specialty to file an identity appeal. Account
 * and ID are prefilled from the intent's "account" and "id" extras. The header's right button
 * checks the fields and, if the network is up, runs AppealTask, which sends a ReqAppeal request in
 * the background. When the HTTP status and the JSON code are both 200, it opens
 * ManualResultActivity with type 2, returns RESULT_OK and finishes. Otherwise it shows the
 * server's "msg" or a generic error.
 */
package com.nd.android.u.cloud.activity.guide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.CommUtil;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.jobnumber.ReqAppeal;
import com.nd.rj.common.serverinterfaces.OriginalHttpResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class AppealIDActivity extends HeaderActivity implements View.OnTouchListener{
	
	private EditText mEtAccount;
	
	private EditText mEtId;
	
	private EditText mEtPhone;
	
	private EditText mEtSpecial;
	
	/**
	 * Value that the JSON "code" field must hold, along with HTTP 200, for the appeal to count as
	 * accepted.
	 */
	private final int SUCCESS_CODE = 200;
	
	private InputMethodManager mImm;
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_appeal_id);
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initComponent();
		initEvent();
		setActivityTitle(R.string.identitycheck_appeal_title);
		return super._onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		initComponentValue();
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		// Only the background touch listener is wired here; the edit texts are looked up in
		// initEvent, which _onCreate calls next.
		findViewById(R.id.ll_appeal_bg).setOnTouchListener(this);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		((TextView)findViewById(com.nd.album.R.id.header_btn_right)).setText(getResources().getString(R.string.identitycheck_submit));
		findViewById(com.nd.album.R.id.header_btn_right).setVisibility(View.VISIBLE);
		// The fields stay null until this runs, so every later use depends on _onCreate calling
		// initEvent.
		mEtAccount = (EditText)findViewById(R.id.et_appeal_name);
		mEtId = (EditText)findViewById(R.id.et_appeal_id);
		mEtPhone = (EditText)findViewById(R.id.et_appeal_phone);
		mEtSpecial = (EditText)findViewById(R.id.et_appeal_specialty);
		
		mEtAccount.setText(getIntent().getStringExtra("account"));
		mEtId.setText(getIntent().getStringExtra("id"));
		// Focus goes to the phone field because account and ID usually arrive prefilled.
		mEtPhone.requestFocus();
	}
	
	@Override
	protected void leftBtnHandle() {
		// Hides the keyboard before the base back handling closes the page.
		if(mImm.isActive()) {
			mImm.hideSoftInputFromWindow(mEtAccount.getWindowToken(), 0);
		}
		super.leftBtnHandle();
	}
	
	@Override
	protected void rightBtnHandle() {
		super.rightBtnHandle();
		// Account, ID and phone must be non-empty, and are checked in that order; specialty may be
		// empty. The first failure shows a toast and stops.
		String strName = mEtAccount.getText().toString().trim();
		String strId = "";
		String strPhone = "";
		String strSpecial = "";
		if (TextUtils.isEmpty(strName)) {
			NdLoginComFun.ShowToast(AppealIDActivity.this, R.string.please_input_name);
			return;
		}
		strId = mEtId.getText().toString().trim();
		if (TextUtils.isEmpty(strId)) {
			NdLoginComFun.ShowToast(AppealIDActivity.this, R.string.identitycheck_id_hint_please);
			return;
		}
		
		strPhone = mEtPhone.getText().toString().trim();
		if (TextUtils.isEmpty(strPhone)) {
			NdLoginComFun.ShowToast(AppealIDActivity.this, R.string.identitycheck_phone_hint_please);
			return;
		}
		
		// The format check runs only after the emptiness check, so an empty phone gets its own
		// message.
		if(!CommUtil.isMobile(strPhone)) {
			NdLoginComFun.ShowToast(AppealIDActivity.this, R.string.joinorg_err_phone);
			return;
		}
		
		strSpecial = mEtSpecial.getText().toString().trim();
		
		if (CommUtil.JudgeNetWorkStatus(AppealIDActivity.this)) {
			ReqAppeal.AppealRequestParams requestParams = new ReqAppeal.AppealRequestParams();
			requestParams.mIdcardno = strId;
			requestParams.mUsername = strName;
			// Type 2 is also the value passed as the "type" extra to ManualResultActivity on
			// success.
			requestParams.mType = 2;
			requestParams.mPhone = strPhone;
			requestParams.mSpecialty = strSpecial;
			
			AppealTask appealTask = new AppealTask();
			appealTask.execute(requestParams);
		} else {
			// When offline, a toast is shown and nothing is sent.
			NdLoginComFun.ShowToast(AppealIDActivity.this, R.string.login_offline_tip);
		}
	}
	
	private class AppealTask extends AsyncTask<ReqAppeal.AppealRequestParams, Void, OriginalHttpResponse> {
		
		private ProgressDialog mPD;
		
		@Override
		protected void onPreExecute() {
			mPD = ProgressDialog.show(AppealIDActivity.this, null,
					AppealIDActivity.this.getString(R.string.nd_appeal_logining));
		}
		
		@Override
		protected OriginalHttpResponse doInBackground(ReqAppeal.AppealRequestParams... params) {
			ServerInterface req = new ReqAppeal();
			return req.communicate(
					AppealIDActivity.this, null, params[0]);
		}
		
		@Override
		protected void onPostExecute(OriginalHttpResponse result) {
			// Does nothing while the activity is finishing, not even cancel the dialog.
			if (AppealIDActivity.this.isFinishing()) {
				return;
			}
			mPD.cancel();
			// Stays null for a null response or a body that is not JSON; both lead to the generic
			// error toast.
			String message = null;
			if (result != null) {
				int statusCode = result.getStatusCode();
				JSONObject json;
				try {
					json = new JSONObject(result.getResponseContent());
					int code = json.optInt("code");
					// Both checks are needed: status 200 with code 500, for example, shows the
					// server's msg instead.
					if (statusCode == HttpStatus.SC_OK && code == SUCCESS_CODE) {
						Intent upload = new Intent(AppealIDActivity.this, ManualResultActivity.class);
						upload.putExtra("type", 2);
						startActivity(upload);

						setResult(Activity.RESULT_OK);
						finish();
						return;
					}
					// optString gives "" when "msg" is absent, which also leads to the generic
					// error toast.
					message = json.optString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(TextUtils.isEmpty(message)) {
				NdLoginComFun.ShowToast(AppealIDActivity.this, R.string.nd_id_appeal_unknow_error);
				return;
			} else{
				NdLoginComFun.ShowToast(AppealIDActivity.this, message);
				return;
			}
			 
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.ll_appeal_bg:
			if(mImm.isActive()) {
				mImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		}
		// Returns false so the touch is not consumed.
		return false;
	}
}
