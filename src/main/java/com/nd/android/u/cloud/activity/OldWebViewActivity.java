/*
 * Hosts a WebView page, set up from intent extras, with an optional bottom toolbar for home, back,
 * forward and reload. _onCreate reads the extras into fields, initComponent wires the views,
 * initWebViewComponent installs the clients, and loadurl starts the first load. Load progress
 * reaches the UI through handler: message 0 shows the spinner, and message 1 (sent at 100%
 * progress) hides it and updates the toolbar buttons. Page script calls back through the "android"
 * interface to close the activity or open a year-month picker, whose choice is sent back into the
 * page by calling setMonth. Downloads ending in .amr play in a popup with an animation, and all
 * others go to DownloadModule. EventBus String events close the page when its subscription id is
 * unsubscribed.
 */
package com.nd.android.u.cloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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

/**
 * JavaScript is switched on in initWebViewComponent, so the lint warning about it is suppressed
 * for the class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class OldWebViewActivity extends BaseActivity {

	public static final int DIALOG_ID = 1;

	public static final int SET_DATE = 0x03;
	
	private static int CURRENT = 0;
	
    /**
     * Intent extra keys read in _onCreate. The start URL is required, because _onCreate calls
     * getExtras().getString before any null check, so the caller must always pass extras.
     */
    public static String EXTARS_WEBVIEW_URL = "extars_webview_url";

    /**
     * When this is non-empty it replaces every title the page reports (see onReceivedTitle).
     */
    public static String EXTARS_WEBVIEW_NEED_TITLE = "extars_webview_title";

    public static String EXTARS_WEBVIEW_RETURN = "extars_webview_return";

    /**
     * When true, the toolbar footer is hidden. EXTARS_WEBVIEW_WEBONLY can hide it as well.
     */
    public static String EXTARS_WEBVIEW_BOTTOMHIDE = "extars_webview_bottomhide";

    /*
     * 刷新
     */
    public static String EXTARS_WEBVIEW_REFRESH = "extars_webview_refresh";

    /*
     * 需要带cookie请求
     */
    public static String EXTARS_WEBVIEW_HASCOOKIE = "extars_webview_hascookie";

    /*
     * 是否支持放大或者缩小
     */
    public static String EXTARS_WEBVIEW_ZOOMSUPPORT = "extars_webview_zoomsupport";
    
    /**
     * Web-only mode hides both the footer and the header, whatever the bottom-hide flag says.
     */
    public static String EXTARS_WEBVIEW_WEBONLY = "extars_webview_webonly";
    
    /**
     * Subscription id of this page. onEventMainThread compares it with unsubscribe events.
     */
    public static String EXTARS_WEBVIEW_PSPID = "extars_webview_pspid";
    
    /**
     * Prefix of EventBus unsubscribe messages. For example, "unsub_psp_42" closes this page only
     * when mPspId is "42".
     */
    public static String UNSUB_PSP = "unsub_psp_";
    
    private final String TAG = "WebViewActivity";

    private TextView activitytitle;

    private WebView wv;

    private ImageView reloadpage;

    private ImageView refresh_page;

    private LinearLayout reloadpagely;

    private ImageView backpage;

    private LinearLayout backpagely;

    private ImageView forwardpage;

    private LinearLayout forwardpagely;

    private ImageView homepage;

    private LinearLayout homepagely;

    private Button backapppage;

    private ProgressBar progressBar;

    /**
     * When true, the hardware back key steps back through WebView history before it leaves the
     * activity.
     */
    private boolean webviewCanBack = true;

    private ViewGroup footViewGroup;

    private boolean webViewBottomHide = false;
    
    private boolean webViewRefresh = false;

    boolean redesk;

    /**
     * Starts empty, so by default onReceivedTitle shows the page's own title.
     */
    private String needTitle = "";

    /**
     * Start URL. Its host is also the reference for cookie injection and for the session-id check
     * in isOwnHost.
     */
    private String mUrl;

    /**
     * When true, the Client-Type and OAPSID cookies are set before the first load and before
     * same-host navigations.
     */
    private boolean hasCookie = false;

    /**
     * Defaults to zoom on. It must be read before initWebViewComponent applies it.
     */
    private boolean zoomsupport = true;
    
    private DatePopupWindow mDatePicker;
    
    private String[] mArrayDate;
    
    /**
     * Last year-month picked, in "year-month" form. getDate returns it and SET_DATE sends it to
     * the page.
     */
    private String mDateString;
    
    private ProgressDownloadManager mDownloadManager;

    /**
     * Created on the UI thread, so it handles messages there. Message codes: 0 means loading
     * started, 1 means loading finished, SET_DATE means push the date into the page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // 如果线程没有被中断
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
                    case SET_DATE:
                        // Does the same as dateSetListener, which calls setMonth directly without
                        // going through the handler.
                        wv.loadUrl("javascript:setMonth('" + mDateString + "')");//js中的函数方法
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        // Setup runs only if the base class accepts the create. Otherwise false goes back to the
        // caller.
        if (super._onCreate(savedInstanceState)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.webview);
            mUrl = this.getIntent().getExtras().getString(EXTARS_WEBVIEW_URL);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey(EXTARS_WEBVIEW_NEED_TITLE)) {
                    needTitle = extras.getString(EXTARS_WEBVIEW_NEED_TITLE);
                }
                // getBoolean returns false when the key is missing, so no containsKey check is
                // needed here.
                redesk = extras.getBoolean(EXTARS_WEBVIEW_RETURN);
                if (extras.containsKey(EXTARS_WEBVIEW_BOTTOMHIDE)) {
                    webViewBottomHide = extras.getBoolean(EXTARS_WEBVIEW_BOTTOMHIDE);
                }
                if (extras.containsKey(EXTARS_WEBVIEW_REFRESH)) {
                    webViewRefresh = extras.getBoolean(EXTARS_WEBVIEW_REFRESH);
                }
                if (extras.containsKey(EXTARS_WEBVIEW_HASCOOKIE)) {
                    hasCookie = extras.getBoolean(EXTARS_WEBVIEW_HASCOOKIE);
                }
                if (extras.containsKey(EXTARS_WEBVIEW_ZOOMSUPPORT)) {
                    zoomsupport = extras.getBoolean(EXTARS_WEBVIEW_ZOOMSUPPORT);
                }
                if (extras.containsKey(EXTARS_WEBVIEW_PSPID)) {
                	mPspId = extras.getString(EXTARS_WEBVIEW_PSPID);
                }
                if (extras.containsKey(EXTARS_WEBVIEW_WEBONLY)) {
                	mIsWebOnly = extras.getBoolean(EXTARS_WEBVIEW_WEBONLY);
                }
            }
            // Must come after the extras are read: initComponent uses webViewBottomHide,
            // zoomsupport and mIsWebOnly.
            initComponent();
            activitytitle.setText(needTitle);
            // wv exists only after initComponent, so the first load has to come after it.
            loadurl(wv, mUrl);

            mDownloadManager = new ProgressDownloadManager();
            // Registers for String events only, which are delivered to onEventMainThread.
            // onDestroy undoes this with the same type.
            EventBus.getDefault().register(this, String.class);

            super.initEvent();
        }
        else {
            return false;
        }

        return true;
    }

    @Override
    public void initComponent() {
        super.initComponent();
        backapppage = (Button) findViewById(R.id.app_header_btn_left);
        activitytitle = (TextView) findViewById(R.id.app_text_title);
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

        // The header refresh icon and the footer reload button share one listener and both lead to
        // reloadurl.
        refresh_page.setOnClickListener(imgOnClick);

        homepagely.setOnClickListener(imgOnClick);
        backpagely.setOnClickListener(imgOnClick);
        forwardpagely.setOnClickListener(imgOnClick);
        reloadpagely.setOnClickListener(imgOnClick);

        backapppage.setOnClickListener(imgOnClick);

        wv = (WebView) findViewById(R.id.webview);
        if (webViewBottomHide) {
            footViewGroup.setVisibility(View.GONE);
        }
        else {
            footViewGroup.setVisibility(View.VISIBLE);
        }
        // The audio manager and its listener are set up before any download callback can ask for
        // playback.
        mAudioAnimManager = new AudioAnimManager(this);
        mAudioAnimManager.setOnPlayAudioAnimListener(audioAnimListener);
        initWebViewComponent();
        // Page script reaches the methods of JavaScriptInterface through the global name
        // "android", for example android.quitGame().
        wv.addJavascriptInterface(new JavaScriptInterface(), "android");

        // Checked after the bottom-hide choice so that web-only mode wins and also removes the
        // header.
        if (mIsWebOnly) {
            footViewGroup.setVisibility(View.GONE);
            findViewById(R.id.recent_header).setVisibility(View.GONE);
        }
    }

    public void initWebViewComponent() {
        wv.getSettings().setJavaScriptEnabled(true);
        // 0 is View.SCROLLBARS_INSIDE_OVERLAY.
        wv.setScrollBarStyle(0);
        wv.getSettings().setSupportZoom(zoomsupport);
        wv.getSettings().setBuiltInZoomControls(zoomsupport);
        // Every load goes to the network, so reload always fetches fresh content.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link navigation turns on the spinner. onProgressChanged turns it off again
                // at 100%.
                handler.sendEmptyMessage(0);

                // Session cookies are added only for links on the start URL's host, so other hosts
                // don't receive the OAPSID value.
                if (hasCookie && isSameHostAsStartUrl(url)) {
                    setCookie(url);
                }

                // The base implementation returns false, so the WebView still loads the URL
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only a complete load counts. Intermediate progress values leave the spinner
                // showing.
                if (newProgress == 100) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A caller-supplied title always takes priority over the page's title.
                if (needTitle != null && needTitle.length() > 0) {
                    activitytitle.setText(needTitle);
                }
                else {
                    activitytitle.setText(title);
                }
            }
        });
        wv.setDownloadListener(new MyWebViewDownLoadListener());
    }

    private boolean isSameHostAsStartUrl(String url) {
        if (url == null || mUrl == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String startHost = Uri.parse(mUrl).getHost();
        return host != null && startHost != null && host.equalsIgnoreCase(startHost);
    }

    /**
     * 判断下载地址是否属于应用自己的主机：配置的OAP、OA服务器，或本页面打开时url已带上会话的主机
     */
    private boolean isOwnHost(String url) {
        // Three ways to count as own host: the OAP server's host, the OA server's host, or the
        // start host when the start URL already carried "sid=" plus the current non-empty session
        // id. A null configured URL becomes the text "null", which has no host and so never
        // matches.
        String host = url == null ? null : Uri.parse(url).getHost();
        String sid = ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId();
        return host != null && (host.equalsIgnoreCase(Uri.parse(String.valueOf(Configuration.getOAPServiceUrl())).getHost())
                || host.equalsIgnoreCase(Uri.parse(String.valueOf(Configuration.getOAServiceUrl())).getHost())
                || !TextUtils.isEmpty(sid) && mUrl != null && mUrl.contains("sid=" + sid) && isSameHostAsStartUrl(url));
    }

    /**
     * 设置cookie
     * 
     * @param url
     */
    public void setCookie(String url) {
        // createInstance must run before sync. setAcceptCookie makes sure the cookie store keeps
        // the values written below.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(wv.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Each setCookie call adds one name=value pair for the URL, so the two calls set two
        // separate cookies.
        cookieManager.setCookie(url, "Client-Type=mobile");
        cookieManager.setCookie(url, "OAPSID=" + ApplicationVariable.INSTANCE.getLocalSid());

        cookieSyncManager.sync();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            com.nd.android.u.utils.Log.i("tag", "url=" + url);
            boolean isAudio = false;
            if (!TextUtils.isEmpty(contentDisposition)) {
                // Splits the header on ';' and counts it as audio if any part contains ".amr"
                // after its first character. For example, 'attachment; filename="a.amr"' yields
                // the part ' filename="a.amr"', which matches.
                String[] content = contentDisposition.split(";");
                int len = content.length;
                for (int i = 0; i < len; ++i) {
                    if (content[i].indexOf(".amr") > 0) {
                        isAudio = true;
                        break;
                    }
                }
                if (isAudio) {
                    try {
                        // The cached file is keyed by the download URL. If it is already on disk,
                        // it plays at once and nothing is downloaded.
                        File file = FileHelper.getDefaultAudioFile(url);
                        if (file != null && file.exists()) {
                            com.nd.android.u.utils.Log.d("debug","audio already download");
                            mAudioAnimManager.playAudio(file);
                            return;
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // Also reached when the cache lookup threw. The download's onSuccess plays the
                    // file afterwards.
                    startDownloadAudio(url);
                    return;
                }
            }
            if (isOwnHost(url)) {
                startDownload(url + (url.contains("?") ? "&" : "?") + "sid=" + ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
            } else {
                startDownload(url);
            }
        }
    }

    private void initToolbarImg() {

        // Called after each finished load. It grays out and disables the back and forward buttons
        // when history has nothing in that direction.
        if (wv.canGoBack()) {
            backpage.setImageResource(R.drawable.toolbar_back_normal);
            backpagely.setClickable(true);
        }
        else {
            backpage.setImageResource(R.drawable.toolbar_back_disable);
            backpagely.setClickable(false);
        }

        if (wv.canGoForward()) {
            forwardpage.setImageResource(R.drawable.toolbar_forward_normal);
            forwardpagely.setClickable(true);
        }
        else {
            forwardpage.setImageResource(R.drawable.toolbar_forward_disable);
            forwardpagely.setClickable(false);
        }

    }

    private OnClickListener imgOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // 图片被点击时执行动作
            if (id == R.id.home_page_layout) {
                // Walks back one step at a time until the next step is impossible, then jumps to
                // the oldest entry. For example, with 4 entries at index 3, the loop stops at -4
                // and goBackOrForward(-3) goes to the first page.
                int galleryShow = -1;
                while (wv.canGoBackOrForward(galleryShow)) {
                    galleryShow--;
                }
                wv.goBackOrForward(galleryShow + 1);
            } else if (id == R.id.back_page_layout) {
                if (wv.canGoBack()) {
                    wv.goBack();
                }
            } else if (id == R.id.forward_page_layout) {
                if (wv.canGoForward()) {
                    wv.goForward();
                }
            } else if (id == R.id.app_header_btn_left) {
                finish();
            } else if (id == R.id.refresh_page || id == R.id.reload_page_layout) {
                reloadurl(wv);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates the WebView history while it can. After that, the key falls through to
        // the default handling.
        if (webviewCanBack && keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. Cookies are set before loadUrl
     * so that the first request already carries them.
     */
    public void loadurl(final WebView view, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                try {
                    if (hasCookie) {
                        setCookie(url);
                    }

                    view.loadUrl(url);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads the current page with the spinner showing. Cookies are not set again here.
     */
    public void reloadurl(final WebView view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                try {
                    view.reload();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下载音频文件
     * @param url
     */
    private void startDownloadAudio(String url) {
        // The target file comes from the same URL lookup as the cache check, so the next request
        // for this URL finds it. The listener plays the file when the download succeeds.
        showProgressDialog();
        try {
            File file  = FileHelper.getDefaultAudioFile(url);
            mDownloadManager.startDownload(url, file);
            mDownloadManager.setOnDownloadListener(listener);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

    }
    
    
    private void startDownload(String url){
        String localDir = FileHelper.getDownloadFilePath();
        DownloadModule downloadMdl = new DownloadModule(OldWebViewActivity.this);
        downloadMdl.setSoftName(getString(R.string.app_download));
        downloadMdl.setDownloadDirPath(localDir);
        // A random UUID name keeps separate downloads from overwriting each other in the shared
        // download directory.
        downloadMdl.setDownloadFileName(UUID.randomUUID().toString());
        downloadMdl.setIntentClassName(null);
        downloadMdl.setSoftUrl(url);
        downloadMdl.setDownloadIco(Configuration.NOTIFICATION_ICON);
        downloadMdl.setNuseProxy(true);
        downloadMdl.setSoftUid(10001);
        downloadMdl.Start();
    }
    

    /**
     * Callbacks of the audio download. A positive res is shown as a string resource, otherwise the
     * error text is shown. Success starts playback.
     */
    private ProgressDownloadManager.onDonwloadListener listener = new ProgressDownloadManager.onDonwloadListener() {

        @Override
        public void onProgress(long cur, long total) {
        }
        
        @Override
        public void onFail(int res,String error) {
            if (res>0){
                try{
                    ToastUtils.display(res);
                } catch (Exception e) {
                }
            }else
                ToastUtils.display(error);
            ToastUtils.display(OldWebViewActivity.this, error);
        }

        @Override
        public void onSuccess(File file) {
            try {
                mAudioAnimManager.playAudio(file);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            
        }
        
    };
    
    private void showProgressDialog() {
    }

    /**
     * Closing the audio popup, whether by an outside touch or by dismiss(), also stops playback.
     */
    private PopupWindow.OnDismissListener onAnimDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            mAudioAnimManager.stopPlay();
        }
    };

    /**
     * Ties playback to the popup: prepare shows it, finish dismisses it, and each animation frame
     * updates the image on the UI thread, because the callback may arrive on another thread.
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

    /**
     * The popup is built once, a 100dp square, and then reused. The background drawable together
     * with outside-touchable lets a touch outside the popup dismiss it.
     */
    private void showAudioAnim() {
        if (mAnimPop == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.pop_audio_anim, null);
            mAnimImageView = (AnimImageView) v.findViewById(R.id.animAudio);
            mAnimImageView.setMyTalk(true);
            int w = DisplayUtil.dip2px(this, 100);
            mAnimPop = new PopupWindow(v, w, w);
            mAnimPop.setOnDismissListener(onAnimDismissListener);
            mAnimPop.setBackgroundDrawable(new BitmapDrawable());
            mAnimPop.setOutsideTouchable(true);
        }
        mAnimImageView.showState(3);
        // Anchored to the WebView and centered on the screen.
        mAnimPop.showAtLocation(wv, Gravity.CENTER, 0, 0);
    }

    private AudioAnimManager mAudioAnimManager;

    private AnimImageView mAnimImageView;

    private PopupWindow mAnimPop;
    private boolean mIsWebOnly = false;
    private String mPspId;

    /**
     * @description 与Js交互，退出APP
     */
    final class JavaScriptInterface {
        public JavaScriptInterface() {
        }

        @JavascriptInterface
        public void quitGame() {
            // Lets the page close the activity.
            finish();
        }
        
        @JavascriptInterface
        public void showDatePicker(String date) {
        	// The page passes text in the form year-month. It is split on '-', and the first two
        	// parts become the picker's start year and month. If the text is null or has fewer
        	// than two parts, both stay 0.
        	int iYear = 0;
        	int iMonth = 0;
        	Log.d("debug", "showDatePicker:"+date);
        	if (date==null){
        		com.nd.android.u.utils.Log.e(TAG, "date-->"+date);
        	}else{   
        		mArrayDate = date.split("-");      		 
        		if (mArrayDate==null || mArrayDate.length<2 || mArrayDate[0]==null || mArrayDate[1]==null){   			
        			
        		}else{  			
        			iYear = CommUtil.parseInt(mArrayDate[0]);
            		iMonth = CommUtil.parseInt(mArrayDate[1]);
        		}
        	}
        	
        	final int pickYear = iYear;
        	final int pickMonth = iMonth;
        	// Values are copied into final locals so the UI-thread Runnable can use them.
        	runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        	// The picker is created on first use and reused afterwards, keeping one listener.
        	if(mDatePicker == null) {
    			LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
                final View datedialog = inflater.inflate(R.layout.datectrlyearmonth, null, false);
    			mDatePicker = new DatePopupWindow(datedialog, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
    			mDatePicker.setOnDateSetListener(dateSetListener);
    			mDatePicker.setBackgroundDrawable(new BitmapDrawable());
    			mDatePicker.setOutsideTouchable(true);
    		}
        	// A zero year or month, from missing or unparsed input, opens the picker at today
        	// instead.
        	if (pickYear!=0 && pickMonth!=0){
        		mDatePicker.SetDateInfo(pickYear, pickMonth);
        	}else
        		mDatePicker.SetToday();
        	
	        mDatePicker.showAtLocation(wv, Gravity.CENTER, 0, 0);
        		}
        	});
        }
        
        @JavascriptInterface
        public String getDate() {
        	return mDateString;
        }
    }
    
    /**
     * Builds "year-month" with no zero padding and ignores the day, then calls the page's setMonth
     * with it. The picker calls this on the UI thread, so loadUrl runs there.
     */
    private DatePopupWindow.onDateSetListener dateSetListener = new DatePopupWindow.onDateSetListener() {
    	
    	@Override
		public void onDateSet(int year, int month, int dayOfMonth) {
			mDateString = new StringBuilder().append(year).append("-").append(month).toString();
			wv.loadUrl("javascript:setMonth('" + mDateString + "')");//js中的函数方法
		}
	};
    @Override
    public void onBackPressed() {
        // while the audio popup is showing, back stops audio playback
        if (mAnimPop != null && mAnimPop.isShowing()) {
            // Back only stops the audio here. The popup closes through the onPlayFinish callback
            // or a touch outside it.
            mAudioAnimManager.stopPlay();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by EventBus on the main thread for each String posted. An event with the prefix is
     * reduced to its id, and the page closes only when that id equals mPspId.
     */
    public void onEventMainThread(String event) {
        if (!TextUtils.isEmpty(event) && event.contains(UNSUB_PSP)) {
        	String pspId = event.replace(UNSUB_PSP, "");
        	if (mPspId != null && pspId != null && pspId.equals(mPspId)) {
        		finish();
        	}
            
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Matches the register call in _onCreate, so no further events reach a destroyed activity.
    	EventBus.getDefault().unregister(this, String.class);

        // Loading a local asset URL moves the WebView off the remote page as the activity goes
        // away.
        wv.loadUrl("file:///android_asset/nonexistent.html");
    }
}
