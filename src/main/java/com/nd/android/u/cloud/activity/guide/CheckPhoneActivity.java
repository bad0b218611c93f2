/*
 * Verifies the phone number passed in the "phone_number" extra. Creation shows the number and
 * sends a code at once; the resend button sends another, and submit runs a background bind of the
 * number with the typed code for the current user. On success the bound flag is saved for the
 * user, the main frame is started, and this screen returns RESULT_OK and closes; any failure only
 * shows a toast so the user can retry.
 */
package com.nd.android.u.cloud.activity.guide;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.welcome.com.BindSecPhone;
import com.nd.android.u.cloud.activity.welcome.com.SendVerificationCodeTask;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;

/**
 * 验证手机号码：向extra "phone_number"的号码发送验证码，输入验证码后绑定该手机，成功后进入主界面
 */
public class CheckPhoneActivity extends HeaderActivity implements View.OnClickListener {
	private String mPhone;
	private EditText mEtCode;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.activity_check_phone);
			initComponent();
			initEvent();
			setActivityTitle(R.string.identitycheck_bind_phone);
			mPhone = getIntent().getStringExtra("phone_number");
			((TextView) findViewById(R.id.tv_check_phone_number)).setText(mPhone);
			mEtCode = (EditText) findViewById(R.id.et_check_phone_code);
			findViewById(R.id.btn_check_phone_resend).setOnClickListener(this);
			findViewById(R.id.btn_check_phone_submit).setOnClickListener(this);
			// The first code goes out as soon as the screen opens; only a failed send is reported,
			// a successful one is silent.
			sendCode();
		}
		return true;
	}

	private void sendCode() {
		new SendVerificationCodeTask(this, new SendVerificationCodeTask.SendVerificationCodeResult() {
			@Override
			public void sendResult(boolean flag) {
				if (!flag) {
					ToastUtils.display(CheckPhoneActivity.this, R.string.identitycheck_send_msg_failed);
				}
			}
		}).execute(mPhone);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_check_phone_resend) {
			sendCode();
		} else if (v.getId() == R.id.btn_check_phone_submit) {
			// Leading and trailing spaces are trimmed, so a code made only of spaces counts as
			// empty and is never sent.
			String code = mEtCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				ToastUtils.display(this, R.string.identitycheck_auth_can_not_be_null);
				return;
			}
			new BindTask().execute(code);
		}
	}

	private class BindTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			BindSecPhone.BindSecPhoneReqParams req = new BindSecPhone.BindSecPhoneReqParams();
			req.mUid = ApplicationVariable.INSTANCE.getUapUid();
			req.mSecPhone = mPhone;
			req.mVerifyCode = params[0];
			ServerInterface request = new BindSecPhone();
			ResolvedBusinessResponse resp = request.resolveResponse(request.communicate(CheckPhoneActivity.this, null, req));
			// Only the business-success outcome counts; every other resolved result becomes false
			// and shows the failure toast.
			return resp.getResolvedResult() == ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				ToastUtils.display(CheckPhoneActivity.this, R.string.identitycheck_failed);
				return;
			}
			// The flag is keyed by the OAP uid, while the bind request above identifies the user
			// by the UAP uid.
			Utils.setBindPhoneFlag(CheckPhoneActivity.this, true, ApplicationVariable.INSTANCE.getOapUid());
			Intent startMain = new Intent(CheckPhoneActivity.this, MainFrameActivty.class);
			startMain.putExtra("id", 1);
			startActivity(startMain);
			// RESULT_OK lets a caller that started this screen for a result know the phone is now
			// bound.
			setResult(RESULT_OK);
			finish();
		}
	}
}
