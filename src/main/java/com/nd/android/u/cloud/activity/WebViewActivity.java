/*
 * Shows a web page in an activity that is set up from intent extras: the address, a title, toolbar
 * and header visibility, a cookie, zoom, a subscription id and web-only mode. Page-load events
 * from the WebViewClient and WebChromeClient post message 0 or 1 to the handler, which switches
 * the spinner and refresh icon and updates the back and forward buttons. Page script reaches the
 * activity through the object exposed as "android" to close it, open a year-month picker and read
 * the chosen value, which is also pushed back into the page through setMonth. Downloads started by
 * the page split two ways: a Content-Disposition naming an .amr file is played with a popup
 * animation, from a cached file or after fetching it, and anything else goes to a DownloadModule.
 * The activity registers for String events on EventBus in onCreate, unregisters in onDestroy, and
 * closes itself when an unsubscribe event carries its own id.
 */
package com.nd.android.u.cloud.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.ProgressDownloadManager;
import com.common.audio.AudioAnimManager;
import com.common.widget.DatePopupWindow;
import com.nd.android.u.Configuration;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.chat.ui.widge.AnimImageView;
import com.nd.android.u.cloud.helper.DownloadModule;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {
	private static int CURRENT = 0;

	/**
	 * 启动参数 链接地址
	 */
	public static String EXTARS_WEBVIEW_URL = "extars_webview_url";

	/**
	 * 启动参数 是否隐藏底部工具栏
	 */
	public static String EXTARS_WEBVIEW_BOTTOMHIDE = "extars_webview_bottomhide";

	/**
	 * 启动参数 标题
	 */
	public static String EXTARS_WEBVIEW_NEED_TITLE = "extars_webview_title";

	/**
	 * onCreate reads this key with getBoolean into redesk, so it is false when the key is absent.
	 */
	public static String EXTARS_WEBVIEW_RETURN = "extars_webview_return";

	/**
	 * Read into webViewRefresh only when the key is present; otherwise the field stays false.
	 */
	public static String EXTARS_WEBVIEW_REFRESH = "extars_webview_refresh";

	/**
	 * 启动参数 是否设置cookie
	 */
	public static String EXTARS_WEBVIEW_HASCOOKIE = "extars_webview_hascookie";

	/**
	 * 启动参数 是否支持缩放
	 */
	public static String EXTARS_WEBVIEW_ZOOMSUPPORT = "extars_webview_zoomsupport";

	/**
	 * When true, initComponent hides both the bottom toolbar and the header, whatever the
	 * bottom-hide extra says.
	 */
	public static String EXTARS_WEBVIEW_WEBONLY = "extars_webview_webonly";

	/**
	 * Optional subscription id; onEventMainThread compares it with the id in incoming unsubscribe
	 * events.
	 */
	public static String EXTARS_WEBVIEW_PSPID = "extars_webview_pspid";
	/**
	 * Prefix of an unsubscribe event string; the rest of the string is the subscription id.
	 */
	public static String UNSUB_PSP = "unsub_psp_";

	private String mPspId;

	/**
	 * TAG
	 */
	private final String TAG = "NewWebViewActivity";

	/**
	 * 标题栏文本
	 */
	private TextView activitytitle;

	/**
	 * WebView
	 */
	private WebView mWebView;

	/**
	 * 是否可以返回
	 */
	private boolean webviewCanBack = true;

	/**
	 * 进度条
	 */
	private ProgressBar progressBar;

	/**
	 * 默认返回键
	 */
	private Button backapppage;

	/**
	 * 刷新
	 */
	private ImageView refresh_page;

	/**
	 * 主页
	 */
	private ImageView homepage;

	/**
	 * 后退
	 */
	private ImageView backpage;

	/**
	 * 前进
	 */
	private ImageView forwardpage;

	/**
	 * 重载
	 */
	private ImageView reloadpage;

	/**
	 * 工具栏
	 */
	private ViewGroup footViewGroup;

	/**
	 * 主页
	 */
	private LinearLayout homepagely;

	/**
	 * 后退
	 */
	private LinearLayout backpagely;

	/**
	 * 前进
	 */
	private LinearLayout forwardpagely;

	/**
	 * 重新加载
	 */
	private LinearLayout reloadpagely;

	/**
	 * 地址
	 */
	private String url;

	/**
	 * 底部是否隐藏
	 */
	private boolean webViewBottomHide = false;

	private boolean webViewRefresh = false;

	/**
	 * 需要设置的标题
	 */
	private String needTitle = "";

	/**
	 * 是否需要cookie
	 */
	private boolean hasCookie = false;

	/**
	 * 是否支持缩放
	 */
	private boolean zoomsupport = true;

	/**
	 * Set from EXTARS_WEBVIEW_RETURN in onCreate; false when that extra is missing.
	 */
	boolean redesk;

	/**
	 * Created in onCreate and used by startDownloadAudio to fetch .amr files before they are
	 * played.
	 */
	private ProgressDownloadManager mDownloadManager;

	/**
	 * Runs on the thread that creates the activity, the main thread, so every view change below
	 * happens there even when the message comes from a WebView callback. Code 0 shows the spinner
	 * and hides the refresh icon, code 1 reverses that and updates the toolbar, and SET_DATE
	 * pushes mDateString into the page.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				
				switch (msg.what) {
				case 0:
					progressBar.setVisibility(View.VISIBLE);
					refresh_page.setVisibility(View.GONE);
					break;
				case 1:
					initToolbarImg();
					progressBar.setVisibility(View.GONE);
					refresh_page.setVisibility(View.VISIBLE);
					break;
				case WebViewActivity.SET_DATE:
					// mDateString has the form year-hyphen-month, as built in dateSetListener, so
					// a month of 3 ends the argument with "-3" and no zero padding.
					mWebView.loadUrl("javascript:setMonth('" + mDateString + "')");
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The extras are read before initComponent because initComponent and initWebViewComponent use
	 * webViewBottomHide, zoomsupport and mIsWebOnly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_web_view);

		mWebView = (WebView) findViewById(R.id.webview);

		// The activity must be started with extras; getExtras() returns null otherwise and this
		// line fails before the null check below is reached.
		url = getIntent().getExtras().getString(EXTARS_WEBVIEW_URL);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(EXTARS_WEBVIEW_NEED_TITLE))
				needTitle = bundle.getString(EXTARS_WEBVIEW_NEED_TITLE);

			redesk = bundle.getBoolean(EXTARS_WEBVIEW_RETURN);

			// Each optional key only overrides the field's default when it is present in the
			// bundle.
			if (bundle.containsKey(EXTARS_WEBVIEW_BOTTOMHIDE))
				webViewBottomHide = bundle.getBoolean(EXTARS_WEBVIEW_BOTTOMHIDE);
			if (bundle.containsKey(EXTARS_WEBVIEW_REFRESH))
				webViewRefresh = bundle.getBoolean(EXTARS_WEBVIEW_REFRESH);
			if (bundle.containsKey(EXTARS_WEBVIEW_HASCOOKIE))
				hasCookie = bundle.getBoolean(EXTARS_WEBVIEW_HASCOOKIE);
			if (bundle.containsKey(EXTARS_WEBVIEW_ZOOMSUPPORT))
				zoomsupport = bundle.getBoolean(EXTARS_WEBVIEW_ZOOMSUPPORT);
			if (bundle.containsKey(EXTARS_WEBVIEW_PSPID)) {
				mPspId = bundle.getString(EXTARS_WEBVIEW_PSPID);
			}
			if (bundle.containsKey(EXTARS_WEBVIEW_WEBONLY)) {
				mIsWebOnly = bundle.getBoolean(EXTARS_WEBVIEW_WEBONLY);
			}
		}
		// 初始化控件
		initComponent();
		// 设置标题
		activitytitle.setText(needTitle);
		// 加载地址
		loadurl(mWebView, url);
		
		mDownloadManager = new ProgressDownloadManager();
		// Events of type String are delivered to onEventMainThread; this registration is undone in
		// onDestroy.
		EventBus.getDefault().register(this, String.class);

	}

	/**
	 * Binds the views, routes every toolbar and header click through the single imgOnClick
	 * listener, sets up audio playback and the WebView, and then exposes the script bridge.
	 */
	@Override
	public void initComponent() {
		backapppage = (Button) findViewById(R.id.app_header_btn_left);
		activitytitle = (TextView) this.findViewById(R.id.app_text_title);
		progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
		refresh_page = (ImageView) findViewById(R.id.refresh_page);
		homepage = (ImageView) findViewById(R.id.home_page);
		backpage = (ImageView) findViewById(R.id.back_page);
		forwardpage = (ImageView) findViewById(R.id.forward_page);
		reloadpage = (ImageView) findViewById(R.id.reload_page);
		footViewGroup = (ViewGroup) findViewById(R.id.webview_foot);
		homepagely = (LinearLayout) findViewById(R.id.home_page_layout);
		backpagely = (LinearLayout) findViewById(R.id.back_page_layout);
		forwardpagely = (LinearLayout) findViewById(R.id.forward_page_layout);
		reloadpagely = (LinearLayout) findViewById(R.id.reload_page_layout);

		refresh_page.setOnClickListener(imgOnClick);
		homepagely.setOnClickListener(imgOnClick);
		backpagely.setOnClickListener(imgOnClick);
		forwardpagely.setOnClickListener(imgOnClick);
		reloadpagely.setOnClickListener(imgOnClick);
		backapppage.setOnClickListener(imgOnClick);

		mWebView = (WebView) findViewById(R.id.webview);

		// The footer follows the bottom-hide extra, but web-only mode below can still hide it
		// afterwards.
		if (webViewBottomHide) {
			footViewGroup.setVisibility(View.GONE);
		} else {
			footViewGroup.setVisibility(View.VISIBLE);
		}
		
		// Must exist before any page download, because the download listener and the download
		// callbacks call mAudioAnimManager.
		mAudioAnimManager = new AudioAnimManager(this);
		mAudioAnimManager.setOnPlayAudioAnimListener(audioAnimListener);
		// 初始化WEBVIEW
		initWebViewComponent();
		
		// Page script calls these methods as window.android; only methods marked
		// @JavascriptInterface are reachable.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "android");
		
		if (mIsWebOnly) {
			footViewGroup.setVisibility(View.GONE);
			findViewById(R.id.recent_header).setVisibility(View.GONE);
		}

	}
	
	/**
	 * Created inside showAudioAnim, so onAnimPlaying depends on onPrepare having shown the popup
	 * first.
	 */
	private AnimImageView mAnimImageView;
	/**
	 * Builds the 100 dp square popup only the first time and reuses it afterwards. Together with
	 * setOutsideTouchable, the empty background drawable lets a tap outside dismiss it, which
	 * stops playback through onAnimDismissListener.
	 */
	private void showAudioAnim() {
		if (mAnimPop == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.pop_audio_anim, null);
			mAnimImageView = (AnimImageView) view.findViewById(R.id.animAudio);
			mAnimImageView.setMyTalk(true);
			int size = DisplayUtil.dip2px(this, 100);
			mAnimPop = new PopupWindow(view, size, size);
			mAnimPop.setOnDismissListener(onAnimDismissListener);
			mAnimPop.setBackgroundDrawable(new BitmapDrawable());
			mAnimPop.setOutsideTouchable(true);
		}
		
		mAnimImageView.showState(3);
		mAnimPop.showAtLocation(mWebView, Gravity.CENTER, 0, 0);
	}
	

	/**
	 * Turns on JavaScript, applies the zoom flag to both zoom support and the built-in controls,
	 * and installs the load, progress, title and download callbacks.
	 */
	public void initWebViewComponent() {
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setSupportZoom(zoomsupport);
		mWebView.getSettings().setBuiltInZoomControls(zoomsupport);
		// Pages are always fetched from the network and never served from the cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 设置网页加载的过程事件
		mWebView.setWebViewClient(new WebViewClient() {

			// Only shows the spinner; returning the default result lets the WebView load the new
			// address itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				handler.sendEmptyMessage(0);
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Only full progress ends the spinner and refreshes the back and forward state;
				// lower values change nothing.
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A non-empty title passed in the extras always wins over the page's own title.
				if (needTitle != null && needTitle.length() > 0) {
					activitytitle.setText(needTitle);
				} else {
					activitytitle.setText(title);
				}
			}

		});

		// 添加下载的监听器
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
	}

	/**
	 * Shows the spinner before loading. setCookie runs first so that the first request already
	 * carries the cookie, and any exception is only printed.
	 */
	public void loadurl(final WebView view, final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				try {
					// 设置cookie
					if (hasCookie)
						setCookie();
					view.loadUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stores "Client-Type=mobile" for the activity's url field rather than for the address being
	 * loaded, then syncs the cookie store.
	 */
	public void setCookie() {
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(mWebView.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "Client-Type=mobile");
		cookieSyncManager.sync();
	}

	/**
	 * Same flow as loadurl but reloads the current page without setting the cookie again.
	 */
	public void reloadurl(final WebView view) {
		runOnUiThread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				try {
					view.reload();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private OnClickListener imgOnClick = new OnClickListener() {
		public void onClick(View v) {
			final int viewId = v.getId();
			if (viewId == R.id.home_page_layout) {
				// 回到历史记录中的第一页
				int wbehist = -1;
				while (mWebView.canGoBackOrForward(wbehist)) {
					wbehist--;
				}
				mWebView.goBackOrForward(wbehist + 1);
			} else if (viewId == R.id.back_page_layout) {
				if (mWebView.canGoBack() == true) {
					mWebView.goBack();
				}
			} else if (viewId == R.id.forward_page_layout) {
				if (mWebView.canGoForward() == true) {
					mWebView.goForward();
				}
			} else if (viewId == R.id.app_header_btn_left) {
				// The header's left button closes the activity rather than stepping back in page
				// history.
				finish();
			} else if (viewId == R.id.refresh_page || viewId == R.id.reload_page_layout) {
				reloadurl(mWebView);
			}
		}
	};

	/**
	 * 初始化Toolbar图片状态
	 */
	private void initToolbarImg() {
		// Called when a page reaches full progress; disabled buttons get the gray image and stop
		// taking clicks.
		if (mWebView.canGoBack() == true) {
			backpage.setImageResource(R.drawable.toolbar_back_normal);
			backpagely.setClickable(true);
		} else {
			backpage.setImageResource(R.drawable.toolbar_back_disable);
			backpagely.setClickable(false);
		}
		if (mWebView.canGoForward() == true) {
			forwardpage.setImageResource(R.drawable.toolbar_forward_normal);
			forwardpagely.setClickable(true);
		} else {
			forwardpage.setImageResource(R.drawable.toolbar_forward_disable);
			forwardpagely.setClickable(false);
		}
	}

	/**
	 * Its methods are called from page script on a WebView thread rather than the main thread,
	 * which is why showDatePicker moves its work with runOnUiThread.
	 */
	final class JavaScriptInterface {

		@JavascriptInterface
		public void quitGame() {
			finish();
		}
		@JavascriptInterface
		public void showDatePicker(final String date) {
			runOnUiThread(new Runnable() {
			@Override
			public void run() {
			Log.d("debug", "showDatePicker:" + date);
			int year = 0;
			int month = 0;
			// A null date only logs and leaves year and month at 0, so the picker opens on today.
			if (date == null) {
				com.nd.android.u.utils.Log.e(TAG, "date-->" + date);
			} else {
				mArrayDate = date.split("-");
				// At least one hyphen is needed before anything is parsed; a string without one
				// also leads to today.
				if (mArrayDate != null && mArrayDate.length > 1 && mArrayDate[0] != null && mArrayDate[1] != null) {
					year = CommUtil.parseInt(mArrayDate[0]);
					month = CommUtil.parseInt(mArrayDate[1]);
				}
			}
			// The picker is built once and reused; its date callback is dateSetListener.
			if (mDatePicker == null) {
				LayoutInflater liDatePickerControl = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View dialogView = liDatePickerControl.inflate(R.layout.datectrlyearmonth, null, false);
				mDatePicker = new DatePopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
				mDatePicker.setOnDateSetListener(dateSetListener);
				mDatePicker.setBackgroundDrawable(new BitmapDrawable());
				mDatePicker.setOutsideTouchable(true);
			}
			// Either part being 0 makes the picker fall back to today instead of the page's value.
			if (year != 0 && month != 0) {
				mDatePicker.SetDateInfo(year, month);
			} else {
				mDatePicker.SetToday();
			}
			mDatePicker.showAtLocation(mWebView, Gravity.CENTER, 0, 0);
			}
			});
		}
		
		/**
		 * Returns the last value picked in this activity, or null if nothing has been picked yet.
		 */
		@JavascriptInterface
		public String getDate() {
			return mDateString;
		}
	}
	/**
	 * Handler message code that pushes mDateString into the page; it must not equal the codes 0
	 * and 1 used for loading.
	 */
	public static final int SET_DATE = 3;
	public static final int DIALOG_ID = 1;
	private DatePopupWindow mDatePicker;
	private String mDateString;
	private String[] mArrayDate;
	/**
	 * Keeps only the year and month, drops the day, and sends the result to the page's setMonth
	 * function right away.
	 */
	private DatePopupWindow.onDateSetListener dateSetListener = new DatePopupWindow.onDateSetListener() {
		
		@Override
		public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
			mDateString = new StringBuilder(String.valueOf(year))
				.append("-").append(monthOfYear).toString();
			
			//post to javascript
			mWebView.loadUrl("javascript:setMonth('" + mDateString + "')");		
		}
	};

	private boolean mIsWebOnly;
	private AudioAnimManager mAudioAnimManager;

	/**
	 * onPrepare shows the popup, onPlayFinish dismisses it, and onAnimPlaying moves the frame
	 * update onto the main thread, whatever thread reports it.
	 */
	private AudioAnimManager.onPlayAudioAnimListener audioAnimListener = new AudioAnimManager.onPlayAudioAnimListener() {
		
		@Override
		public void onPrepare() {
			showAudioAnim();
		}
		
		@Override
		public void onPlayFinish() {
			if (mAnimPop != null) {
				mAnimPop.dismiss();
			}
		}
		
		@Override
		public void onAnimPlaying(final int current) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAnimImageView.showState(current);
				}
			});
		}
	};

	private PopupWindow mAnimPop;
	/**
	 * Every dismissal, including a tap outside the popup, stops playback, so the animation and the
	 * audio end together.
	 */
	private PopupWindow.OnDismissListener onAnimDismissListener = new PopupWindow.OnDismissListener() {
		
		@Override
		public void onDismiss() {
			mAudioAnimManager.stopPlay();
		}
	};

	/**
	 * The target file comes from FileHelper for this address; an IOException is printed and
	 * nothing plays.
	 */
	private void startDownloadAudio(String url) {
		try {
			File file = FileHelper.getDefaultAudioFile(url);
			mDownloadManager.startDownload(url, file);
			mDownloadManager.setOnDownloadListener(listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private ProgressDownloadManager.onDonwloadListener listener = new ProgressDownloadManager.onDonwloadListener() {
		
		@Override
		public void onProgress(long curSize, long totalSize) {
		}
		
		@Override
		public void onFail(int res, String errMsg) {
			// A positive code is taken as a string resource id and any failure to show it is
			// swallowed; otherwise the raw message is shown.
			if (res > 0) {
				try {
					ToastUtils.display(res);
				} catch (Exception e) {
					
				}
			} else {
				ToastUtils.display(errMsg);
			}
			ToastUtils.display(WebViewActivity.this, errMsg);
		}
		
		// Playing the downloaded file goes through the same audio manager, which calls onPrepare
		// and shows the popup.
		@Override
		public void onSuccess(File file) {
			try {
				mAudioAnimManager.playAudio(file);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Decides between playing an .amr file in place and handing any other download to
	 * DownloadModule.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {  
	        @Override  
	        public void onDownloadStart(String url, String userAgent,  
	                String contentDisposition, String mimetype,  
	                long contentLength) { 
	        	com.nd.android.u.utils.Log.i("tag", "url="+url);
	        	// Splits Content-Disposition on ';' and checks each part. In "attachment;
	        	// filename=x.amr" the second part holds ".amr" after position 0, so it counts as
	        	// audio.
	        	if (!TextUtils.isEmpty(contentDisposition)) {
		            String[] content = contentDisposition.split(";");
		            boolean isAudio = false;
		            for(String item: content) {
		            	if (item.indexOf(".amr") > 0 ) {
		            		isAudio = true;
		            		break;
		            	}
		            }
		            if (isAudio) {
		            	//直接播放
		            	try {
							File file = FileHelper.getDefaultAudioFile(url);
							// A file already on disk plays at once; if it is missing, or a listed
							// exception is thrown, the code falls through to a fresh download.
							if (file != null && file.exists()) {
								com.nd.android.u.utils.Log.d("debug", "audio already download");
								mAudioAnimManager.playAudio(file);
								return;
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
		            	startDownloadAudio(url);
		            	return;
		            }
	        	}
        		// For the app's own hosts the session id is added with '?' or '&', so ".../f"
        		// becomes ".../f?sid=..." and ".../f?a=1" becomes ".../f?a=1&sid=...".
        		if (isOwnHost(url)) {
        			url += (url.contains("?") ? "&" : "?") + "sid=" + ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId();
        		}
        		// Everything that is not audio, with or without the session id, goes to the
        		// notification-based downloader.
        		startDownload(url);
	            return;  
	        }  
	  
	}  
	/**
	 * 判断下载地址是否属于应用自己的主机：配置的OAP、OA服务器，或本页面打开时url已带上会话的主机
	 */
	private boolean isOwnHost(String downloadUrl) {
		// Returns false when either address is null. Hosts are compared without regard to case,
		// and a null configured address becomes the text "null" before parsing. The third case
		// needs a non-empty session id, a page url already holding "sid=" plus that id, and the
		// same host as the page.
		if (url == null || downloadUrl == null) {
			return false;
		}
		String host = Uri.parse(downloadUrl).getHost();
		String sid = ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId();
		return host != null && (host.equalsIgnoreCase(Uri.parse(String.valueOf(Configuration.getOAPServiceUrl())).getHost())
				|| host.equalsIgnoreCase(Uri.parse(String.valueOf(Configuration.getOAServiceUrl())).getHost())
				|| !TextUtils.isEmpty(sid) && url.contains("sid=" + sid) && host.equalsIgnoreCase(Uri.parse(url).getHost()));
	}

	/**
	 * Files go into FileHelper's download folder under a random UUID name, so repeated downloads
	 * of one address never share a file name.
	 */
	private void startDownload(String url) {
		String localDir = FileHelper.getDownloadFilePath();
		DownloadModule downloadMdl = new DownloadModule(this);
		downloadMdl.setSoftName(getString(R.string.app_download));
		downloadMdl.setDownloadDirPath(localDir);
		UUID uuid = UUID.randomUUID();
		downloadMdl.setDownloadFileName(uuid.toString());
		downloadMdl.setIntentClassName(null);
		downloadMdl.setSoftUrl(url);
		downloadMdl.setDownloadIco(Configuration.NOTIFICATION_ICON);
		downloadMdl.setNuseProxy(true);
		downloadMdl.setSoftUid(10001);
		downloadMdl.Start();
	}
	/**
	 * While the audio popup is showing, Back only stops playback; otherwise it behaves as usual.
	 */
	@Override
	public void onBackPressed() {
		if (mAnimPop != null && mAnimPop.isShowing()) {
			mAudioAnimManager.stopPlay();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * EventBus calls this on the main thread because of its method name. For "unsub_psp_42" the id
	 * becomes "42", and the activity closes only if it was opened with that same subscription id;
	 * without one it ignores every event.
	 */
	public void onEventMainThread(String evt) {
		if (!TextUtils.isEmpty(evt) && evt.contains(UNSUB_PSP)) {
			String pspId = evt.replace(UNSUB_PSP, "");
			if (mPspId != null && pspId != null && pspId.equals(mPspId)) {
				finish();
			}
		}
	}

	/**
	 * Removes the EventBus registration made in onCreate so that no more events reach this
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this, String.class);
		mWebView.loadUrl("file:///android_asset/nonexistent.html");
	}

}
