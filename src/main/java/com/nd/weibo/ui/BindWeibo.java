/*
 * Screen that binds or unbinds the user's Sina Weibo account. Tapping the control button either
 * resets the view to unbound or starts an SSOBindWeibo flow, which reports back through handler
 * messages: 0 for a pending state, 1 for success, -1 for error and -2 for cancel. Activity results
 * are forwarded to that flow. On success, the first-time setup path only shows the bound account.
 * The normal path builds an access token on a background task, registers it through Manager,
 * stores it with GlobalSetting and then finishes.
 */
package com.nd.weibo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.util.SSOBindWeibo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weibo.sdk.android.Oauth2AccessToken;

public class BindWeibo extends Activity{

	Button m_btnNextStep; // 下一步
	ImageView m_ivWeiboAvatar; // 微博头像
	TextView m_tvWeiboNick; // 微博昵称
	TextView m_tvTitle;
	LinearLayout m_llToBind; // 没有与微博绑定的布局
	LinearLayout m_llBinded; // 已绑定的新浪微博布局
	
	protected BindUser g_user = ApplicationVariable.INSTANCE
	.getCurrentUser();
	
	private boolean m_bFirstSet = false; // 是否第一次进入该界面
	private boolean m_bBindedWeibo = false; //是否已绑定新浪微博
	public static Oauth2AccessToken m_accessToken = null;
	protected BindUser user;
	private Button m_btnWeiboControl; // 用于"绑定微博"与"解除绑定"的切换
	
