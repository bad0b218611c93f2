/*
 * Collects a new account name and password, checks them on the device, registers them with the
 * server and, on success, logs in as the new user and opens the next screen. The header's right
 * button leads to rightBtnHandle, which validates the fields and starts a RegisterTask. That
 * task's background step returns a UserInfo, a message String, the Integer 419 or null, and
 * onPostExecute picks the screen's reaction by that type. The "account" and "id" extras from the
 * starting intent go into the register request and on to the existing-account screen. A successful
 * registration, or RESULT_OK coming back from that screen, finishes this screen with RESULT_OK.
 */
package com.nd.android.u.cloud.activity.guide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.activity.welcome.WelcomeActivity;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.OapFriendRecommendCom;
import com.nd.android.u.cloud.data.SwitchUserReloadManager;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.CommUtil;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.uapCom;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.jobnumber.ReqRegister;
import com.nd.rj.common.login.jobnumber.ReqUserCheck;
import com.nd.rj.common.serverinterfaces.OriginalHttpResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for touches on the background layout so a tap outside the fields hides the soft
 * keyboard.
 */
public class AccountSettingActivity extends HeaderActivity implements View.OnTouchListener{
	/**
	 * Bundle keys under which onSaveInstanceState stores the three fields and _onCreate reads them
	 * back.
	 */
	private final String NAME = "name";
	private final String PSW = "psw";
	private final String PSW_AGAIN = "psw2";

	/**
	 * Request code for the existing-account screen; onActivityResult matches on it.
	 */
	private final int REQ_EXIST = 100;

	/**
	 * Values of the "code" field inside the JSON reply, checked only after the HTTP status was
	 * already 200.
	 */
	private final int SUCCESS_CODE = 200;	//success
	private final int EXIST_CODE = 419;		//exist

	/**
	 * Inclusive bounds on trimmed text: a 5-character password is rejected, while 6 to 12
	 * characters pass.
	 */
	private final int PSW_LENGTH_MIN = 6;
	private final int PSW_LENGTH_MAX = 12;
	private final int NAME_LENGTH_MIN = 4;
	private final int NAME_LENGTH_MAX = 70;

	private EditText mEtName;
	private EditText mEtPws;
	private EditText mEtPwsAgain;

