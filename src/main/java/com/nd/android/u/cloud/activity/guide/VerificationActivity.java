/*
 * Shows the name and ID verification screen of the student-number login. On creation, the content
 * slides up from the bottom over OFFSET milliseconds. Then a stamp shrinks into place, and after
 * that the keyboard opens and the scroll view moves to the bottom. The verify click validates the
 * fields and runs CheckTask. Depending on the JSON code, it opens account setup for a result,
 * offers manual review, or offers login and appeal for an ID that is already bound. The "exist"
 * link and the bound-account login both check JobNumberLoginManager's callback: with none set,
 * this screen opens login itself; otherwise it just finishes, or hands the account back. The name
 * and ID are saved in the instance state and put back on recreation.
 */
package com.nd.android.u.cloud.activity.guide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.view.widge.RotationTextView;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.CommUtil;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;
import com.nd.rj.common.login.jobnumber.LoginResultProcess;
import com.nd.rj.common.login.jobnumber.ReqVerification;
import com.nd.rj.common.serverinterfaces.OriginalHttpResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：学号登录 核查页面
 * <p/>
 */
public class VerificationActivity extends Activity implements View.OnTouchListener {
	
	/**
	 * Used both as the slide duration and as the scale animation's start offset, so the stamp
	 * starts shrinking just as the content finishes sliding in.
	 */
	private final int OFFSET = 2000;
	/**
	 * Bundle keys for the saved name and ID in onSaveInstanceState and onCreate.
	 */
	private final String NAME = "name";
	private final String ID = "id";
	/**
	 * Checked in onActivityResult to recognise the return from AccountSettingActivity.
	 */
	private final int REG_REQUEST_CODE = 300;
	private final int SUCCESS_CODE = 200;
	/**
	 * 417 leads to the manual-review dialog, and 418 leads to the already-bound dialog.
	 */
	private final int MISMATCH_CODE = 417;
	private final int BOUND_CODE = 418;
	private InputMethodManager mImm;
	private EditText mEtName;
	private EditText mEtId;
	private ScrollView mScrollView;
	private LinearLayout mLlContent;
	private LinearLayout mLayoutStamp;
	private RotationTextView mTvStamp;
	/**
	 * Created with the activity, so it posts to the main thread. It is used for the delayed
	 * scrolls.
	 */
	private Handler mHandler = new Handler();
	private final int SCALE_SIZE = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
		initEvent();
		//处理切换语言时，文本的状态
		if ( savedInstanceState != null ){
			mEtId.setText(savedInstanceState.getString(ID));
			mEtName.setText(savedInstanceState.getString(NAME));
		}
	}

	private void initView() {
		initTitleBar();
		TextView tvExist = (TextView) findViewById(R.id.tv_verification_exist);
		mLayoutStamp = (LinearLayout) findViewById(R.id.llLoginIcon);
		mTvStamp = (RotationTextView) findViewById(R.id.tvIcon);
		mEtName = (EditText) findViewById(R.id.et_verification_name);
		mEtId = (EditText) findViewById(R.id.et_verification_id);
		mScrollView = (ScrollView) findViewById(R.id.sv_verification);
		mLlContent = (LinearLayout) findViewById(R.id.ll_verification_content);
		
		CharSequence strExist = tvExist.getText();
		SpannableString sp = new SpannableString(strExist);
		// The whole "exist" text is underlined, from 0 to its full length.
		sp.setSpan(new UnderlineSpan(), 0, strExist.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvExist.setText(sp);
		mTvStamp.setText(XYExtentConfig.MAIN_APP_NAME);
	}
	
	private void initTitleBar() {
		View viewTitle = findViewById(R.id.title_bar);
		Button btnLeft = (Button) viewTitle.findViewById(com.nd.rj.common.R.id.header_btn_left);
		btnLeft.setVisibility(View.VISIBLE);
		// The back button is routed through dealOnClickVerification, whose header_btn_left case
		// calls finish().
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealOnClickVerification(v);
			}
		});
		TextView tvTitle = (TextView) viewTitle.findViewById(com.nd.album.R.id.header_text_title);
		tvTitle.setText(R.string.identitycheck_check_sure);
	}
	
	private void initEvent() {
		mEtName.setOnTouchListener(this);
		mEtId.setOnTouchListener(this);
		mScrollView.setOnTouchListener(this);

		// Y goes from one parent height below the content's own position (RELATIVE_TO_PARENT 1.0)
		// back to 0. X does not move.
		TranslateAnimation animFadeinTranslate = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animFadeinTranslate.setDuration(OFFSET);
		
		// fillAfter keeps the content at its final position once the animation ends.
		AnimationSet animationContent = new AnimationSet(true);
		animationContent.addAnimation(animFadeinTranslate);
		animationContent.setFillAfter(true);
		animationContent.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The stamp becomes visible only when the slide ends, at OFFSET (2000 ms). That is
				// when its delayed scale animation starts.
				mLayoutStamp.setVisibility(View.VISIBLE);
			}
		});
		mLlContent.startAnimation(animationContent);
		
		// Scales from 2x down to 1x. The pivot is at twice the view's own size, outside its
		// bottom-right corner: for a 100x50 view it is at (200, 100), so the stamp also moves
		// toward that point while it shrinks.
		ScaleAnimation animScale = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, 
				ScaleAnimation.RELATIVE_TO_SELF, 2.0f, 
				ScaleAnimation.RELATIVE_TO_SELF, 2.0f);
		animScale.setDuration(1000);
		// An accelerate factor of 2 keeps the shrink slow at first and speeds it up toward the
		// end.
		animScale.setInterpolator(new AccelerateInterpolator(2));
		animScale.setFillAfter(true);
		animScale.setStartOffset(OFFSET);
		animScale.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// 软键盘
				mImm.showSoftInput(mEtName, 0);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mScrollView.smoothScrollTo(0, mScrollView.getBottom());
					}
				}, 400);
			}
		});
		mLayoutStamp.startAnimation(animScale);
	}

	public void dealOnClickVerification(View v) {
		switch (v.getId()) {
		case com.nd.rj.common.R.id.header_btn_left:
			finish();
			break;
		case R.id.tv_verification_exist:
			// With no login callback registered, this screen starts login itself. Otherwise it
			// finishes and control returns to the screen that registered the callback.
			if(JobNumberLoginManager.INSTANCE.getLoginResultCallback() == null) lunchLoginActivity();
			else finish();
			break;
		case R.id.tv_verification_verify:
			String uapAccount = mEtName.getText().toString().trim();
			if (TextUtils.isEmpty(uapAccount)) {
				NdLoginComFun.ShowToast(this, R.string.please_input_name);
				return;
			}
			String id = mEtId.getText().toString().trim();
			if (TextUtils.isEmpty(id)) {
				NdLoginComFun.ShowToast(this, R.string.identitycheck_id_hint_please);
				return;
			}
			
			// 网络断开提示
			if(CommUtil.JudgeNetWorkStatus(this)){
				ReqVerification.VerificationRequestParams params = new ReqVerification.VerificationRequestParams();
				params.mIdcardno = id;
				params.mUsername = uapAccount;
				new CheckTask().execute(params);
			}else{
				NdLoginComFun.ShowToast(this, R.string.login_offline_tip);
			}
			// 隐藏键盘
	        if (mImm.isActive()) {
	        	mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        }
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()) {
			case R.id.et_verification_name:
			case R.id.et_verification_id:
				// 切换到底部
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mScrollView.smoothScrollTo(0, mScrollView.getBottom());
					}
				}, 400);
				break;
			case R.id.sv_verification:
				// 隐藏键盘
		        if (mImm.isActive()) {
		        	mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        }
				break;
		}
		// Returning false lets the EditText and ScrollView keep their normal focus and scroll
		// handling.
		return false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Trimmed text is saved, so surrounding spaces do not come back after recreation.
		outState.putString(NAME, mEtName.getText().toString().trim());
		outState.putString(ID, mEtId.getText().toString().trim());
	}
	
	private class CheckTask extends AsyncTask<ReqVerification.VerificationRequestParams, Void, OriginalHttpResponse> {
		
		private ProgressDialog mPD;
		
		@Override
		protected void onPreExecute() {
			mPD = ProgressDialog.show(VerificationActivity.this, null, getString(R.string.nd_check_logining));
		}
		
		@Override
		protected OriginalHttpResponse doInBackground(ReqVerification.VerificationRequestParams... args) {
			ServerInterface request = new ReqVerification();
			return request.communicate(VerificationActivity.this, null, args[0]);
		}

		@Override
		protected void onPostExecute(OriginalHttpResponse ret) {
			if(!VerificationActivity.this.isFinishing()){
				mPD.cancel();
				// The flag starts true and is cleared by codes 200, 417 and 418. A null response,
				// a non-200 HTTP status, a bad body or any other code shows the generic toast. A
				// 418 with an empty "uap_account" clears the flag but opens no dialog, so nothing
				// is shown.
				boolean jobNumberError = true;
				if (ret != null) {
					int statusCode = ret.getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						try {
							JSONObject resultObj = new JSONObject(ret.getResponseContent());
							int code = resultObj.optInt("code");
		
							if (code == SUCCESS_CODE) {
								jobNumberError = false;
								// Started for a result: onActivityResult finishes this screen only
								// when AccountSettingActivity returns RESULT_OK.
								goToForResult(AccountSettingActivity.class, REG_REQUEST_CODE);
								
							} else if (code == MISMATCH_CODE) {
								jobNumberError = false;
								DlgCheckInfo dlgCI = new DlgCheckInfo(VerificationActivity.this);
								dlgCI.setOnAfterDismissListener(new DlgCheckInfo.OnDlgBtnListener() {
									@Override
									public void onOK() {
										// goTo passes the trimmed name and ID, which
										// ManualReviewActivity uses to prefill its fields.
										goTo(ManualReviewActivity.class);
									}
									@Override
									public void onCancel() {}
								});
								dlgCI.show();
								
							} else if (code == BOUND_CODE) {
								jobNumberError = false;
								final String uapAccount = resultObj.optString("uap_account");
								if (!TextUtils.isEmpty(uapAccount)) {
									DlgHaveBind dlgHB = new DlgHaveBind(VerificationActivity.this, uapAccount);
									dlgHB.setOnAfterDismissListener(new DlgHaveBind.OnDlgBtnListener() {
										
										@Override
										public void onOK() {
											// OK logs in with the account that is already bound;
											// cancel opens the appeal screen with the same name
											// and ID.
											goToLogin(uapAccount);
										}
										
										@Override
										public void onCancel() {
											goTo(AppealIDActivity.class);
										}
									});
									dlgHB.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} 
				}
				if(jobNumberError){
					NdLoginComFun.ShowToast(VerificationActivity.this,
							R.string.nd_check_unknow_error);
				}
			}
		}
	}
	
	/**
	 * 启动登录界面
	 */
	private void lunchLoginActivity() {
		// Kept so the login success handler can finish both the login activity and this one.
		final VerificationActivity thisActivity = this;
		JobNumberLoginManager.INSTANCE.callLoginActivity(this, null, new LoginResultProcess(){
			@Override
			public void loginSuccessCalledInMainThread(Activity selfActivity, Object userObj) {
				super.loginSuccessCalledInMainThread(selfActivity, userObj);
				selfActivity.finish();
				thisActivity.finish();
			}
		});
	}
	
	/**
	 * Starts the target without waiting for a result. The extra keys "account" and "id" are the
	 * ones ManualReviewActivity reads.
	 */
	private void goTo(Class<?> targetClass) {
		Intent intent = new Intent(VerificationActivity.this, targetClass);
		intent.putExtra("account", mEtName.getText().toString().trim());
		intent.putExtra("id", mEtId.getText().toString().trim());
		startActivity(intent);
	}
	
	private void goToForResult(Class<?> targetClass, int requestCode) {
		Intent intent = new Intent(VerificationActivity.this, targetClass);
		intent.putExtra("account", mEtName.getText().toString().trim());
		intent.putExtra("id", mEtId.getText().toString().trim());
		startActivityForResult(intent, requestCode);
	}
	
	private void goToLogin(String account) {
		// No callback means this screen starts login with "init_uap_account" filled in. After
		// success, it opens either the main friend screen or the welcome screen, based on
		// hasGuide().
		if(JobNumberLoginManager.INSTANCE.getLoginResultCallback() == null)
		{
			Bundle settings = new Bundle();
			settings.putString("init_uap_account", account);
			JobNumberLoginManager.INSTANCE.callLoginActivity(this, settings, new LoginResultProcess(){
				@Override
				public void loginSuccessCalledInMainThread(Activity selfActivity, Object userObj) {
					super.loginSuccessCalledInMainThread(selfActivity, userObj);
					if (hasGuide()) {
						Utils.lunchMainFriendActivity(VerificationActivity.this);
					} else {
						lunchWelcomeActivity(VerificationActivity.this);
					}
					selfActivity.finish();
					VerificationActivity.this.finish();
				}
			});
		}
		else
		{
			// With a callback already registered, the bound account is returned to the caller as
			// "account_name" with RESULT_OK.
			Intent data = new Intent();
			data.putExtra("account_name", account);
			setResult(Activity.RESULT_OK,data);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed account setup leaves this screen open so the user can try again.
		if (requestCode == REG_REQUEST_CODE && resultCode == RESULT_OK) {
			finish();
		}
	}
}
