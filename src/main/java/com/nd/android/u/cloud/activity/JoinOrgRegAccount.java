/*
 * Registers a new account from the user's phone or email and password, and joins the organization
 * units handed over by the previous screen. initData takes the name, phone, code, ID card and unit
 * list from the launching intent or from saved state, and onSaveInstanceState writes them back
 * under the same keys. Text watchers check each field as it is typed. The code button starts a
 * background SMS request and a once-a-second countdown that the main-thread handler draws.
 * Submitting validates the fields, builds OapAddOrgParamsIn in setOrgParams and runs DoSubmit,
 * which opens JoinOrgActivity_finish when it succeeds.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.bean.OapAddOrgParamsIn;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.com.UapCom;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.ProgressTask;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JoinOrgRegAccount  extends HeaderActivity implements View.OnClickListener{
	/**
	 * Serves two roles: the countdown's starting value in seconds, and the message code the
	 * countdown task posts to mHandler.
	 */
	public static final int TOTAL_TIME = 61;
	private TextView getCode;
	
	private TextView tvErr;
	private View back;
	
	private DoSubmit submitTask;
	private EditText etPhoneEmail;
	private EditText etCode;
	private EditText etRegistPass;
	private EditText etRePass;
	
	private String mPostName;
	private String mPostPhone;
	private String mPostCode;
	private String mIdCard;
	/**
	 * Seconds left on the code button; the pool thread decrements it on each tick and the main
	 * thread reads it in handleMessage.
	 */
	private int mTime;
	private ScheduledFuture mScheduledFuture;
	/**
	 * Static, so every instance of this activity shares one pool of three threads; each
	 * code-button click schedules one repeating tick on it.
	 */
	private static ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(3);
	/**
	 * Created as a field during construction on the main thread, so handleMessage, and with it
	 * updateCodeButton, runs on the UI thread even though the ticks come from the pool.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOTAL_TIME:
				updateCodeButton(mTime);
				break;

			default:
				break;
			} 
		}
	};
	
	private TextView tvOrg;
	private ArrayList<OapUnit> mOaplist;
	private OapAddOrgParamsIn params;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_unit_regcount);
		initComponent();
		initData(savedInstanceState);
		initEvent();
	}
	private void initData(Bundle savedInstanceState) {
		// With no saved state, everything comes from the intent extras; after recreation it comes
		// from the keys onSaveInstanceState wrote, plus the code the user had typed.
		if(savedInstanceState == null){
			mPostName = getIntent().getStringExtra("name");
			mPostPhone = getIntent().getStringExtra("phone");
			etPhoneEmail.setText(mPostPhone);
			mOaplist = (ArrayList<OapUnit>)getIntent().getSerializableExtra("unit");
			mPostCode = getIntent().getStringExtra("code");
			mIdCard = getIntent().getStringExtra("idcard");
		}else{
			mOaplist = (ArrayList<OapUnit>) savedInstanceState.getSerializable("unit");
			mPostPhone = savedInstanceState.getString("phone");
			mPostName = savedInstanceState.getString("name");
			mPostCode = savedInstanceState.getString("code");
			mIdCard = savedInstanceState.getString("idcard");
			
			etPhoneEmail.setText(mPostPhone);
			etCode.setText(savedInstanceState.getString("verifyCode"));
		}
		// Only the first unit's name is displayed; a null or empty list hides the whole
		// organization row.
		if(mOaplist != null && mOaplist.size() >0){
			tvOrg.setText(mOaplist.get(0).getUnitname());
		}else{
			findViewById(R.id.llOrgInfo).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// code and idcard are written only when non-null; a missing key reads back as null, so a
		// null value survives recreation.
		outState.putSerializable("unit", mOaplist);
		outState.putString("verifyCode", etCode.getText().toString().trim());
		outState.putString("phone", mPostPhone);
		if(mPostCode!=null)
			outState.putString("code", mPostCode);
		if(mIdCard !=null)
			outState.putString("idcard", mIdCard);
		outState.putString("name", mPostName);
	}
	@Override
	protected void initComponent() {
		back = findViewById(com.nd.android.u.chat.R.id.ivBack);
		back.setVisibility(View.VISIBLE);
		getCode = (TextView)findViewById(R.id.getCheckCode);
		etPhoneEmail = (EditText)findViewById(R.id.etPhoneNum);
		etCode = (EditText)findViewById(R.id.etPhoneCode);
		etRegistPass = (EditText)findViewById(R.id.etSetPass);
		etRePass = (EditText)findViewById(R.id.etRePass);
		tvErr = (TextView)findViewById(R.id.tvErr);
		tvOrg = (TextView)findViewById(R.id.tvOrg);
	}
	
	@Override
	protected void initEvent() {
		back.setOnClickListener(this);
		findViewById(com.nd.album.R.id.header_btn_right).setOnClickListener(this);
		getCode.setOnClickListener(this);
		findViewById(R.id.tvToLogin).setOnClickListener(this);
		// All three watchers write to the same tvErr, so the message shown comes from whichever
		// field was edited last.
		etPhoneEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, 
				int before, int count) {
				String content = etPhoneEmail.getText().toString().trim();
				// Any edit to the account field makes the code button and code field visible, and
				// submitRegist then requires a code.
				getCode.setVisibility(View.VISIBLE);
				etCode.setVisibility(View.VISIBLE);
				if(content.length() == 0){
					tvErr.setVisibility(View.INVISIBLE);
				}else if(Utils.CheckIsMobileNum(content) || Utils.CheckIsEmail(content)){
					tvErr.setVisibility(View.INVISIBLE);
				}else{
					tvErr.setText(R.string.sorry_for_error_num_email_type);
					tvErr.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, 
				int count, int after) {
				
			}
			
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etRegistPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, 
					int before, int count) {
				String content = etRegistPass.getText().toString().trim();
				if(Utils.CkeckPass(content)){
					tvErr.setVisibility(View.INVISIBLE);
				}else if(content.length()!=0){
					tvErr.setText(R.string.sorry_psw_type_error);
					tvErr.setVisibility(View.VISIBLE);
				}else{
					tvErr.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, 
					int count, int after) {
			}
			
		
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etRePass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, 
					int before, int count) {
				String content = etRePass.getText().toString().trim();
				String last = etRegistPass.getText().toString().trim();
				// An empty confirmation hides the error; otherwise it must match the trimmed
				// password field exactly.
				if(content.length() ==0 || content.equals(last)){
					tvErr.setVisibility(View.INVISIBLE);
				}else{
					tvErr.setText(R.string.psw_not_same);
					tvErr.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, 
					int count, int after) {
			}
			
		
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * Draws the countdown; a negative time ends it. Trace: after a click mTime goes 61, then the
	 * first tick (delay 0) makes it 60, and the tick about 60 seconds later makes it 0, both still
	 * disabled; the next tick makes it -1, which cancels the repeating task and re-enables the
	 * green button.
	 */
	private void updateCodeButton(int time) {
		if (time >= 0) {
			getCode.setEnabled(false);
			getCode.setBackgroundResource(R.drawable.item_input_imagebutton_wait);
			getCode.setText(time + getResources().getString(R.string.please_wait));
		} else {
			if (mScheduledFuture != null) {
				mScheduledFuture.cancel(true);
			}
			getCode.setEnabled(true);
			getCode.setBackgroundResource(com.nd.album.R.drawable.green_btn);
			getCode.setText(R.string.joinorg_get_code);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.getCheckCode:
			// Disabled at once so a second tap cannot start a second request and countdown before
			// the first tick arrives.
			getCode.setEnabled(false);
			getCode.setText(getResources().getString(R.string.sixty_second_wait));
			new Thread(new Runnable() {
				public void run() {
					// The code is requested for mPostPhone from the intent, not for the text in
					// etPhoneEmail. This call runs off the UI thread, so failures go through
					// doGetCodeErr.
					boolean bRet = new UapCom().postNdsoapSendCode(mPostPhone);
					if (!bRet) {
						doGetCodeErr("请求验证短信失败", mPostPhone, null);
					}
				}
			}).start();
			// Reset to 61 before scheduling, so the first tick at delay 0 shows 60.
			mTime = TOTAL_TIME;
			getCode.setText(mTime + getResources().getString(R.string.please_wait));
			// count down once per second; the handler refreshes the button
			mScheduledFuture = mScheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					mTime--;
					mHandler.sendEmptyMessage(TOTAL_TIME);

				}
			}, 0, 1, TimeUnit.SECONDS);
			tvErr.setVisibility(View.INVISIBLE);
			break;
		case com.nd.album.R.id.header_btn_right:
			submitRegist();
			break;
		case R.id.tvToLogin:
			// Passes name, phone, code and unit list to the login screen, then finishes so Back
			// does not return here.
			Bundle bundle = new Bundle();
			bundle.putString("name", mPostName);
			bundle.putString("phone", mPostPhone);
			bundle.putString("code", mPostCode);
			bundle.putSerializable("unit", mOaplist);
			Intent i = new Intent(this, JoinOrgSetAccount.class);
			i.putExtras(bundle);
			startActivity(i);
			finish();
			break;
		case com.nd.android.u.chat.R.id.ivBack:
			finish();
			break;
		}
	}

	private void doGetCodeErr(final String err, final String phone, final String email) {
		// Called from the SMS worker thread, so the toast is posted to the UI thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				ToastUtils.display(JoinOrgRegAccount.this, err);
			}
		});
	}
	
	private void submitRegist(){
		// Checks run in order, and the first failure shows a toast and returns: empty account,
		// missing code while the code field is visible, empty or malformed password, then an empty
		// or mismatched confirmation.
		String account = etPhoneEmail.getText().toString().trim();
		if(TextUtils.isEmpty(account)){
			ToastUtils.display(JoinOrgRegAccount.this, R.string.pleanse_enter_right_num_or_email);
			return;
		}
		// Stays the empty string when the code field is hidden; setOrgParams turns "" into null.
		String verifycode = "";
		if(etCode.getVisibility()==View.VISIBLE){
			verifycode = etCode.getText().toString().trim();
			if(verifycode.length() == 0){
				ToastUtils.display(JoinOrgRegAccount.this, R.string.sorry_enter_code);
				return;
			}
		}
		String password = etRegistPass.getText().toString().trim();
		if(password.length() == 0){
			ToastUtils.display(JoinOrgRegAccount.this, R.string.sorry_enter_psw);
			return;
		}else if(!Utils.CkeckPass(password)){
			ToastUtils.display(JoinOrgRegAccount.this, R.string.sorry_psw_type_error);
			return;
		}
		String repassword = etRePass.getText().toString().trim();
		if(repassword.length() == 0){
			ToastUtils.display(JoinOrgRegAccount.this, R.string.please_enter_psw_again);
			return;
		}else if(!password.equals(repassword)){
			ToastUtils.display(JoinOrgRegAccount.this, R.string.psw_not_same);
			return;
		}
		boolean isIDCard = false;
		// A non-empty ID card from the previous screen selects the ID card branch in setOrgParams;
		// null or "" does not.
		if(mIdCard != null && mIdCard.length() != 0){
			isIDCard = true;
		}
		// The only caller, and it always passes regjoin as true.
		setOrgParams(account, password, isIDCard, verifycode, true);
		submitTask = new DoSubmit(JoinOrgRegAccount.this, com.nd.album.R.string.wait,params);
		submitTask.execute();
	}
	

	private void setOrgParams(String account, String password,
			boolean isIDCard, String code, boolean regjoin) {
		// A new params object replaces the previous one on each submit. With an ID card, it
		// carries the card and the typed code as the join code; without one, it carries mPostCode
		// as verifyCode and the typed code as the join code. For example, a typed "" becomes a
		// null join code.
		params = new OapAddOrgParamsIn();
		params.setAccount(account);
		params.setPassword(password);
		if (isIDCard) {
			params.setIdcard(mIdCard);
			if (regjoin)
				params.setVerifyCodeforjoin(code.equals("") ? null : code);
			else
				params.setVerifyCode(code);
		} else {
			if (regjoin) {
				params.setVerifyCode(mPostCode);
				params.setVerifyCodeforjoin(code.equals("") ? null : code);
			} else {
				params.setVerifyCode(code);
			}
		}
		// Mobile is always the phone from the previous screen, while account is the text typed
		// into etPhoneEmail.
		params.setMobile(mPostPhone);
		params.setName(mPostName);
		params.unitlist = mOaplist;
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a task still in RUNNING is cancelled, with interruption; a finished task is left as
		// is.
		if(submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING){
			submitTask.cancel(true);
			submitTask = null;
		}
	}
	
	private class DoSubmit extends ProgressTask{
		private OapAddOrgParamsIn mParams;
		
		public DoSubmit(Context context, int resId, OapAddOrgParamsIn params) {
			super(context, resId);
			mParams = params;
		}
		@Override
		protected Integer doInBackground(Void... arg0) {
			// Returns 0 on success and -1 on failure, with the reason appended to the inherited
			// mErrorMsg. A ComException from any step also gives -1.
			int iRet = 0;
			try{
			UserInfo user = new UserInfo();
			// When regAndBind returns false, the login process and the IMS login command
			// below are skipped.
			boolean bRet = new OapAddOrgCom().regAndBind(mContext, mParams,user);
			if(!bRet){
				mErrorMsg.append("注册绑定失败");
				iRet = -1;
				return iRet;
			}
			// Runs only after regAndBind succeeds and fills user, so the login process uses the
			// newly bound account.
			LoginManager.onLoginProcess(user);
			ImsSendCommand.getInstance().sendDoLoginCodeByTicket();
			}catch(ComException e)
			{
				e.printStackTrace();
				mErrorMsg.append(e.getErrorMsg());
				iRet = -1;
			}
			return iRet;
		}

		@Override
		protected void doSuccess() {
			// Sends the phone from the previous screen as the account and "0" as msFirstLogin.
			Intent intent = new Intent(mContext, JoinOrgActivity_finish.class);
			intent.putExtra("name", mPostName);
			intent.putExtra("unit", mOaplist);
			intent.putExtra("psw", mParams.getPassword());
			intent.putExtra("account", mPostPhone);
			intent.putExtra("msFirstLogin", "0");
			startActivity(intent);
			// RESULT_OK tells JoinOrgSetAccount, which starts this screen for result, to finish as
			// well.
			setResult(RESULT_OK);
			finish();
		}
	}
}
