/*
 * Lets a user who already has an account bind it to the identity given in the launching intent's
 * "account" and "id" extras, by entering that account's name and password, plus a captcha when the
 * captcha widget is shown. The header's right button checks the input and, if the network is up,
 * runs BindTask. BindTask logs in with the typed credentials, sends the bind request under the new
 * session, runs a user check, then clears the previous user's data and runs the login process. The
 * captcha image comes in through a static checkcode listener set in _onCreate. BindTask hands back
 * a message to toast or, on success, the bind response, after which the activity returns RESULT_OK
 * and finishes.
 */
package com.nd.android.u.cloud.activity.guide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.LoginForgetPasswordActivity;
import com.nd.android.u.cloud.activity.welcome.WelcomeActivity;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.OapFriendRecommendCom;
import com.nd.android.u.cloud.data.SwitchUserReloadManager;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.CommUtil;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLogin91Assistant;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.jobnumber.CaptchaWidget;
import com.nd.rj.common.login.jobnumber.ReqBind;
import com.nd.rj.common.login.jobnumber.ReqUserCheck;
import com.nd.rj.common.serverinterfaces.OriginalHttpResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @category 用户绑定说明页面
 */
public class AccountSettingExistActivity extends HeaderActivity implements
		View.OnTouchListener {

	/**
	 * Bundle key for the trimmed account name, written in onSaveInstanceState and read back in
	 * _onCreate.
	 */
	private final String NAME = "name";

	private final String PSW = "psw";

	private EditText mEtName;

	private EditText mEtPws;
	
	private InputMethodManager mImm;

	private LoginPro mLoginPro;

	private NdLogin91Assistant mLogin91Assitant;

	protected CaptchaWidget mCaptcha;

	/**
	 * Value that both the HTTP status and the JSON "code" field must equal for a response to count
	 * as a success.
	 */
	private final int SUCCESS_CODE = 200;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account_setting_exist);
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// initComponent must run first: it finds the edit texts and mCaptcha, which the restore
		// below and the captcha listener use.
		initComponent();
		initEvent();
		setActivityTitle(R.string.identitycheck_account_setting);
		// Restores both fields after recreation; without the null check a fresh launch would fail
		// on the missing bundle.
		if (savedInstanceState != null) {
			mEtPws.setText(savedInstanceState.getString(PSW));
			mEtName.setText(savedInstanceState.getString(NAME));
		}
		mLoginPro = LoginPro.getInstance(this);
		mLogin91Assitant = new NdLogin91Assistant(this);
		// Registered on NdMiscCallbackListener itself rather than on this instance; each captcha
		// image fetched is shown in mCaptcha.
		NdMiscCallbackListener
				.setOnGetCheckcodeListener(new NdMiscCallbackListener.IGetCheckcodeListener() {

					@Override
					public void onGetCheckcodeFinish(Drawable checkcode) {
						mCaptcha.showCaptcha(checkcode);
					}
				});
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
		mEtName = (EditText) findViewById(R.id.et_account_setting_name);
		mEtPws = (EditText) findViewById(R.id.et_account_setting_psw);
		TextView tvNorAccount = ((TextView) findViewById(R.id.tv_account_setting_nor));
		TextView tvForget = ((TextView) findViewById(R.id.tv_account_setting_forget));
		CharSequence strNorAccount = tvNorAccount.getText();
		// Underlines the whole text of the two link-style labels. The span runs from 0 to the text
		// length, so empty text gets an empty span.
		SpannableString ssNorAccount = new SpannableString(strNorAccount);
		ssNorAccount.setSpan(new UnderlineSpan(), 0, strNorAccount.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvNorAccount.setText(ssNorAccount);

		CharSequence strForget = tvForget.getText();
		SpannableString ssForget = new SpannableString(strForget);
		ssForget.setSpan(new UnderlineSpan(), 0, strForget.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvForget.setText(ssForget);
		// 以下是验证码的UI界面
		mCaptcha = (CaptchaWidget) findViewById(R.id.captcha_container);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		((TextView) findViewById(com.nd.album.R.id.header_btn_right)).setText(getResources()
				.getString(R.string.identitycheck_account_done));
		findViewById(com.nd.album.R.id.header_btn_right).setVisibility(View.VISIBLE);
		// Touching the background hides the soft keyboard (see onTouch).
		findViewById(R.id.ll_account_setting_bg).setOnTouchListener(this);
	}

	@Override
	protected void rightBtnHandle() {
		super.rightBtnHandle();
		// Checks run in this order: name, then password, then captcha. The captcha is required
		// only while the widget is shown. The first failure shows a toast and sends no request, so
		// a name of "   " trims to empty and stops here.
		String strName = mEtName.getText().toString().trim();
		if (TextUtils.isEmpty(strName)) {
			NdLoginComFun.ShowToast(this, R.string.please_input_account);
			return;
		}

		String strPsw = mEtPws.getText().toString().trim();
		if (TextUtils.isEmpty(strPsw)) {
			NdLoginComFun.ShowToast(this, R.string.please_input_psw);
			return;
		}
		
		String captcha = mCaptcha.getCaptchaText();
		if (mCaptcha.isShow() && TextUtils.isEmpty(captcha)) {
			NdLoginComFun.ShowToast(this, com.nd.teamfile.R.string.nd_hint_checkcode);
			return;
		}
		
		if (CommUtil.JudgeNetWorkStatus(this)) {
			// The login uses the typed credentials, while the bind target comes from the intent
			// extras, not from the typed fields.
			LoginActivity.LoginParams param = new LoginActivity.LoginParams();
			param.mAccount = strName;
			param.mPassword = strPsw;
			param.mCaptcha = captcha;
			
			ReqBind.BindRequestParams requestParams = new ReqBind.BindRequestParams();
			requestParams.mUsername = getIntent().getStringExtra("account");
			requestParams.mIdcardno = getIntent().getStringExtra("id");
			BindTask task = new BindTask(param);
			task.execute(requestParams);
		} else {
			DlgNetworkError dlg = new DlgNetworkError(this);
			dlg.show();
		}
	}

	/**
	 * Dispatches by view id. The "nor" link closes this page without binding, the forget link
	 * opens password recovery, and any other id is ignored.
	 */
	public void dealOnClickAccSetting(View view) {
		switch (view.getId()) {
		case R.id.tv_account_setting_nor:
			finish();
			break;
		case R.id.tv_account_setting_forget:
			onClickForgetPassword();
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(NAME, mEtName.getText().toString().trim());
		// The password is saved trimmed, like the name, so surrounding spaces are lost across
		// recreation.
		outState.putString(PSW, mEtPws.getText().toString().trim());
	}

	private void onClickForgetPassword() {
		String strAccount = mEtName.getText().toString().trim();
		// Recovery needs an account name; an empty one shows the same toast as rightBtnHandle.
		if (TextUtils.isEmpty(strAccount)) {
			NdLoginComFun.ShowToast(this, R.string.please_input_account);
			return;
		}

		StringBuffer sbUrl = new StringBuffer();
		// An all-digit account is treated as a phone number, so "12345" gets the phone recovery
		// page and "a@b" the email one. The account is then appended after "username=".
		if (CommUtil.isNumeric(strAccount)) {
			sbUrl.append("https://reguap.example/uaplogin/forget/phone?appid=APP_ID&returnurl=http://oa.example/sso?url=http://desk.oa.example/&username=");
		} else {
			sbUrl.append("https://reguap.example/uaplogin/forget/email?appid=APP_ID&returnurl=http://oa.example/sso?url=http://desk.oa.example/&username=");
		}
		sbUrl.append(strAccount);

		Intent intentToOpenUrl = new Intent(
				AccountSettingExistActivity.this, LoginForgetPasswordActivity.class);
		intentToOpenUrl.putExtra("url", sbUrl.toString());
		startActivity(intentToOpenUrl);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.ll_account_setting_bg:
			if (mImm.isActive()) {
				mImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * The result is an Object because it can be a message String, an Integer string resource from
	 * the login, the bind response on success, or a leftover login result. onPostExecute checks
	 * the runtime type to decide what to do.
	 */
	private class BindTask extends AsyncTask<ReqBind.BindRequestParams, Void, Object> {

		private ProgressDialog mPD;

		private LoginActivity.LoginParams mParam;

		/**
		 * Set in doInBackground and read in onPostExecute; it selects the screen opened after
		 * success.
		 */
		private boolean mHasGuide;

		public BindTask(LoginActivity.LoginParams param) {
			mParam = param;
		}

		@Override
		protected void onPreExecute() {
			mPD = ProgressDialog.show(AccountSettingExistActivity.this, null,
					getString(R.string.identitycheck_loading));
		}

		@Override
		protected Object doInBackground(ReqBind.BindRequestParams... params) {
			// Logs in first. Any result that is not a UserInfo (an error String or resource id,
			// for example) goes straight to onPostExecute.
			Object result = LoginActivity._99AccountNormalLogin(mLogin91Assitant,
					mLoginPro, Configuration.LOGIN_TYPE, mParam);// 执行登录操作
			if (result instanceof UserInfo) {
				UserInfo user = (UserInfo) result;

				ServerInterface req = new ReqBind();
				// Stores the new session id on the shared OapHttpRequest instance before the bind
				// request is sent.
				OapHttpRequest
						.getInstance_2(AccountSettingExistActivity.this).setSid(
								user.getSessionId());
				OriginalHttpResponse response = req.communicate(AccountSettingExistActivity.this,
						null, params[0]);

				// On success the user record gets the default unit, the oap uid parsed from the
				// bind response, and the student identity. It is stored through OperUserInfo
				// before the user check runs.
				if (isBindSuccess(response)) {
					long oapId = getOapUid(response);
					user.setOapUnitId(Configuration.DEFAULTUNITID);
					user.setOapUid(oapId);
					user.setIdentity(ApplicationVariable.IDENTITY.STUDENT.getValue());
					
					OperUserInfo.getInstance().SetUserInfo(user);

					ReqUserCheck.UserCheckRequestParams requestParams = new ReqUserCheck.UserCheckRequestParams();
					requestParams.mClentInfo = "";
					requestParams.mUapSid = user.getSessionId();

					// check用户合格性
					ReqUserCheck userCheckRequest = new ReqUserCheck();
					OriginalHttpResponse userCheckResult = userCheckRequest
							.communicate(AccountSettingExistActivity.this,
									null, requestParams);
					// A non-200 check returns the body's "msg" (an empty string if the key is
					// absent), or null if the body is not JSON. A null result reaches the
					// unknown-error toast.
					if (userCheckResult.getStatusCode() != SUCCESS_CODE) {// 必须要调此接口成功
						try {
							JSONObject josnRet = new JSONObject(userCheckResult
									.getResponseContent());
							return josnRet.optString("msg");
						} catch (JSONException e) {
						}
						return null;
					}

					// Waits on NdExecutors with a 5 * 1000 argument before the previous user's
					// data is cleared and the new login process starts.
					NdExecutors.wait4Quit(5 * 1000);

					Utils.switchUserClearData(AccountSettingExistActivity.this);

					// If the login process fails, control falls through to the error-message
					// extraction below even though the bind itself succeeded.
					boolean isSuccess = LoginManager.onLoginProcess(user);
					if (isSuccess) {
						Utils.startIMSRelative();
						Utils.preloadWhenSuccessfulLogin();
						OapFriendRecommendCom com = new OapFriendRecommendCom();
						// The student's guide flag decides the next screen. A true flag is also
						// stored locally for this oap uid.
						OapUser oapUser = com.getStudentInfo(oapId);
						if (oapUser != null) {
							mHasGuide = oapUser.getGuideFlag();
							if (mHasGuide) {
								Utils.setGuideFlag(AccountSettingExistActivity.this, true, oapId);
							}
						}
						// Returns the bind response, which onPostExecute checks again with
						// isBindSuccess.
						return response;
					}
				}
				// Failure path: the server's "msg" is shown if present. Otherwise the method
				// returns the UserInfo, which falls to the unknown-error toast.
				if (null != response) {
					String content = response.getResponseContent();
					String msg = getBindErrorMsg(content);
					if (!TextUtils.isEmpty(msg)) {
						return msg;
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Returns early while the activity is finishing; the dialog is not cancelled on this
			// path.
			if (AccountSettingExistActivity.this.isFinishing()) {
				return;
			}
			mPD.cancel();

			if (result instanceof String) {
				NdLoginComFun.ShowToast(AccountSettingExistActivity.this, (String) result);
			} else if (result instanceof Integer) {
				NdLoginComFun.ShowToast(AccountSettingExistActivity.this, (Integer) result);
			} else if (result instanceof OriginalHttpResponse
					&& isBindSuccess((OriginalHttpResponse) result)) {
				// Flags every reload for the new user. Users with the guide flag go to the main
				// friend page; everyone else goes to the welcome screen.
				SwitchUserReloadManager.INSTANCE.setAllReloadFlag();
				if(mHasGuide){
					Utils.lunchMainFriendActivity(AccountSettingExistActivity.this);
				} else {
					goTo(WelcomeActivity.class);
				}
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				NdLoginComFun.ShowToast(AccountSettingExistActivity.this, R.string.nd_set_bind_unknow_error);
			}
		}

		private boolean isBindSuccess(OriginalHttpResponse response) {
			long oapId = getOapUid(response);
			// Success means getOapUid found an id, that is, it did not return the -1 marker.
			return oapId != -1;
		}

		private long getOapUid(OriginalHttpResponse response) {
			// Returns "oap_uid" only when both the HTTP status and the JSON "code" are 200. A
			// status of 200 with body {"code":403}, a body that is not JSON, or a missing
			// "oap_uid" all give -1.
			if (response != null && response.getStatusCode() == SUCCESS_CODE) {
				JSONObject json;
				try {
					json = new JSONObject(response.getResponseContent());
					int code = json.optInt("code");
					if (code == SUCCESS_CODE) {
						return json.getLong("oap_uid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return -1;
		}

		private String getBindErrorMsg(String response) {
			// Returns "msg" from the body, or "" when the body is not JSON or has no "msg".
			String msg = "";
			try {
				JSONObject jason = new JSONObject(response);
				msg = jason.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return msg;
		}
	}
}
