/*
 * Runs the settings screen: it inflates a layout, looks up its rows, gives every clickable row one
 * shared click listener, and fills in the user name, unit name, new-version marker and version
 * label. The listener picks an action by view id: it starts other activities, shows the exit
 * dialog, switches accounts through JobNumberLoginManager, runs a manual update check, or binds or
 * unbinds a Sina Weibo account. Weibo binding is asynchronous: controlWeibo either unbinds in a
 * ProgressTask or starts an SSOBindWeibo that reports back through the handler, which then calls
 * bindedWeibo to store the token. While resumed, the fragment subscribes to String events on
 * EventBus to refresh the new-version marker.
 */
package com.nd.android.u.cloud.activity.sliding.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ApplicationVariable;
import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.ui.background_setting.CommonSettingActivity;
import com.nd.android.u.cloud.activity.Bind91Account;
import com.nd.android.u.cloud.activity.ChangeWorkerLoginUserPassword;
import com.nd.android.u.cloud.activity.HelpUpdateActivity;
import com.nd.android.u.cloud.activity.MainAppActivity;
import com.nd.android.u.cloud.activity.OrgDetailActivity;
import com.nd.android.u.cloud.activity.SuggestSubitopinionActivity;
import com.nd.android.u.cloud.activity.VersionResumeActivity;
import com.nd.android.u.cloud.activity.guide.VerificationActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.SwitchUserReloadManager;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.dialog.SysExitDialog;
import com.nd.android.u.contact.adapter.SearchFriendAdapter;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.StackManager;
import com.nd.android.u.utils.TextHelper;
import com.nd.rj.common.incrementalupdates.UpgradeManager;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;
import com.nd.rj.common.login.jobnumber.LoginResultProcess;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.util.SSOBindWeibo;
import com.nd.weibo.util.WeiboActivityUtils;

import de.greenrobot.event.EventBus;

@SuppressLint("ValidFragment")
public class SettingFragment_Setting extends Fragment implements SearchFriendAdapter.ListStatusListener {
	
	/**
	 * Holds the same object as mActivity; both are set from the constructor argument.
	 */
	private Context mContext;
	private Activity mActivity;
	
	private View view;
	
	private TextView newver_tx = null;
  	private TextView newver_image = null;
	private TextView logout=null;
	private TextView usernameText,unitnameText;
	private RelativeLayout logoff_layout=null;
	private RelativeLayout version_resume_layout=null;
	private RelativeLayout suggestsubitopinion_layout=null;
	private RelativeLayout helpupdate_layout=null;
	private RelativeLayout aboutsoftware_layout=null;
	private RelativeLayout commonsettings_layout=null;
	private RelativeLayout homepage_layout=null;
	private RelativeLayout more_soft_layout=null;
	private RelativeLayout switchidentitie_layout=null;
	private RelativeLayout modify_password_layout;
	private TextView configmanager_lable_unitname;
	private View configmanager_img_unitname;
	
	// 微薄相关
	/** sina weibo binding */
	private SSOBindWeibo mSSOBindWeibo;

	/**
	 * The context must be an Activity, because the constructor casts it and would throw
	 * ClassCastException otherwise.
	 */
	public SettingFragment_Setting(Context context) {
		super();
		mContext = context;
		mActivity = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order of the three calls matters: initEvent and initComponentValue use the fields
		// that initComponent assigns, so either one run first would hit null views.
		view = inflater.inflate(R.layout.setting_manager, container, false);
		initComponent();
		initEvent();
		initComponentValue();
		return view;
	}

	protected void initComponent() {
		switchidentitie_layout=(RelativeLayout) view.findViewById(R.id.switchidentitie_layout);
		// These three views are looked up inside switchidentitie_layout, not from the root view.
		configmanager_lable_unitname = (TextView)switchidentitie_layout.findViewById(R.id.configmanager_lable_unitname);
		unitnameText=(TextView) switchidentitie_layout.findViewById(R.id.configmanager_tx_unitname);
		configmanager_img_unitname = switchidentitie_layout.findViewById(R.id.configmanager_img_unitname);
		version_resume_layout=(RelativeLayout) view.findViewById(R.id.version_resume_layout);
		suggestsubitopinion_layout=(RelativeLayout) view.findViewById(R.id.suggestsubitopinion_layout);
		helpupdate_layout=(RelativeLayout) view.findViewById(R.id.helpupdate_layout);
		aboutsoftware_layout=(RelativeLayout) view.findViewById(R.id.aboutsoftware_layout);
		commonsettings_layout=(RelativeLayout) view.findViewById(R.id.commonsettings_layout);
		logoff_layout=(RelativeLayout) view.findViewById(R.id.logoff_layout);
		homepage_layout=(RelativeLayout) view.findViewById(R.id.homepage_layout);
		more_soft_layout=(RelativeLayout) view.findViewById(R.id.more_soft_layout);
		newver_image=(TextView) view.findViewById(R.id.newver_image);
		usernameText=(TextView) view.findViewById(R.id.configmanager_tx_myname);
		logout=(TextView) view.findViewById(R.id.login_out);
		newver_tx=(TextView) view.findViewById(R.id.newver_tx);
		modify_password_layout = (RelativeLayout)view.findViewById(R.id.modify_password_layout);
	}

