/*
 * Startup screen shown before login. It rotates four guide pages with a dot indicator, animates
 * the logo and content, and offers a login button. On creation it first asks the upgrade manager
 * whether launching is allowed, then builds the views. If LoginFlag.isLOGINEnumType() holds and a
 * last user is stored, it logs in with that user in the background and opens the main frame on
 * success. A manual login goes through the job-number login screen, whose main-thread callback
 * picks the next screen, and Back tears down messaging and exits the process.
 */
package com.nd.android.u.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.Entity.LoginFlag;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.guide.VerificationActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.view.widge.ScrollLayout;
import com.nd.android.u.ims.IMSConfiguration;
import com.nd.android.u.ims.service.ReceiveMessageService;
import com.nd.android.u.ims.service.ServiceReceiver;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.StackManager;
import com.nd.rj.common.incrementalupdates.UpgradeManager;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;
import com.nd.rj.common.login.jobnumber.LoginResultProcess;

public class PreLoginActivity extends Activity {
	private final String TAG = "PreLoginActivity";
	private ScrollLayout scroll;
	private LinearLayout ll_scroll_bottom;
	private Button bt_login;
	/**
	 * Number of guide pages and indicator dots; iniView adds four pages by hand, so this count
	 * must change with them, and setCurPage casts each of the first PAGECNT children of
	 * ll_scroll_bottom to ImageView.
	 */
	private int PAGECNT = 4;
	private ImageView imgCur;
	private int mCurrentPage = 0;
	private LinearLayout flayout;
	private ImageView app_guide_logo;
	private ImageView app_guide_img_logo;
	AnimationSet animationSet;
	private static final int ADD_ORG_RETURN = 0;
	private static final int LOGIN_RETURN = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制升级的窗口刚关闭时不允许启动
		if (!UpgradeManager.allowLaunchApp(this)) {
			finish();
			return;
		}
		setContentView(R.layout.prelogin_layout);
		iniView();
		GlobalVariable.getInstance().isOAChecked=false;
		// 上次登录后没有退出：用保存的票据登录，进入主界面
		Object lastUser = LoginPro.getLastUserInfo(this);
		// Both conditions must hold; otherwise the screen just waits for the login button.
		if (LoginFlag.isLOGINEnumType() && lastUser != null) {
			new AutoLoginTask(lastUser).execute();
		}
	}

	/**
	 * Logs in with the stored user off the main thread. Success needs loginSync to return 0 and
	 * then the background success handler to return true; because && short-circuits, the handler
	 * runs only after a zero result.
	 */
	private class AutoLoginTask extends AsyncTask<Void, Void, Boolean> {
		private final Object mUser;

		AutoLoginTask(Object user) {
			mUser = user;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return LoginManager.loginSync(mUser) == 0
					&& new LoginResultProcess().loginSuccessCalledInBackgroundThread(PreLoginActivity.this, mUser);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The activity may have been finished while the task ran, so it navigates only if it
			// is still alive.
			if (result && !isFinishing()) {
				startActivity(new Intent(PreLoginActivity.this, MainFrameActivty.class));
				finish();
			}
		}
	}
	/**
	 * 初始化界面
	 */
	private void iniView() {
		bt_login= (Button) findViewById(R.id.bt_login);
		flayout = (LinearLayout) findViewById(R.id.flayout);
		scroll = (ScrollLayout) findViewById(R.id.scroll);
		ll_scroll_bottom = (LinearLayout) findViewById(R.id.ll_scroll_bottom);
		app_guide_logo=(ImageView)findViewById(R.id.app_guide_logo);
		app_guide_img_logo = (ImageView)findViewById(R.id.app_guide_img_logo);
		bt_login.setOnClickListener(onLoginClick);
		LayoutInflater inflate = LayoutInflater.from(this);
		
		View guide_introduce_view_first=inflate.inflate(R.layout.guide_introduce_view_first, null);
		scroll.addView(guide_introduce_view_first);
		View guide_introduce_view_second=inflate.inflate(R.layout.guide_introduce_view_second, null);
		scroll.addView(guide_introduce_view_second);		
		View guide_introduce_view_three=inflate.inflate(R.layout.guide_introduce_view_three, null);
		scroll.addView(guide_introduce_view_three);
		View guide_introduce_view_four=inflate.inflate(R.layout.guide_introduce_view_four, null);
		scroll.addView(guide_introduce_view_four);
		// Builds one dot per page, with the first highlighted by bing_warn_icon and the rest using
		// app_msg_count; setCurPage later reads child i as dot i.
		for (int i = 0; i < PAGECNT; i++) {
			imgCur = new ImageView(this);
			if (i == 0) {
				imgCur.setBackgroundResource(R.drawable.bing_warn_icon);
			} else {
				imgCur.setBackgroundResource(R.drawable.app_msg_count);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 10, 0);
			imgCur.setLayoutParams(params);
			ll_scroll_bottom.addView(imgCur);
		}
		setCurPage(0);
		// Keeps the dots in step with the page that the scroll layout reports.
		scroll.setPageListener(new ScrollLayout.PageListener() {

			// 循环切换点“.”显示
			public void page(int page) {
				setCurPage(page);
			}
		});
		scroll.setToScreen(0);
		scroll.startScoll(4000);
		
		// Slides the logo up by 26% of its own height over 2 s and holds it there (fillAfter),
		// while the content block fades in from 10% to full opacity over 3 s.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,    
				Animation.RELATIVE_TO_SELF, 0f,    
                Animation.RELATIVE_TO_SELF, 0f,    
                Animation.RELATIVE_TO_SELF, -0.26f );    
			ta.setDuration(2000); 
			ta.setFillAfter(true); 
			app_guide_logo.startAnimation(ta); 
		app_guide_img_logo.setVisibility(View.INVISIBLE);
		Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);  
		alphaAnimation.setDuration(3000);  
		alphaAnimation.setFillAfter(true);  
		flayout.startAnimation(alphaAnimation); 
		
	}
	// listener to login button
	private View.OnClickListener onLoginClick =new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The login screen reports through the login callback: a user without a unit goes to
			// verification, one who has been through the guide to the main frame, others to the
			// welcome guide.
			JobNumberLoginManager.INSTANCE.callLoginActivityForResult(PreLoginActivity.this, LOGIN_RETURN, null,
					new LoginResultProcess() {
						@Override
						public void loginSuccessCalledInMainThread(Activity loginActivity, Object loginSuccessUser) {
							// Base handling runs first; afterwards the login screen and this one
							// are both finished, so neither stays on the back stack behind the
							// chosen screen.
							super.loginSuccessCalledInMainThread(loginActivity, loginSuccessUser);
							if (!Utils.hasUnit(loginActivity, loginSuccessUser, true)) {
								startActivity(new Intent(PreLoginActivity.this, VerificationActivity.class));
							} else if (hasGuide()) {
								startActivity(new Intent(PreLoginActivity.this, MainFrameActivty.class));
							} else {
								lunchWelcomeActivity(PreLoginActivity.this);
							}
							loginActivity.finish();
							finish();
						}
					});
		}
	};
	
	/**
	 * 根据position 设置点导航
	 * 
	 * @param position
	 */
	private void setCurPage(int position) {
		mCurrentPage = position;
		for (int i = 0; i < PAGECNT; i++) {
			ImageView oView = (ImageView) ll_scroll_bottom.getChildAt(i);
			if (i == position) {
				oView.setBackgroundResource(R.drawable.bing_warn_icon);
			} else {
				oView.setBackgroundResource(R.drawable.app_msg_count);
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Ends the login process with a null result, then calls clearSysResource, which ends
			// in System.exit, so the process stops before finish runs.
			NdMiscCallbackListener.onFinishLoginProcess(null);
			clearSysResource();
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * stop keep-alives, close activities, stop the message service and exit the process
	 */
	protected void clearSysResource() {
		IMSUtils.stopKeepAlives(OapApplication.getInstance(),
				ServiceReceiver.class,
				IMSConfiguration.getACTION_KEEPALIVE());
		StackManager.closeActivitys();
		Intent i = new Intent(OapApplication.getInstance(),
				ReceiveMessageService.class);
		stopService(i);
		// Kills the whole process once the keep-alives, activities and service are shut down;
		// nothing after this call runs.
		System.exit(0);
	}
	

}