	private SSOBindWeibo mSSOBindWeibo;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_weibo);
		// bFirstSet selects the setup-wizard variant: a step title, a visible next button, and a
		// success path that skips commitToServer.
		m_bFirstSet = this.getIntent().getBooleanExtra("bFirstSet", false);
		
		initComponent();
		
		initEvent();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Title text is reapplied each time the screen becomes visible, after initComponent has
		// already found the views in onCreate.
		initComponentValue();
	}
	
	protected void initComponent() {
		m_tvTitle = (TextView)findViewById(R.id.header_text_title);
		m_btnNextStep = (Button)findViewById(R.id.header_btn_right);
		m_llToBind = (LinearLayout)findViewById(R.id.layout_to_bind);
		m_llBinded = (LinearLayout)findViewById(R.id.layout_binded);
		m_ivWeiboAvatar = (ImageView)findViewById(R.id.iv_weibo_avatar);
		m_tvWeiboNick = (TextView)findViewById(R.id.tv_weibo_nickname);
		m_btnWeiboControl = (Button)findViewById(R.id.button_bind_sina_weibo);
	}
	
	protected void initComponentValue() {
		if (m_bFirstSet) {
			m_tvTitle.setText(getString(R.string.bind_weibo_step_four_of_five));
			m_btnNextStep.setVisibility(View.VISIBLE);
			m_btnNextStep.setText(getString(R.string.next_step));
		}else{
			m_tvTitle.setText(getString(R.string.bind_weibo));
		}
	}
	
	/**
	 * Does nothing until an SSOBindWeibo exists. Otherwise it fills in the nickname, loads the
	 * avatar only when asked and the URL is non-empty, swaps to the bound layout and sets
	 * m_bBindedWeibo so the next control tap unbinds.
	 */
	private void showWeiboUser(boolean bShowAvatar) {
		 if (mSSOBindWeibo != null) {
			m_tvWeiboNick.setText(mSSOBindWeibo.getNickName());
			if (bShowAvatar && mSSOBindWeibo.getAvatarUrl() != null 
					&& mSSOBindWeibo.getAvatarUrl().length() != 0) {
				ImageLoader.getInstance().displayImage(mSSOBindWeibo.getAvatarUrl(), m_ivWeiboAvatar);
			}

			m_btnWeiboControl.setText(getString(R.string.disbind_sina_weibo));
			m_llToBind.setVisibility(View.GONE);
			m_llBinded.setVisibility(View.VISIBLE);
			m_bBindedWeibo = true;
		}
	}
	
	// 解除微博绑定时调用
	private void disBind(){
		// Changes only the views and m_bBindedWeibo, so the next control tap starts a fresh bind.
		m_tvWeiboNick.setText("");
		m_ivWeiboAvatar.setTag(null);
		m_ivWeiboAvatar.setBackgroundResource(Configuration.DEFAULTFACEIMAGE);
		m_btnWeiboControl.setText(getString(R.string.bind_sina_weibo));
		m_llToBind.setVisibility(View.VISIBLE);
		m_llBinded.setVisibility(View.GONE);
		m_bBindedWeibo = false;
	}

	/**
	 * One listener is shared by the control button and both header buttons, and it dispatches on
	 * view id.
	 */
	protected View.OnClickListener detailOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.button_bind_sina_weibo) {
				controlBindWeibo();
			} else if (id == R.id.header_btn_right) {
				SaveDataAndGo();
			} else if (id == R.id.header_btn_left)
			{
				finish();
			}
		}
	};
	
	protected void initEvent() {
		m_btnNextStep.setOnClickListener(detailOnClick);
		m_btnWeiboControl.setOnClickListener(detailOnClick);
		findViewById(R.id.header_btn_left).setOnClickListener(detailOnClick);
	}
	
	// 绑定与解绑微博的切换
	private void controlBindWeibo() {
		if (m_bBindedWeibo) // 已绑定微博，则去解绑
		{
			disBind();
		}else  { //绑定微博
			// On older Android, CookieSyncManager must exist before CookieManager is used. All
			// WebView cookies are then cleared before a new SSOBindWeibo is created with this
			// screen's handler.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			
			mSSOBindWeibo = new SSOBindWeibo(this, handler);
			mSSOBindWeibo.beginSSOBind();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on only after a bind attempt has created the SSO flow.
		if(mSSOBindWeibo != null){
			mSSOBindWeibo.myOnActivityResult(requestCode, resultCode, data);
		}
	}

	private void SaveDataAndGo() {
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Error (-1) and cancel (-2) both reset to unbound and re-enable the button that
			// message 0 disabled in doBindingWeibo.
			switch (msg.what) {
			case 0:
				doBindingWeibo();
				break;
			case -1:
				Toast.makeText(BindWeibo.this, getString(R.string.bind_sina_weibo_error), Toast.LENGTH_LONG).show();
				disBind();
				m_btnWeiboControl.setEnabled(true);
				break;
			case -2:
				Toast.makeText(BindWeibo.this, getString(R.string.bind_sina_weibo_cancel), Toast.LENGTH_LONG).show();
				disBind();
				m_btnWeiboControl.setEnabled(true);
				break;
			case 1:
				doBindSuccess();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void doBindSuccess() {
		// The setup path stops at showing the account; the normal path sends the token to the
		// server.
		if(m_bFirstSet){
		if (mSSOBindWeibo != null) {
			showWeiboUser(true);
			m_btnWeiboControl.setEnabled(true); // 使"已绑定微博"按键可点击
			SaveDataAndGo();
		}
		}else {
			commitToServer();
		}
	}
	
	private void commitToServer(){
		if(mSSOBindWeibo==null){
			finish();
		}
		
		ProgressTask task = new ProgressTask(this, R.string.binding_sina_weibo){
			Oauth2AccessTokenEx token = new Oauth2AccessTokenEx();
			@Override
			protected void doSuccess() {
				// doSuccess returns RESULT_OK to the caller. doFail only finishes, leaving the
				// activity's default result.
				Intent data = new Intent();
				BindWeibo.this.setResult(RESULT_OK, data);
				BindWeibo.this.finish();
			}

			@Override
			protected void doFail(int result) {
				BindWeibo.this.finish();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				
				// The token is filled from the SSO result on the background thread. The refresh
				// token is copied only when it is non-empty.
				token.setToken(mSSOBindWeibo.getWeiboToken());
				token.setSinaUid(mSSOBindWeibo.getWeiboUID());
				token.setExpiresTime(mSSOBindWeibo.getExpireTime());
				token.setNickName(mSSOBindWeibo.getNickName());
				if(mSSOBindWeibo.getRefreshToken() != null
						&& mSSOBindWeibo.getRefreshToken().length() != 0){
					token.setRefreshToken(mSSOBindWeibo.getRefreshToken());
				}
				
				// Starts at 1 and becomes 0 only when the token is session-valid and
				// Manager.setSinaUid accepts it; in that case the token is also saved through
				// GlobalSetting.
				int result = 1;
				if(token.isSessionValid()){
					if(Manager.getInstance(BindWeibo.this).setSinaUid(
							token, 
							Long.parseLong(mSSOBindWeibo.getWeiboUID()))){
						GlobalSetting.setOauth2AccessToken(BindWeibo.this, token);
						result = 0;
					}
				}
				return result;
			}
		};
		task.execute();
	}

	private void doBindingWeibo() {
		// Pending state: a placeholder nickname and the bound layout are shown. The control button
		// stays disabled until an error, a cancel or the setup-path success re-enables it.
		m_tvWeiboNick.setText(getString(R.string.getting_weibo_nick_name));
		m_btnWeiboControl.setEnabled(false);
		m_llToBind.setVisibility(View.GONE);
		m_llBinded.setVisibility(View.VISIBLE);
	}
}