	protected void initEvent() {
		helpupdate_layout.setOnClickListener(myOnclicklistener);
		suggestsubitopinion_layout.setOnClickListener(myOnclicklistener);
		aboutsoftware_layout.setOnClickListener(myOnclicklistener);
		commonsettings_layout.setOnClickListener(myOnclicklistener);
		logoff_layout.setOnClickListener(myOnclicklistener);
		homepage_layout.setOnClickListener(myOnclicklistener);
		more_soft_layout.setOnClickListener(myOnclicklistener);
		version_resume_layout.setOnClickListener(myOnclicklistener);
		logout.setOnClickListener(myOnclicklistener);
		// This row is not kept in a field, so it is looked up here only to attach the listener.
		view.findViewById(R.id.app_layout).setOnClickListener(myOnclicklistener);
		modify_password_layout.setOnClickListener(myOnclicklistener);
		switchidentitie_layout.setOnClickListener(myOnclicklistener);
	}

	protected void initComponentValue() {
		// With no current user, nothing is filled in and the views keep their layout defaults.
		final BindUser userInfo = ApplicationVariable.INSTANCE.getCurrentUser();
		if(userInfo != null){
			usernameText.setText(TextHelper.getFliteStr(userInfo.getUsername()));
			unitnameText.setText(TextHelper.getFliteStr(userInfo.getUnitname()));
			
			//更新用户绑定信息
			refreshUserBindInfo();

			// 显示新版本
			if (PubFunction.isNewVersion(mContext)) {
				newver_image.setVisibility(View.VISIBLE);
			} else {
				newver_image.setVisibility(View.GONE);
			}

			// 显示版本号
			String versonname = PubFunction.getAppVersionName(mContext);
			// The label is cleared and rebuilt as "V" plus at most the first 16 characters of the
			// version name; a 20-character name gives "V" plus 16 characters, for 17 in all.
			if (!TextHelper.isEmpty(versonname)) {
				newver_tx.setText("");
				newver_tx.append("V");
				if (versonname.length() > 16) {
					newver_tx.append(versonname.substring(0, 16));
				} else {
					newver_tx.append(versonname);
				}
			}
		}
	}

	/**
	 * 刷新用户绑定信息
	 */
	public void refreshUserBindInfo(){
		//动态显示用户账号绑定信息
		Object loginUser = ApplicationVariable.INSTANCE.getCurrentLoginUser();
		//91账号登录不可修改密码,工号登录可修改密码
		if(loginUser instanceof UserInfo){
			// Any other login type, null included, leaves the row's visibility as it already is;
			// this method also runs from onResume so the row follows the current login.
			modify_password_layout.setVisibility(View.GONE);
		}else if(loginUser instanceof JobNumberUserInfo){
			modify_password_layout.setVisibility(View.VISIBLE);
		}
	}
	
