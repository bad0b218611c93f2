/*
 * Collects a name, ID, phone number and optional specialty for a manual review request, and
 * prefills the name and ID from the "account" and "id" extras. Pressing the right header button
 * validates the fields and runs AppealTask, which sends a ReqAppeal on a background thread. If
 * both the HTTP status and the JSON "code" are 200, it opens ManualResultActivity with type 1,
 * sets RESULT_OK and finishes. Any other result shows the server's "msg", or a generic error when
 * there is no message. Touching the background or pressing the left button hides the soft
 * keyboard.
 */
package com.nd.android.u.cloud.activity.guide;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.CommUtil;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.jobnumber.ReqAppeal;
import com.nd.rj.common.serverinterfaces.OriginalHttpResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：学号登录 核查人工审核、信息异常页面
 * <p/>
 */
public class ManualReviewActivity extends HeaderActivity implements View.OnTouchListener{
	
	/**
	 * This is the application-level "code" field in the JSON body. It is checked together with the
	 * HTTP status, not instead of it.
	 */
	private final int SUCCESS_CODE = 200;
	private EditText mEtAccount;
	private EditText mEtId;
	private EditText mEtPhone;
	private EditText mEtSpecial;
    private TextView mTv_manual_review_school;
    private InputMethodManager mImm;

	@Override
    protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_manual_review);
        // Must be set before any touch or left-button press, because onTouch and leftBtnHandle
        // both use it without a null check.
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initComponent();
		initEvent();
		setActivityTitle(R.string.identitycheck_check_manual_title);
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
		// The whole background hides the keyboard when touched; see onTouch.
		findViewById(R.id.ll_manual_review_bg).setOnTouchListener(this);
        mTv_manual_review_school = (TextView) findViewById(R.id.tv_manual_review_school);
        mTv_manual_review_school.setText(XYExtentConfig.MAIN_IDENTITYCHECK_UNIT);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		((TextView) findViewById(com.nd.album.R.id.header_btn_right)).setText(getResources().getString(R.string.identitycheck_submit));
		findViewById(com.nd.album.R.id.header_btn_right).setVisibility(View.VISIBLE);
		
		mEtAccount = (EditText) findViewById(R.id.et_manual_review_name);
		mEtId = (EditText) findViewById(R.id.et_manual_review_id);
		mEtPhone = (EditText) findViewById(R.id.et_manual_review_phone);
		mEtSpecial = (EditText) findViewById(R.id.et_manual_review_specialty);
		// These extras are put by VerificationActivity.goTo with its trimmed name and ID. A
		// missing extra leaves the field empty.
		mEtAccount.setText(getIntent().getStringExtra("account"));
		mEtId.setText(getIntent().getStringExtra("id"));
		
		// Focus starts on the phone field because name and ID normally arrive already filled in.
		mEtPhone.requestFocus();
	}
	
    @Override
    protected void leftBtnHandle() {
        // The keyboard is hidden before the base class handles the back action, so it does not
        // stay on screen over the previous activity.
        if (mImm.isActive()) {
        	mImm.hideSoftInputFromWindow(mEtAccount.getWindowToken(), 0);
        }
        super.leftBtnHandle();
    }
	
	@Override
	protected void rightBtnHandle() {
		super.rightBtnHandle();
		
		// The checks run in order: name, ID, empty phone, then phone format. The first one that
		// fails shows its toast and returns. Specialty is never checked and may be sent empty.
		String name = mEtAccount.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			NdLoginComFun.ShowToast(this, R.string.please_input_name);
			return;
		}
		String id = mEtId.getText().toString().trim();
		if (TextUtils.isEmpty(id)) {
			NdLoginComFun.ShowToast(this, R.string.identitycheck_id_hint_please);
			return;
		}
		String phone = mEtPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			NdLoginComFun.ShowToast(this, R.string.identitycheck_phone_hint_please);
			return;
		} else if (!CommUtil.isMobile(phone)) {
			NdLoginComFun.ShowToast(this, R.string.joinorg_err_phone);
			return;
		}
		
		// When there is no network, no task is started and only the offline toast is shown.
		if(CommUtil.JudgeNetWorkStatus(this)){
			ReqAppeal.AppealRequestParams params = new ReqAppeal.AppealRequestParams();
			params.mIdcardno = id;
			params.mUsername = name;
			params.mType = 1;
			params.mPhone = phone;
			params.mSpecialty = mEtSpecial.getText().toString().trim();
			new AppealTask().execute(params);
		}else{
			NdLoginComFun.ShowToast(this, R.string.login_offline_tip);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()) {
			case R.id.ll_manual_review_bg:
				// 隐藏键盘
		        if (mImm.isActive()) {
		        	mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        }
				break;
		}
		// Returning false leaves the touch unconsumed, so the view's normal touch handling still
		// runs.
		return false;
	}
	
	private class AppealTask extends AsyncTask<ReqAppeal.AppealRequestParams, Void, OriginalHttpResponse> {

		private ProgressDialog mPD;
		
		@Override
		protected void onPreExecute() {
			// The dialog is shown on the UI thread before the request starts. onPostExecute
			// dismisses it only if the activity is not finishing.
			mPD = ProgressDialog.show(ManualReviewActivity.this, null, getString(R.string.nd_appeal_logining));
		}
		
		@Override
		protected OriginalHttpResponse doInBackground(ReqAppeal.AppealRequestParams... args) {
			ServerInterface request = new ReqAppeal();
			// Only the first params object is sent. A null return is handled in onPostExecute as
			// an unknown error.
			return request.communicate(ManualReviewActivity.this, null, args[0]);
		}

		@Override
		protected void onPostExecute(OriginalHttpResponse ret) {
			// Once the activity is finishing, nothing is shown or started.
			if(!isFinishing()){
				mPD.cancel();
                String msg = null;
				if (ret != null) {
					int statusCode = ret.getStatusCode();
					try {
						// A body that is not JSON throws JSONException. msg then stays null and
						// the generic error toast is shown.
						JSONObject resultObj = new JSONObject(ret.getResponseContent());
						int code = resultObj.optInt("code");
						// Both values must be 200. For example, HTTP 200 with code 417 takes the
						// else branch and shows the server's "msg".
						if (statusCode == HttpStatus.SC_OK && code == SUCCESS_CODE) {
							Intent intent = new Intent(ManualReviewActivity.this, ManualResultActivity.class);
							intent.putExtra(ManualResultActivity.INIT_TYPE, 1);
							startActivity(intent);
							// The result is set before finish() so the caller receives RESULT_OK.
							setResult(RESULT_OK);
							finish();
							return;
						} else {
                            msg = resultObj.optString("msg");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// A null or empty message from the server falls back to the generic appeal error
				// text.
				if (TextUtils.isEmpty(msg)){
					NdLoginComFun.ShowToast(ManualReviewActivity.this, R.string.nd_appeal_unknow_error);
				}
                else {
                    NdLoginComFun.ShowToast(ManualReviewActivity.this, msg);
                }
			}
		}
	}
}
