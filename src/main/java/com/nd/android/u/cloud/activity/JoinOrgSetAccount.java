/*
 * Logs into an existing account and joins the organization units passed by the previous screen.
 * The name, phone, code, ID card and unit list come from the intent or saved state, and the
 * account field is prefilled with the phone. Pressing Enter in the password field or tapping the
 * header button runs submitLogin, which builds OapAddOrgParamsIn and runs DoSubmit; loginAndJoin
 * fills msFirstLogin, and on success the finish screen opens. The register link starts
 * JoinOrgRegAccount for result, and a RESULT_OK from it finishes this screen too.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.bean.OapAddOrgParamsIn;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.login.view.NdOpenUrl;
import com.nd.rj.common.util.ProgressTask;

import java.util.ArrayList;

public class JoinOrgSetAccount extends HeaderActivity implements View.OnClickListener{
	/**
	 * Request code for the register screen; onActivityResult compares against it.
	 */
	public static int REQUEST_FOR_REG = 101;
    private View back;
    private View forget;
	
	private EditText etAccount;
	private EditText etPass;
	private DoSubmit submitTask;
	private String mPostName;
	private String mPostPhone;
	private String mPostCode;
	private String mIdCard;
	private ArrayList<OapUnit> mOaplist;
	private TextView tvOrg; 
	private OapAddOrgParamsIn params;
	// submits the login when Enter is typed in the password field
	private TextWatcher passwordChangeListener = new TextWatcher(){ 
		// Range of text the current edit inserts, recorded in beforeTextChanged and read in
		// afterTextChanged.
		private int changeStart;
		private int changeEnd;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			changeStart = start;
			// Example: typing Enter at position 5 gives start 5 and after 1, so the range is 5 to
			// 6.
			changeEnd = changeStart + after;
		}
		@Override
		public void afterTextChanged(Editable s) {
			CharSequence c = s.subSequence(changeStart, changeEnd);
			String res = c.toString();
			// Only an edit that inserts exactly one newline and nothing else counts. Removing it
			// fires the watcher again with after 0, an empty range that does not match, so
			// submitLogin runs once.
			if(res.equals("\n")){
				s.replace(changeStart, changeEnd, "");
				submitLogin();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_unit_setcount);
		initComponent();
		initData(savedInstanceState);
		initEvent();
	}
	private void initData(Bundle savedInstanceState) {
		if(savedInstanceState == null){
			mPostName = getIntent().getStringExtra("name");
			mPostPhone = getIntent().getStringExtra("phone");
			mOaplist = (ArrayList<OapUnit>)getIntent().getSerializableExtra("unit");
			mPostCode = getIntent().getStringExtra("code");
			mIdCard = getIntent().getStringExtra("idcard");
		}else{
			mOaplist = (ArrayList<OapUnit>) savedInstanceState.getSerializable("unit");
			mPostPhone = savedInstanceState.getString("phone");
			mPostName = savedInstanceState.getString("name");
			mPostCode = savedInstanceState.getString("code");
			mIdCard = savedInstanceState.getString("idcard");
		}
		// Only the first unit's name is shown; unlike the register screen, an empty list leaves
		// the row visible.
		if(mOaplist != null && mOaplist.size() >0){
			tvOrg.setText(mOaplist.get(0).getUnitname());
		}
		etAccount.setText(mPostPhone);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("unit", mOaplist);
		outState.putString("phone", mPostPhone);
		// code and idcard are written only when non-null; a missing key reads back as null.
		if(mPostCode!=null)
			outState.putString("code", mPostCode);
		if(mIdCard !=null)
			outState.putString("idcard", mIdCard);
		outState.putString("name", mPostName);
	}
	@Override
	protected void initComponent() {
		back = findViewById(com.nd.android.u.chat.R.id.ivBack);
		back.setVisibility(View.GONE);
		forget = findViewById(R.id.tvForget);
		etAccount = (EditText)findViewById(R.id.etLogin);
		etPass = (EditText)findViewById(R.id.etLoginPass);
		// Attached here, before initData and initEvent, so the Enter handling is in place before
		// the screen is used.
		etPass.addTextChangedListener(passwordChangeListener);
		tvOrg = (TextView)findViewById(R.id.tvOrg);
	}
	
	@Override
	protected void initEvent() {
		back.setOnClickListener(this);
		findViewById(com.nd.album.R.id.header_btn_right).setOnClickListener(this);
		findViewById(R.id.tvRegister).setOnClickListener(this);
		forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tvRegister:
			// Started for result so that a successful registration can close this screen in
			// onActivityResult.
			Intent i = new Intent(this, JoinOrgRegAccount.class);
			Bundle bundle = new Bundle();
			bundle.putString("name", mPostName);
			bundle.putString("phone", mPostPhone);
			bundle.putString("code", mPostCode);
			bundle.putString("idcard", mIdCard);
			// The units are attached only when the list is non-empty; name, phone, code and
			// idcard always go.
			if(mOaplist != null && mOaplist.size() >0){
				bundle.putSerializable("unit", mOaplist);
			}
			i.putExtras(bundle);
			startActivityForResult(i,REQUEST_FOR_REG);
			break;
		case com.nd.album.R.id.header_btn_right:
			submitLogin();
			break;
		case com.nd.android.u.chat.R.id.ivBack:
			finish();
			break;
		case R.id.tvForget:	
			doForgetPassword();
			break;
		}
	}
	private void doForgetPassword() {
		Intent intentToOpenUrl = new Intent(this,NdOpenUrl.class);
		Bundle extra = new Bundle();
		String strAccount = etAccount.getText().toString();
		// CommUtil.isTelephone chooses the phone reset page; any other text gets the email page.
		// Either way the raw account text is appended to the end of the URL.
		if(CommUtil.isTelephone(strAccount)){
			StringBuffer sbUrl = new StringBuffer();
			sbUrl.append("https://login.example/uaplogin/forget/phone?appid=YOUR_APP_ID&style=teens&returnurl=http://login.example/uaplogin/ucenter");
			sbUrl.append(strAccount);
			extra.putString("WEB", sbUrl.toString());
		}else{
			StringBuffer sbUrl = new StringBuffer();
			sbUrl.append("https://login.example/uaplogin/forget/email?appid=YOUR_APP_ID&style=teens&returnurl=http://login.example/uaplogin/ucenter");
			sbUrl.append(strAccount);
			extra.putString("WEB", sbUrl.toString());
			// Only the email branch sets a TITLE extra.
			extra.putString("TITLE", getString(R.string.forget_pass_title));
		}
		intentToOpenUrl.putExtras(extra);
		startActivity(intentToOpenUrl);
	}
	private void submitLogin() {
		String account = etAccount.getText().toString().trim();
		// Both fields are trimmed, so input of only spaces counts as empty.
		if(account.length() == 0){
			ToastUtils.display(JoinOrgSetAccount.this, R.string.please_enter_count);
			return;
		}
		String password = etPass.getText().toString().trim();
		if(password.length() == 0){
			ToastUtils.display(JoinOrgSetAccount.this, R.string.sorry_enter_psw);
			return;
		}
		boolean isIDCard = false;
		if(mIdCard != null && mIdCard.length() != 0){
			isIDCard = true;
		}
		// With a non-empty ID card the card itself is sent in place of a code; otherwise mPostCode
		// is sent.
		if(isIDCard){
			setOrgParams(account, password, isIDCard, mIdCard, false);
		}else{
			setOrgParams(account, password, isIDCard, mPostCode, false);
		}
		submitTask = new DoSubmit(JoinOrgSetAccount.this, com.nd.album.R.string.wait,params);
		submitTask.execute();
	}
	

	private void setOrgParams(String account, String password,
			boolean isIDCard, String code, boolean regjoin) {
		params = new OapAddOrgParamsIn();
		params.setAccount(account);
		params.setPassword(password);
		// submitLogin always passes regjoin as false, so this yields either the ID card alone or
		// verifyCode set to the code passed in; no join code is set.
		if (isIDCard) {
			params.setIdcard(code);
		} else {
			if (regjoin) {
				params.setVerifyCode(mPostCode);
				params.setVerifyCodeforjoin(code.equals("") ? null : code);
			} else {
				params.setVerifyCode(code);
			}
		}
		// Mobile is the phone from the previous screen, while account is the typed login name.
		params.setMobile(mPostPhone);
		params.setName(mPostName);
		params.unitlist = mOaplist;
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a task still in RUNNING is cancelled, with interruption.
		if(submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING){
			submitTask.cancel(true);
			submitTask = null;
		}
	}
	
	private class DoSubmit extends ProgressTask{
		private OapAddOrgParamsIn mParams;
		/**
		 * Handed to loginAndJoin and forwarded as text to the finish screen; it stays empty unless
		 * that call writes into it.
		 */
		private StringBuilder msFirstLogin;
		
		public DoSubmit(Context context, int resId, OapAddOrgParamsIn params) {
			super(context, resId);
			mParams = params;
			msFirstLogin = new StringBuilder();
		}
		@Override
		protected Integer doInBackground(Void... arg0) {
			// Only a ComException marks failure, giving -1 with its message appended to mErrorMsg;
			// otherwise this returns 0.
			int iRet = 0;
			try {
				new OapAddOrgCom().loginAndJoin(mContext, mParams,msFirstLogin);
			} catch (ComException e) {
				e.printStackTrace();
				mErrorMsg.append(e.getErrorMsg());
				iRet = -1;
			}
			return iRet;
		}

		@Override
		protected void doSuccess() {
			Intent intent = new Intent(mContext, JoinOrgActivity_finish.class);
			// Every value comes from mParams, so the finish screen gets the account the user
			// typed, not the phone from the previous screen.
			intent.putExtra("name", mParams.getName());
			intent.putExtra("unit", mParams.unitlist);
			intent.putExtra("psw", mParams.getPassword());
			intent.putExtra("account", mParams.getAccount());
			intent.putExtra("msFirstLogin", msFirstLogin.toString());
			startActivity(intent);
			finish();
		}
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The register screen sets RESULT_OK after a successful registration, so this login screen
    	// is closed too.
    	if(requestCode == REQUEST_FOR_REG && resultCode == RESULT_OK){
    		finish();
    	}
    }
}