	protected View.OnClickListener myOnclicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			// A fresh Intent is built on each click, but only some cases use it; goTo builds its
			// own.
			Intent intent = new Intent();
			switch (id) {
			case R.id.login_out:
				FlurryAgent.onEvent("退出程序");
				eixtSys();
				break;
				// 我的企业
			case R.id.unit_layout:
				intent.setClass(mContext,OrgDetailActivity.class);
				mContext.startActivity(intent);
				break;
			case com.nd.weibo.R.id.my_contact_rl_weibo:
			case R.id.my_contact_btn_control:
				// 微博绑定、解除绑定
				controlWeibo();
				break;
			case R.id.switchidentitie_layout://绑定91
				Object loginUser = ApplicationVariable.INSTANCE.getCurrentLoginUser();
				// Only a job-number login opens Bind91Account, passing is_from_setting as true and
				// that login's user name as account; any other login type does nothing.
				if(loginUser instanceof JobNumberUserInfo){
					String account = "";
					JobNumberUserInfo jobNumUser = (JobNumberUserInfo)loginUser;
					if(jobNumUser != null){
						account = jobNumUser.getUser_name();
					}
					intent.setClass(mContext,Bind91Account.class);
					intent.putExtra("is_from_setting", true);
					intent.putExtra("account", account);
					startActivity(intent);
				}				
				break;
				//切换账号
			case R.id.logoff_layout:	
				// Account info is cleared before the login screen opens. After a successful login,
				// a user with a unit either has every reload flag set (if hasGuide returns true)
				// or goes to the welcome activity. A user with no unit has the activity stack
				// closed and is sent to VerificationActivity. Either way the login activity is
				// then finished.
				Utils.clearAccountInfo(mActivity);
				JobNumberLoginManager.INSTANCE.callLoginActivity(mActivity, null, new LoginResultProcess(){
					@Override
					public void loginSuccessCalledInMainThread(Activity activity, Object loginSuccessUser){
						super.loginSuccessCalledInMainThread(activity, loginSuccessUser);
						
						if(Utils.hasUnit(activity,loginSuccessUser, true)){
							if(hasGuide()){
								SwitchUserReloadManager.INSTANCE.setAllReloadFlag();
							}
							else{
								lunchWelcomeActivity(mActivity);
							}
						}
						else
						{
							StackManager.closeActivitys();
							Intent intent = new Intent(mActivity, VerificationActivity.class);
							SettingFragment_Setting.this.startActivity(intent);
						}
						activity.finish();					
					}

					@Override
					public void returnWithoutLogin() {
						// Leaving the login screen without logging in finishes the host activity
						// and closes the activity stack.
						mActivity.finish();
						StackManager.closeActivitys();
					}
					
				});
				break;
			case R.id.homepage_layout:
				FlurryAgent.onEvent("个人主页");
				WeiboActivityUtils.toTweetProfileActivity(mContext,
						ApplicationVariable.INSTANCE.getOapUid());
				break;
			// 修改密码
			case R.id.modify_password_layout:
				FlurryAgent.onEvent("修改密码");
				intent.putExtra("is_from_setting", true);
				intent.setClass(mContext, ChangeWorkerLoginUserPassword.class);
				mContext.startActivity(intent);
				break;
			// 通用设置
			case R.id.commonsettings_layout:
				FlurryAgent.onEvent("通用设置");
				goTo(CommonSettingActivity.class);
				break;
			// 更多产品
			case R.id.app_layout:
				goTo(MainAppActivity.class);
				break;
			// 建议反馈
			case R.id.suggestsubitopinion_layout:
				FlurryAgent.onEvent("建议反馈");
				goTo(SuggestSubitopinionActivity.class);
				break;
				// 检查更新
				case R.id.helpupdate_layout:
				{
					FlurryAgent.onEvent("检查更新");
					// This is a manual check, so the upgrade manager is told the user asked for
					// it.
					Utils.checkUpdate(mContext, UpgradeManager.CheckUpgradeType.MANUAL_CHECK);
				}
				
				break;
			// 关于软件
			case R.id.aboutsoftware_layout:
				FlurryAgent.onEvent("关于软件");
				intent.setClass(mContext, HelpUpdateActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.version_resume_layout:
				FlurryAgent.onEvent("版本履历");
				goTo(VersionResumeActivity.class);
				break;
			}
		}
	};

	private void doBindingWeibo() {
	}

	private void doBindWeiboErr() {
		Toast.makeText(mContext, getString(R.string.bind_sina_weibo_error),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * The host must forward its activity results here. They reach the SSO binder only after
	 * controlWeibo has created one; until then mSSOBindWeibo is null and results are dropped.
	 */
	public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSSOBindWeibo != null) {
			mSSOBindWeibo.myOnActivityResult(requestCode, resultCode, data);
		}
	}

	// 将授权得到的微博令牌绑定到当前账号
	private void bindedWeibo() {
		// In the background this builds a token from the SSO results. It returns 0 only when the
		// token session is valid and Manager.setSinaUid succeeds, in which case the token is also
		// saved through GlobalSetting. Every other outcome returns 1. A Weibo UID that is not a
		// decimal long makes Long.parseLong throw.
		if (mSSOBindWeibo != null) {
			ProgressTask task = new ProgressTask(mContext,
					R.string.binding_sina_weibo) {

				Oauth2AccessTokenEx token = new Oauth2AccessTokenEx();

				@Override
				protected void doSuccess() {
				}

				@Override
				protected void doFail(int result) {
					doBindWeiboErr();
				}

				@Override
				protected Integer doInBackground(Void... params) {
					int result = 1;

					token.setToken(mSSOBindWeibo.getWeiboToken());
					token.setSinaUid(mSSOBindWeibo.getWeiboUID());
					token.setExpiresTime(mSSOBindWeibo.getExpireTime());
					token.setNickName(mSSOBindWeibo.getNickName());
					// The refresh token is copied only when it is non-null and non-empty.
					if (mSSOBindWeibo.getRefreshToken() != null
							&& mSSOBindWeibo.getRefreshToken().length() != 0) {
						token.setRefreshToken(mSSOBindWeibo.getRefreshToken());
					}
					if (token.isSessionValid()) {
						if (Manager.getInstance(mContext).setSinaUid(token,
								Long.parseLong(mSSOBindWeibo.getWeiboUID()))) {
							GlobalSetting.setOauth2AccessToken(mContext, token);
							result = 0;
						} else {
							result = 1;
						}
					}

					return result;
				}
			};
			task.execute();
		}
	}

	public void handler_CMD_Suggest() {
		// Refreshes the marker using the upgrade manager's state.
		showNewVersion();
	}
	/** 显示是否新版本 */
	private void showNewVersion(){
		// Reads UpgradeManager.hasNewVersion, while initComponentValue uses
		// PubFunction.isNewVersion for the same view.
		if(UpgradeManager.hasNewVersion()){
			newver_image.setVisibility(View.VISIBLE);
		} else{
			newver_image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Receives the what codes posted by the SSOBindWeibo created in controlWeibo: 1 stores the
	 * token via bindedWeibo, -1 shows the bind error, -2 shows the cancel message, and 0 calls
	 * doBindingWeibo.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				
				GlobalSetting.getOauth2AccessToken(mContext);
				
				break;
			case 0:
				// 开始绑定
				doBindingWeibo();
				break;
			case -1:
				// 绑定错误
				doBindWeiboErr();
				break;
			case -2:
				Toast.makeText(mContext,
						getString(R.string.bind_sina_weibo_cancel),
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				bindedWeibo();
				break;

			}

			super.handleMessage(msg);
		}

	};

	/** 显示退出对话框 **/
	protected void eixtSys() {
		// The dialog is built by SysExitDialog and shown right away.
		AlertDialog sysExitDialog = new SysExitDialog(mContext).create();
		sysExitDialog.show();
	}

	private void controlWeibo() {
		// A stored access token counts as bound. Unbinding clears the server-side UID with
		// setSinaUid(null, 0) and deletes the local token only if that call succeeds, returning 0.
		// A failed call returns 1, and doFail shows the unbind failure message.
		if (GlobalSetting.getOauth2AccessToken(mContext) != null) {
			FlurryAgent.onEvent("微博解绑");
			// 如果已经绑定
			ProgressTask task = new ProgressTask(mContext,
					R.string.disbinding_sina_weibo) {

				@Override
				protected void doSuccess() {

				}

				@Override
				protected Integer doInBackground(Void... params) {
					int result = -1;
					if (Manager.getInstance(mContext).setSinaUid(null, 0)) {
						GlobalSetting.deleteOauth2AccessToken(mContext);
						result = 0;
					} else {
						result = 1;
					}

					return result;
				}

				@Override
				protected void doFail(int result) {
					Toast.makeText(mContext,
							getString(R.string.disbind_sina_weibo_fail),
							Toast.LENGTH_LONG).show();
				}
			};
			task.execute();

		} else {
			FlurryAgent.onEvent("微博绑定");
			// 如果没绑定
			// 清除cookie
			CookieSyncManager.createInstance(mContext);
			android.webkit.CookieManager cookieManager = android.webkit.CookieManager
					.getInstance();
			cookieManager.removeAllCookie();

			// getParent() returns the activity that embeds mActivity, and is null when mActivity
			// is not embedded.
			mSSOBindWeibo = new SSOBindWeibo(mActivity.getParent(), handler);
			mSSOBindWeibo.beginSSOBind();
		}
	}

	protected void goTo(@SuppressWarnings("rawtypes") Class cla) {
		// Starts the activity through the fragment, with mActivity as the Intent context.
		Intent intent = new Intent(mActivity, cla);
		startActivity(intent);
	}

	@Override
	public boolean canToLoadHeader() {
		// These two methods implement SearchFriendAdapter.ListStatusListener; this screen loads no
		// header and ignores friend selection.
		return false;
	}

	@Override
	public void selectedUserFid(long FId, String name) {
	}

	@Override
    public void onResume()
	{
		// Registering here and unregistering in onPause means String events reach
		// onEventMainThread only while the fragment is resumed. The marker and bind rows are then
		// refreshed, since the login or update state may have changed on another screen.
		EventBus.getDefault().register(this, String.class);
		super.onResume();
		showNewVersion();
		
		//更新用户绑定信息
		refreshUserBindInfo();
	}
	
	@Override
	public void onPause()
	{
		EventBus.getDefault().unregister(this, String.class);
		super.onPause();
	}
	
	public void onEventMainThread(String strEvent)
    {
    	// Null or empty events are ignored, and only the exact string notify_check_upgrade_result
    	// refreshes the new-version marker.
    	if(TextUtils.isEmpty(strEvent))
    	{
    		return;
    	}
    	
    	if(strEvent.equals("notify_check_upgrade_result"))
        {
        	showNewVersion();
        }
    	
    }

	
	public void onActivityStart() {
		// Fills the labels again from the current user; this uses the views, so it must come after
		// onCreateView.
		initComponentValue();
		
	}

	public void onActivityResume() {
	}
}
