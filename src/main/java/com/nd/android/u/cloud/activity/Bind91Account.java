/*
 * Binds the signed-in work-number user to a second account. The user types the work-number
 * password, the account name and password, and a checkcode when one is asked for. progressBind
 * then logs in through mLogin91Assitant off the UI thread and passes the returned cookie to
 * WorkIdLoginCom.doAccountBind. The registration path is different: it stores the work-number
 * password in GlobalVariable.bind91CurrUserPwd and opens NdCommonRegist. The listeners registered
 * with NdMiscCallbackListener then bind during that login, but only while that password is
 * non-empty. A successful bind and the skip button both end in lunchMainActivity.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.Entity.LoginFlag;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.cloud.activity.login.NdCommonRegist;
import com.nd.android.u.cloud.activity.login.NdLogin;
import com.nd.android.u.cloud.activity.login.NdLogin91Platform;
import com.nd.android.u.cloud.activity.login.NdRegist;
import com.nd.android.u.cloud.activity.login.NdRegistMobile;
import com.nd.android.u.cloud.com.WorkIdLoginCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.dialog.Bind91AccountNoPwdDialog;
import com.nd.android.u.ims.service.ReceiveMessageService;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.login.NdLogin91Assistant;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.EncryptTool;
import com.nd.rj.common.util.ProgressTask;

public class Bind91Account extends HeaderActivity implements View.OnClickListener{
	private Context mCtx;
	public static final String IS_FROM_SETTING = "is_from_setting";//是否是设置界面网登录页面过来的
	/**
	 * Intent extra holding the work-number account text; it is only displayed in tvWorkerAccount.
	 */
	public static final String ACCOUNT = "account";
	
	private EditText mTv91Pwd;//91密码
	private EditText mTvJobNumberPwd;//工号密码
	private EditText mTv91Account;//91账号
	
	private boolean mIsFromSetting;//是否是设置界面网登录页面过来的
	
	/**
	 * Hidden at start and shown only by getCheckcodeListener; checkInput demands a checkcode only
	 * while this row is visible.
	 */
	private LinearLayout mLlCheckcodeFor91;
	private EditText mEtCheckcodeFor91;
	private ImageView mIvCheckcodeFor91; 

	/**
	 * One instance is shared by the init thread, progressBind and ProgressGetCheckcode; it holds
	 * the init state, login cookie, last errmsg and checkcode image they read.
	 */
	private NdLogin91Assistant mLogin91Assitant;     

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// When super._onCreate returns false nothing here is set up, yet true is still returned.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.activity_bind91account);
			
			mCtx = this;

			mLogin91Assitant = new NdLogin91Assistant(this);

			// Initialisation starts early on a plain thread; progressBind checks isInitSuccessful
			// and runs doInit again itself if this has not succeeded yet.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					mLogin91Assitant.doInit();
				}
			}).start();

			
			initComponent();
			
			initEvent();
			
			Intent intent = getIntent();
			mIsFromSetting = intent.getBooleanExtra(IS_FROM_SETTING, false);
			
			setActivityTitle(getString(R.string.bind91account2));
			TextView tvTitleTip = (TextView)findViewById(R.id.tvTitleTip);
			tvTitleTip.setText(getResources().getString(R.string.bind_91account_tip, XYExtentConfig.MAIN_APP_NAME));
			
			// From settings the back button is shown and skip is hidden; otherwise rightBtn
			// becomes the skip button, which goes to the main screen through rightBtnHandle.
			if(mIsFromSetting){
				leftBtn.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.GONE);
			}else{
				leftBtn.setVisibility(View.GONE);
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(getString(R.string.jump_bind_91account));
			}
			
			String account = intent.getStringExtra(ACCOUNT);
			TextView tvAccount = (TextView)findViewById(R.id.tvWorkerAccount);
			tvAccount.setText(account);
			
			// The layout ids do not match their use: tvOldPwd holds the work-number password,
			// tvNewPwd the account name and tvNewRepeatPwd that account's password.
			mTvJobNumberPwd = (EditText)findViewById(R.id.tvOldPwd);
			mTv91Account = (EditText)findViewById(R.id.tvNewPwd);
			mTv91Pwd = (EditText)findViewById(R.id.tvNewRepeatPwd);
			mLlCheckcodeFor91 = (LinearLayout)findViewById(R.id.llCheckcodeFor91);
			mLlCheckcodeFor91.setVisibility(View.GONE);
			mEtCheckcodeFor91 = (EditText)findViewById(R.id.etCheckcodeFor91);
			mIvCheckcodeFor91 = (ImageView)findViewById(R.id.imgCheckcodeFor91);
			findViewById(R.id.ivChangeCheckcode).setOnClickListener(this);
			findViewById(R.id.tvRegist).setOnClickListener(this);
			findViewById(R.id.btnCommit).setOnClickListener(this);

			// These are passed to static setters on NdMiscCallbackListener, so registration must
			// happen after the listener fields below are initialised, which field order guarantees
			// before _onCreate runs.
			NdMiscCallbackListener.setOnGetCheckcodeListener(getCheckcodeListener);
			NdMiscCallbackListener.setProcessListener(myprocesslistener);
			NdMiscCallbackListener.setLoginProcessListener(myloginprocesslistener);
		}
		
		return true;
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.tvRegist:{
			// The registration screens get handler so messages they send can be handled below,
			// filling in the account and password.
			NdRegist.setHandler(handler);
			NdLogin.setHandler(handler);
			NdRegistMobile.setHandler(handler);
			// Stored globally because the login-process listeners read it from GlobalVariable when
			// the registration login completes; an empty value makes them skip binding.
			GlobalVariable.getInstance().bind91CurrUserPwd = mTvJobNumberPwd.getText().toString();
			Intent intentToRegist = new Intent(this,NdCommonRegist.class);
			Bundle mPostedData = new Bundle();
			mPostedData.putInt("LOGIN_TYPE", 1);
			mPostedData.putSerializable("USER",ApplicationVariable.INSTANCE.getCurrentUserInfo());
			intentToRegist.putExtras(mPostedData);
			startActivity(intentToRegist);
			
		}
			break;
		case R.id.ivChangeCheckcode:
			new ProgressGetCheckcode(this, com.nd.teamfile.R.string.nd_resending).execute();
			break;
			
		case R.id.btnCommit:{
			// checkInput returns 0 when all is valid, otherwise a string resource id that is shown
			// directly as the toast.
			int checkResult = checkInput();
			if(checkResult == 0){
				new progressBind(mCtx,R.string.bind_verifying).execute();
			}else{
				ToastUtils.display(mCtx,checkResult);
			}
		}
			break;

		default:
			break;
		}
	}

	/** 获取验证码监听器 */
	private NdMiscCallbackListener.IGetCheckcodeListener getCheckcodeListener = new NdMiscCallbackListener.IGetCheckcodeListener()
	{
		@Override
		public void onGetCheckcodeFinish(Drawable checkcode)
		{
			// The old text is cleared so a code typed for the previous image is not sent with the
			// new one.
			mLlCheckcodeFor91.setVisibility(View.VISIBLE);
			mEtCheckcodeFor91.setText("");
			mIvCheckcodeFor91.setBackgroundDrawable(checkcode);
		}
	};
	
	/** 登录处理监听器 */
	protected NdMiscCallbackListener.ILoginProcessListener myloginprocesslistener = new NdMiscCallbackListener.ILoginProcessListener()
	{
		@Override
		public void onDeleteUser(UserInfo userInfo) {
		}

		@Override
		public boolean onLoginProcess(UserInfo userInfo) {
			// Binds only when the registration path saved a work-number password; without it
			// returns true and leaves login untouched. Unlike progressBind, it binds the current
			// user's name with the cookie from NdLogin91Platform, and any result other than 200
			// makes the login process return false.
			if (!TextUtils.isEmpty(GlobalVariable.getInstance().bind91CurrUserPwd)) {
				UserInfo olduser = ApplicationVariable.INSTANCE.getCurrentUserInfo();
				String logincookie = NdLogin91Platform.getCookie();
				StringBuilder errmsg = new StringBuilder();
				if(WorkIdLoginCom.getInstance().doAccountBind(olduser.getUserName(),
						logincookie, GlobalVariable.getInstance().bind91CurrUserPwd, errmsg) != 200) {
					return false;
				}
				if(userInfo != null)
				{
					// With a new user, the current session is logged out, an identity-change
					// broadcast is sent, and after a one-second pause the login type is saved
					// before LoginManager continues the login.
					LoginManager.doAfterLogout(Bind91Account.this);
					LocalBroadcastManager.getInstance(Bind91Account.this).sendBroadcast(new Intent("com.nd.android.teamlab.ACTION_CHANGE_IDENTIFY")); 
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

					}
					ApplicationVariable.INSTANCE.saveLoginType(ApplicationVariable.LoginType._99_ACCOUNT_LOGIN);
				}
				return LoginManager.onLoginProcess(userInfo);
			}else {
				return true;
			}

		}
	};
	
	
	/**登录处理监听器 */
	protected NdMiscCallbackListener.IProcessListener myprocesslistener = new NdMiscCallbackListener.IProcessListener()
	{

		@Override
		public void onFinishLoginProcess(UserInfo userInfo) {
		}

		@Override
		public void onBeforeFinishLoginProcess(UserInfo userInfo) {
			// Same gate as onLoginProcess: the main screen opens only on the registration path and
			// only for a non-null user.
			if (!TextUtils.isEmpty(GlobalVariable.getInstance().bind91CurrUserPwd)) {
				if(userInfo != null)
				{
					lunchMainActivity();
				}
			}
		}
	};

	/**
	 * Fields are checked in screen order and the first failure wins. Example: everything filled
	 * but the checkcode row visible and empty gives sorry_enter_code. Both password checks share
	 * nd_empty_account_bymobile.
	 */
	private int checkInput(){
		int errorCode =0;
		
		//oap
		if(TextUtils.isEmpty(mTvJobNumberPwd.getText().toString())){
			errorCode = R.string.nd_empty_account_bymobile;
		}
		//91
		else if(TextUtils.isEmpty(mTv91Account.getText().toString())){
			errorCode =  R.string.login_91_account_hint;
		}
		else if(TextUtils.isEmpty(mTv91Pwd.getText().toString())){
			errorCode = R.string.nd_empty_account_bymobile;
		}
		//验证码
		else if(mLlCheckcodeFor91.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEtCheckcodeFor91.getText().toString())){
			errorCode = R.string.sorry_enter_code;
		}
		
		return errorCode;
	}
	
	//绑定
	private class progressBind extends ProgressTask{
		public progressBind(Context context, int notice) {
			super(context, notice);
		}
		
		@Override
		protected void doSuccess() {
			// After the toast, this reuses the skip handler, so a successful bind leads to the
			// same main-screen launch.
			showToast(mCtx, R.string.bind_sina_weibo_success);
			rightBtnHandle();//跳过
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// 0 is the success value of this method; a 200 from doAccountBind is turned into 0
			// below, and any other value goes to doFail.
			int retStatus = 0;
			//业务令牌初始化
			if(!mLogin91Assitant.isInitSuccessful()){
				retStatus = mLogin91Assitant.doInit();
			}
		
			//业务令牌初始化成功
			if(retStatus == 0){
				String account = mTv91Account.getText().toString();
				// The password is sent as lowercase MD5 hex of its GB2312 bytes. The checkcode
				// text is always sent, which is empty while the row is hidden.
				retStatus = mLogin91Assitant.doLogin(
					account
					,EncryptTool.getMD5str(mTv91Pwd.getText().toString(), "GB2312").toLowerCase(),mEtCheckcodeFor91.getText().toString());
			
				if(retStatus == 20054){
				}else if(retStatus == 0){
					String logincookie = mLogin91Assitant.getCookie();
	
					// Binds the account name just typed, using the fresh login cookie and the
					// work-number password; a text error is written into mErrorMsg.
					retStatus = WorkIdLoginCom.getInstance().doAccountBind(account, logincookie, mTvJobNumberPwd.getText().toString(), mErrorMsg);
					if(retStatus == 200){//绑定成功
						retStatus = 0;
					}
				}
			}
			
			return retStatus;
		}

		@Override
		protected void doFail(int result) {
			// Results above 1000 are treated as login-assistant codes and show its errmsg, or a
			// code-based toast if that is empty. Smaller values, such as a bind status of 500,
			// show mErrorMsg or else the number itself.
			if(result > 1000){//91返回的错误码
				String errmsg = mLogin91Assitant.getErrmsg();
				if(TextUtils.isEmpty(errmsg)){
	                NdLoginComFun.ShowToast(mCtx, result); 
				}else{
					NdLoginComFun.ShowToast(mCtx, errmsg);
				}
			}else{
				String msg = mErrorMsg.toString();
				if(TextUtils.isEmpty(msg)){
					showToast(mCtx, result);
				}else{
					showToast(mCtx, msg);
				}
			}
		}
	};
	
	/**
	 * Marks the user logged in, starts ReceiveMessageService and IMS, then opens MainFrameActivty
	 * with extra "id" 4. The call to finish keeps Back from returning to this screen.
	 */
	protected void lunchMainActivity() {
			GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);
			Utils.saveloginFlag(Bind91Account.this, LoginFlag.LOGIN);
			Intent serviceIntent = new Intent(Bind91Account.this, ReceiveMessageService.class);
			startService(serviceIntent);
			Utils.startIMS( );
			Intent in = new Intent();
			in.setClass(Bind91Account.this, MainFrameActivty.class);
			Bundle bun = new Bundle();
			bun.putInt("id", 4);
			in.putExtras(bun);
			startActivity(in);
			finish();
	}

	/**
	 * Refreshes the checkcode image. If doGetCheckcode leaves the assistant needing init, doInit
	 * runs and a single second fetch is made; an init failure code is returned as is. doFail
	 * always shows the assistant's errmsg.
	 */
	private class ProgressGetCheckcode extends ProgressTask{

		@SuppressWarnings("synthetic-access")
		public ProgressGetCheckcode(Context context, int notice) {
			super(context, notice);
		}
		@SuppressWarnings("synthetic-access")
		@Override
		protected void doSuccess() {
			mIvCheckcodeFor91.setBackgroundDrawable(mLogin91Assitant.getDrawable());
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			int retStatus = mLogin91Assitant.doGetCheckcode();
			
			//业务令牌需要重新初始化
			if(mLogin91Assitant.isNeedInit()){
				retStatus = mLogin91Assitant.doInit();
				
				if(retStatus != 0){
					return retStatus;
				}else{
					return mLogin91Assitant.doGetCheckcode();
				}
			}else{
				return retStatus;
			}
		}

		@Override
		protected void doFail(int result) {
			String errmsg = mLogin91Assitant.getErrmsg();
			NdLoginComFun.ShowToast(Bind91Account.this, errmsg);
		}
	};

	/** 跳过绑定，进入主界面 **/
	@Override
	protected void rightBtnHandle() {
		lunchMainActivity();
	}

	/**
	 * Created on the UI thread with the default looper, so the field updates run there. Both
	 * message kinds copy the user name and password from msg.obj into the fields; one then opens
	 * Bind91AccountNoPwdDialog, the other shows bind_fail2.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 989802: {
				UserInfo userInfo = (UserInfo)msg.obj;
				mTv91Account.setText(userInfo.getUserName());
				mTv91Pwd.setText(userInfo.getUserPass());
				AlertDialog dialog = new Bind91AccountNoPwdDialog(Bind91Account.this).create();
				dialog.show();
				break;
			}

			case 989804: {
				UserInfo userInfo = (UserInfo)msg.obj;
				mTv91Account.setText(userInfo.getUserName());
				mTv91Pwd.setText(userInfo.getUserPass());
				NdLoginComFun.ShowToast(mCtx, R.string.bind_fail2);
				break;
			}
			}
		}

	};
	
}