	/**
	 * Filled from intent extras and left null if the extras are absent; sent as mUsername and
	 * mIdcardno and forwarded to AccountSettingExistActivity.
	 */
	private String mStrAccount;
	private String mStrID;
	private InputMethodManager mImm;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account_setting);
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initComponent();
		initEvent();
		setActivityTitle(R.string.identitycheck_account_setting);

		// Typed text survives recreation; the views already exist here because initComponent ran
		// first.
		if(savedInstanceState != null){
			mEtPws.setText(savedInstanceState.getString(PSW));
			mEtName.setText(savedInstanceState.getString(NAME));
			mEtPwsAgain.setText(savedInstanceState.getString(PSW_AGAIN));
		}

		mStrAccount = getIntent().getStringExtra("account");
		mStrID = getIntent().getStringExtra("id");

		return super._onCreate( savedInstanceState );
	}

	@Override
	public void onStart(){
		super.onStart();
		// Runs on every start, not only on first creation.
		initComponentValue();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		TextView tvAgree = (TextView) findViewById(R.id.tv_account_setting_agree);
		TextView tvExist = (TextView) findViewById(R.id.tv_account_setting_exist);
		mEtName = (EditText) findViewById(R.id.et_account_setting_name);
		mEtPws = (EditText) findViewById(R.id.et_account_setting_psw);
		mEtPwsAgain = (EditText) findViewById(R.id.et_account_setting_psw_again);
		findViewById(R.id.ll_account_setting_bg).setOnTouchListener(this);
		TextView tvTitleTip = (TextView) findViewById(R.id.tv_account_setting_tip);
		tvTitleTip.setText(getResources().getString(R.string.identitycheck_account_tip_hint,XYExtentConfig.MAIN_APP_NAME));

		tvAgree.setText(getResources().getString(R.string.identitycheck_account_agreement,XYExtentConfig.MAIN_APP_NAME));
		CharSequence strAgree = tvAgree.getText();
		SpannableString ssAgree = new SpannableString(strAgree);
		// Underlining the whole text makes it read as a link; the click handling is in
		// dealOnClickAccSetting.
		ssAgree.setSpan(new UnderlineSpan(), 0, strAgree.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgree.setText(ssAgree);

		CharSequence strExist = tvExist.getText();
		SpannableString ssExist = new SpannableString(strExist);
		ssExist.setSpan(new UnderlineSpan(), 0, strExist.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvExist.setText(ssExist);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		((TextView) findViewById(com.nd.album.R.id.header_btn_right)).setText(getResources().getString(R.string.identitycheck_account_done));
		this.findViewById(com.nd.album.R.id.header_btn_right).setVisibility(View.VISIBLE);

		mEtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				findViewById(R.id.tv_account_setting_exist_tip).setVisibility(View.GONE);
				findViewById(R.id.tv_account_setting_exist).setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void rightBtnHandle(){
		super.rightBtnHandle();
		// Checks run in order and the first failure shows a toast and stops, so "ab" fails on
		// length before its characters are examined.
		String strName = mEtName.getText().toString().trim();
		if(TextUtils.isEmpty(strName)){
			NdLoginComFun.ShowToast(AccountSettingActivity.this, R.string.please_input_account);
			return;
		}else if(strName.length() < NAME_LENGTH_MIN || strName.length() > NAME_LENGTH_MAX){	//验证长度
			NdLoginComFun.ShowToast(AccountSettingActivity.this, R.string.identitycheck_account_length_lllegal);
			return;
		}

		//非法字符
		String resultString = checkUsername(strName);
		// checkUsername returns the first bad character or "", e.g. "abC1" gives "C", which
		// String.format puts into the message.
		if(!resultString.equals("")){
			NdLoginComFun.ShowToast(AccountSettingActivity.this, 
					String.format(getResources().getString(R.string.identitycheck_account_lllegal), resultString));
			return;
		}

		String strPsw = mEtPws.getText().toString().trim();
		if(TextUtils.isEmpty(strPsw)){
			NdLoginComFun.ShowToast(AccountSettingActivity.this, R.string.please_input_psw);
			return;
		}else if(strPsw.length() < PSW_LENGTH_MIN || strPsw.length() > PSW_LENGTH_MAX){//密码验证
			NdLoginComFun.ShowToast(AccountSettingActivity.this, R.string.identitycheck_psw_length_lllegal);
			return;
		}
		// The repeated password gets the same empty and length checks before the two values are
		// compared.
		String strPswAgain = mEtPwsAgain.getText().toString().trim();
		if(TextUtils.isEmpty(strPswAgain)){
			NdLoginComFun.ShowToast(AccountSettingActivity.this, R.string.please_input_psw);
			return;
		}else if(strPswAgain.length() < PSW_LENGTH_MIN || strPswAgain.length() > PSW_LENGTH_MAX){
			NdLoginComFun.ShowToast(AccountSettingActivity.this, R.string.identitycheck_psw_length_lllegal);
			return;
		}
		if(!strPsw.equals(strPswAgain)){
			NdLoginComFun.ShowToast(AccountSettingActivity.this, R.string.please_input_psw_not_repeat);
			return;
		}

		// Only after all local checks pass is the network tested, and with no connection the
		// request is never built.
		if(!CommUtil.JudgeNetWorkStatus(this)){	//网络连接情况验证
			new DlgNetworkError(AccountSettingActivity.this).show();
			return;
		}

		//以上验证通过后提交注册信息
		ReqRegister.RegisterRequestParams requestParams = new ReqRegister.RegisterRequestParams();
		requestParams.mAccount = strName;
		requestParams.mPsw = strPsw;
		requestParams.mUsername = mStrAccount;
		requestParams.mIdcardno = mStrID;
		// The same value is stored later in the new UserInfo.
		requestParams.mBlowfish = Utils.getBlowfish(this);
		new RegisterTask().execute(requestParams);
	}

	/**
	 * Returns Object so one result can carry success, a server message or the "exists" code; null
	 * means an unknown failure.
	 */
	private class RegisterTask extends AsyncTask<ReqRegister.RegisterRequestParams, Void, Object>{
		private String mUserName;
		private ProgressDialog mPD;
		private boolean mHasGuide;

		@Override
		protected void onPreExecute(){
			// The name is read here on the UI thread because doInBackground must not touch views.
			mUserName = mEtName.getText().toString().trim();
			mPD = ProgressDialog.show(AccountSettingActivity.this, null, AccountSettingActivity.this.getString(R.string.identitycheck_loading));
		}

		@Override	//返回错误信息、错误码、登录用户信息或null
		protected Object doInBackground(ReqRegister.RegisterRequestParams... params) {
			ServerInterface request = new ReqRegister();
			OriginalHttpResponse result = request.communicate(AccountSettingActivity.this, null, params[0]);
			// Any status other than 200 skips the parsing block and yields null.
			int statusCode = result.getStatusCode();

			try{
				if(statusCode == HttpStatus.SC_OK){	//请求正常
					JSONObject json = new JSONObject(result.getResponseContent());
					// optInt gives 0 when "code" is missing, so such a reply goes to the message
					// branch.
					int code = json.optInt("code");
					if(code == SUCCESS_CODE){	//注册成功，用新账号登录
						long uap_uid = json.getLong("uap_uid");
						long oap_uid = json.getLong("oap_uid");
						String sid = json.getString("uap_sid");
						UserInfo info = new UserInfo();
						info.setUserName(mUserName);
						info.setSessionId(sid);
						info.setUapUid(uap_uid);
						info.setOapUid(oap_uid);
						info.setTicket(json.getString("ticket"));
						info.setOapUnitId(Configuration.DEFAULTUNITID);
						info.setIdentity(ApplicationVariable.IDENTITY.STUDENT.getValue());
						info.setBlowfish(Utils.getBlowfish(AccountSettingActivity.this));

						// A failed nickname lookup returns null and the nickname is then left
						// unset.
						String nickName = getUserNickName(AccountSettingActivity.this, uap_uid, sid);
						if(!TextUtils.isEmpty(nickName)){
							info.setUserNickName(nickName);
						}

						//登录前校验用户
						ReqUserCheck.UserCheckRequestParams requestParams = new ReqUserCheck.UserCheckRequestParams();
						// Before logging in, the new session is checked with the server; a non-200
						// reply returns the server's "msg" text as the error.
						requestParams.mClentInfo = "";
						requestParams.mUapSid = info.getSessionId();
						ServerInterface userCheckRequest = new ReqUserCheck();
						OriginalHttpResponse userCheckResult = userCheckRequest.communicate(
								AccountSettingActivity.this, null, requestParams);
						if(userCheckResult.getStatusCode() != HttpStatus.SC_OK){
							json = new JSONObject(userCheckResult.getResponseContent());
							return json.optString("msg");	//服务器返回的错误信息
						}

						// Order matters: wait on NdExecutors, clear the previous user's data, then
						// log in as the new user.
						NdExecutors.wait4Quit(5000);
						//登陆之前清空用户数据
						Utils.switchUserClearData( AccountSettingActivity.this );
						// If the login step fails or SetUserInfo returns non-zero, execution falls
						// through to return null, shown as an unknown error.
						if(LoginManager.onLoginProcess(info)){
							if(OperUserInfo.getInstance().SetUserInfo(info)==0){
								//获取导员标记并保存
								OapUser oapUser = new OapFriendRecommendCom().getStudentInfo(oap_uid);
								// A null student record leaves mHasGuide false, so onPostExecute
								// goes to WelcomeActivity.
								if(null != oapUser){
									mHasGuide = oapUser.getGuideFlag();
									if (mHasGuide){
										Utils.setGuideFlag( AccountSettingActivity.this, true, oap_uid );
									}
								}
								Utils.startIMSRelative();
								Utils.preloadWhenSuccessfulLogin();
								return info;
							}
						}
					}else{
						// 419 is returned as an Integer so onPostExecute swaps the link for the
						// "exists" tip instead of showing a toast.
						if(code == EXIST_CODE)	//账号已存在
							return code;
						else
							return json.getString("msg");
					}
				}
			}catch(JSONException e){
				// A JSON failure, such as a missing "uap_uid", ends in the null result.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result){
			Activity self = AccountSettingActivity.this;
			// When the screen is finishing, nothing is shown and the progress dialog is not
			// cancelled here.
			if(!self.isFinishing()){	
				mPD.cancel();
				if(result instanceof UserInfo){	//注册并登录成功
					// A new user was logged in, so every module is flagged to reload its data.
					SwitchUserReloadManager.INSTANCE.setAllReloadFlag(); //切换账户，全部模块刷新
					if(mHasGuide){
						//有导员标记则直接进入主界面
						Utils.lunchMainFriendActivity(AccountSettingActivity.this);
					}else{
						goTo(WelcomeActivity.class);
					}
					// The result is set before finish so the calling screen receives RESULT_OK.
					self.setResult(RESULT_OK);
					self.finish();
				}else if(result instanceof String){	//其他错误
					NdLoginComFun.ShowToast(self, (String)result);
				}else if(result instanceof Integer){	//账号已存在
					if (((Integer) result).intValue() == EXIST_CODE) {
						findViewById(R.id.tv_account_setting_exist_tip).setVisibility(View.VISIBLE);
						findViewById(R.id.tv_account_setting_exist).setVisibility(View.GONE);
					}
				}else{	//未知错误
					NdLoginComFun.ShowToast(self, R.string.nd_set_bind_unknow_error);
				}
			}
		}
	}

	/**
	 * Dispatches by view id between the existing-account screen and the user agreement page.
	 */
	public void dealOnClickAccSetting(View view){	//“协议”、“已有账号？”按钮处理
		switch (view.getId()) {
		case R.id.tv_account_setting_exist:
			Intent intent = new Intent(this, AccountSettingExistActivity.class);
			intent.putExtra("account", mStrAccount);
			intent.putExtra("id", mStrID);
			// Started for a result so that a login there can also close this screen through
			// onActivityResult.
			startActivityForResult(intent, REQ_EXIST);
			break;
		case R.id.tv_account_setting_agree:
			Intent webIntent = new Intent(this, WebViewActivity.class);
			webIntent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, XYExtentConfig.MAIN_USER_AGREEMENT_URL);
			startActivity(webIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState ){
		super.onSaveInstanceState(outState);
		// Stores trimmed values, so restored fields lose leading and trailing spaces.
		outState.putString(NAME, mEtName.getText().toString().trim());
		outState.putString(PSW, mEtPws.getText().toString().trim());
		outState.putString(PSW_AGAIN, mEtPwsAgain.getText().toString().trim());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the existing-account screen is passed on; cancelling there leaves
		// this screen open.
		if(requestCode == REQ_EXIST && resultCode == RESULT_OK){
			//返回成功结果并关闭自己
			setResult(RESULT_OK);
			finish();	
		}
	}

	/**
	 * Asks uapCom for the user's profile and reads "nickname" from the returned JSON; a non-zero
	 * return or a parse error gives null.
	 */
	public static String getUserNickName(Context ctx, long uid, String sid){
		String nickname = null;

		StringBuilder receive =new StringBuilder();
		int iret = uapCom.getInstance(ctx).getUserInfo(uid, sid, receive);
		if(iret == 0)
		{
			try
			{
				nickname = new JSONObject(receive.toString()).getString("nickname");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return nickname;
	}

	/**
	 * Accepts only ASCII lowercase letters and digits, so uppercase, "_" or non-ASCII letters are
	 * returned as the first bad character; an all-valid name returns "".
	 */
	private String checkUsername(String content){
		int size = content.length();
		for (int i = 0; i < size; i++){
			char curChar = content.charAt(i);
			//只允许小写字母和数字，返回第一个非法字符
			if(curChar >= 'a' && curChar <= 'z'){

			}else if((curChar >= '0' && curChar <= '9')){

			}else{
				return String.valueOf(curChar);
			}
		}
		return "";
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.ll_account_setting_bg:
			if(mImm.isActive()){
				mImm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}
			break;
		}
		return false;
	}

}
