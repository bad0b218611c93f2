/*
 * Hosts a registration web page in a WebView and, once the page reports a newly created unit
 * through a JavaScript bridge, signs the user into that unit and opens the main screen. Two
 * handlers split the UI work: `handler` drives the page-loading spinner and the title from WebView
 * progress, and `mHandler` lets the background switch thread show the login dialog or an error
 * toast. The call order matters: `initWebView` appends the session id to `url` and creates
 * `mProgressDialog`. Both must happen before `initComponent` styles the dialog and `_onCreate`
 * loads the page.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.contact.business.ContactOapRequestProces;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;

public class CreateUnitActivity extends HeaderActivity implements View.OnTouchListener, GestureDetector.OnGestureListener{

	protected WebView mWebView;
	protected ProgressDialog mProgressDialog;
	private final String TAG = CreateUnitActivity.class.getSimpleName();
	/**
	 * This is the base registration address. `initWebView` appends "&sid=" plus the current
	 * session id when a user is signed in, so the loaded URL depends on login state.
	 */
	protected String url = Configuration.getOAServiceUrl() 
							+ "/m_login/register_submit?type=91uandroid&h=0";
	
	private ProgressDialog mInitDialog;
	private ProgressDialog mDialog;
	/**
	 * This handler lets the worker thread touch the UI. `what` 1 shows the login error toast, and
	 * any other value (2 from `create_unit_succeed`) shows `mInitDialog`.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ToastUtils.display(CreateUnitActivity.this, getString(R.string.oap_login_error));
			} else {
				onBegin();
			}
			super.handleMessage(msg);
		}
		
	}; 
	
	@Override
	public boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.create_unit);
		initComponent();//初始化所有控件
		initEvent();//初始化事件所有监听事件
		// This must come after `initComponent`, because `url` only gains its session id inside
		// `initWebView`.
		loadurl(mWebView, url);
		return true;
	}
	
	@Override 
	protected void onStart() //确认Activity可见之后调用
	{
		super.onStart();
		initComponentValue();
	}
	
	@Override
	protected void initComponent()
	{
		super.initComponent();
		initWebView();
		// `mProgressDialog` is created at the end of `initWebView`, so this styling would hit null
		// if those calls were reordered.
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getResources().getString(com.nd.album.R.string.wait) );
		mInitDialog = new ProgressDialog(this);
		mInitDialog.setMessage(getString(R.string.init_logging));
		mInitDialog.setIndeterminate(true);
		mInitDialog.setCancelable(true);
		
		// On the first Back press, this sets the global login-stop flag. It returns false, so the
		// cancelable dialog still handles the key and closes.
		mInitDialog.setOnKeyListener(new DialogOnKeyListener());
	}
	
	@Override
	protected void initEvent()
	{
		super.initEvent();
		
		//---------------设置触摸和长按监听事件----------------
		mWebView.setOnTouchListener(this);
		mWebView.setLongClickable(true);
	}

	public void initWebView() {
		mWebView = (WebView) findViewById(R.id.create_unit_webView);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSupportZoom(true);// 设置支持缩放	
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebViewClient);
		
		// For example, with session id "abc" the URL becomes
		// ".../register_submit?type=91uandroid&h=0&sid=abc".
		if(ApplicationVariable.INSTANCE.getCurrentUserInfo()!=null)
		{
			url+="&sid="+	ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId();
		}
		
		// This exposes `RunJavaScript` to page scripts as "myjs", which is how the page reports a
		// created unit.
		mWebView.addJavascriptInterface(new RunJavaScript(), "myjs");
		mProgressDialog = new ProgressDialog(this);
	}
	
	
	public void setCookie(){
		
	}
	
	/**
	 * The work is posted to the UI thread. `Msg_start` is sent before loading so the spinner and
	 * "loading" title appear first. Any exception from loading is printed and swallowed.
	 */
	public void loadurl(final WebView view, final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(Msg_start);
				try {
					setCookie();
					view.loadUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
		
			}

		});
	}


    /**
     * This runs on the worker thread started by `create_unit_succeed`. It resets IMS login state
     * and authenticates into the given unit and uid. On `HttpException`, or when the current-user
     * query yields no `BindUser`, it posts `what` 1, dismisses the init dialog and stays on this
     * screen. On success it runs identity preprocessing, starts IMS, and opens `MainFrameActivty`
     * with `CLEAR_TOP`, finishing this activity.
     */
    private void switchUser(int untid,long mUid) {	
		IMSUtils.logoutInit();	  
		
		StringBuilder sb = new StringBuilder();
		UserInfo nUser = ApplicationVariable.INSTANCE.getCurrentUserInfo();
		try{
			LoginManager.loginauthentication(nUser, untid, mUid, sb);
		}
		catch(HttpException http)
		{
			mHandler.sendEmptyMessage(1);
			if (mInitDialog != null)
				mInitDialog.dismiss();
			return;
		}
		
		BindUser binduser = null;
		BaseCommonStruct bsc = new BaseCommonStruct();
		bsc.obj1 = nUser ;
		// The query writes its result into `bsc.obj2`. Only a return of 0 together with a
		// `BindUser` object counts as success.
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_GET_CURRENT_USER_91001, bsc);		
	
		if((ret == 0) && (bsc.obj2 instanceof BindUser)){
			binduser = (BindUser)bsc.obj2;
		}
	
		
		if (binduser != null) {

			Utils.switchIdentityPreprocess(CreateUnitActivity.this, nUser);
		} else {
			mHandler.sendEmptyMessage(1);
			if (mInitDialog != null)
				mInitDialog.dismiss();
			return;
		}

		Utils.startIMS();
		
		if (mInitDialog != null)
			mInitDialog.dismiss();
		
		Intent	intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(CreateUnitActivity.this, MainFrameActivty.class);
		startActivity(intent);
		this.finish();
		return;
	}
	
	
	private void onBegin()
	{
		if(mInitDialog!=null)
			mInitDialog.show();
	}
	
	
	
	
	@Override
	public void initComponentValue() //给组件初始化值
	{
		super.initComponentValue();
	}
	
	/**
	 * All three dialogs are cancelled here so none is left attached to a destroyed window.
	 */
	@Override
	protected void onDestroy() {
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.cancel();
		}
		if(mInitDialog!=null)
			mInitDialog.cancel();
		if(mDialog!=null)
			mDialog.cancel();
		super.onDestroy();
	}
	
	
	class DialogOnKeyListener implements DialogInterface.OnKeyListener
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
			{
				GlobalVariable.getInstance().setLoginStopFlag(true);
			}
			
			return false;
		}
	}
	
	final private static int Msg_Finish = 1;
	final private static int Msg_start = 0;
	/**
	 * `Msg_Finish` dismisses the spinner. `Msg_start` sets the loading title and shows the spinner
	 * only if it is not already showing. A failed `show` is caught and the dialog is cancelled.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {

				switch (msg.what) {
				case Msg_Finish:
					mProgressDialog.dismiss();
					break;

				case Msg_start:
					setActivityTitle(com.nd.album.R.string.loading);// 加载中..
					if (mProgressDialog != null && !mProgressDialog.isShowing()) {
						try {
							mProgressDialog.show();//这里，有时候异常，使用异常进行捕捉
						} catch (Exception e) {
							e.printStackTrace();
							if(mProgressDialog != null){
								mProgressDialog.cancel();
							}
						}
					}
					break;

				default: // 默认返回情况
					break;
				}
		
			}
			super.handleMessage(msg);
		}
	};

	class RunJavaScript //JavaScript 调用
	{
		
		public void create_unit_succeed(String unitidStr,String unitName)
		{
			// A non-numeric id throws `NumberFormatException` here, before any thread starts.
			final int unitid  = Integer.valueOf(unitidStr);
			
			new Thread()
			{
				@Override
				public void run()
				{
					// `what` 2 makes `mHandler` show the init dialog on the UI thread.
					mHandler.sendEmptyMessage(2);
		
		
					// By default the current user's uid is used. It is replaced by the uid of the
					// first bound user whose unit id matches. If fetching the list fails, the
					// error is printed, the list stays null, and the global list is not updated.
					long mUid = ApplicationVariable.INSTANCE.getCurrentUser().getUid();
					ArrayList<BindUser> resulList = null;
					try {
						resulList = ContactOapRequestProces.getInstance().getBindUserList(-1);
						GlobalVariable.getInstance().setBind_users_list(resulList);
					} catch (HttpException e) {						
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (null != resulList) {
						for (int i = 0; i < resulList.size(); i++) {
							BindUser bindUser = resulList.get(i);
							if (bindUser.getUnitid() == unitid) {
								mUid = bindUser.getUid();
								break;
							}
						}
					}
					
					switchUser(unitid,mUid);				
				}
			}.start();
			
		}
	}

	WebChromeClient mWebChromeClient = new WebChromeClient() { // android
																// 可以获得标题
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress runs from 0 to 100. Only completion sends `Msg_Finish` to hide the spinner.
			if (newProgress == 100)
				handler.sendEmptyMessage(Msg_Finish);
		}

		@Override
		/**
		 * 获取网页标题
		 */
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setActivityTitle(title);
		}

	};

	private WebViewClient mWebViewClient = new WebViewClient() { // 解决webview中网页跳回系统浏览器
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every in-page navigation shows the spinner again, and completion hides it through
			// `onProgressChanged`.
			handler.sendEmptyMessage(Msg_start);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every gesture callback below returns false, so the detector reports the touch as
		// unhandled and the WebView keeps its own scrolling and zooming.
		return mygesture.onTouchEvent(event);
	}

	GestureDetector mygesture = new GestureDetector(this);

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {


	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
	
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

}
