/*
 * Shows a web page in a WebView, configured from intent extras that onCreate reads before
 * initComponent wires up the header, the footer toolbar and the WebView. Page loads, the
 * back/forward/home/reload toolbar and the top progress bar are coordinated through the shared
 * Handler. Message 0 starts the loading state, and message 1, sent when progress reaches 100, ends
 * it and refreshes the toolbar. Page scripts reach the activity through the JavaScript object
 * named android to close it or to pick a year and month, which is sent back through the page's
 * setMonth function. Downloads either play .amr audio behind a popup animation or go to a
 * notification download, and a String EventBus event can close the activity.
 */
package com.nd.android.u.cloud.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.common.audio.AudioAnimManager.onPlayAudioAnimListener;
import com.common.widget.DatePopupWindow;
import com.common.widget.DatePopupWindow.onDateSetListener;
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
 * 通用网页展示页面
 * <p/>
 * 可通过 EXTARS_WEBVIEW_HASCOOKIE 在加载前为url设置 Client-Type=mobile 的cookie
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewWebViewActivity extends BaseActivity {
    public static final int DIALOG_ID = 1;
    /**
     * Handler message code that pushes mDateString into the page's setMonth function; codes 0 and
     * 1 are the loading start and finish.
     */
    public static final int SET_DATE = 3;
    private static int CURRENT = 0;
    /**
     * Keys read from the launching intent's extras in onCreate; the URL is read unconditionally
     * and the other keys fall back to the field defaults below when absent.
     */
    public static String EXTARS_WEBVIEW_URL = "extars_webview_url";
    public static String EXTARS_WEBVIEW_NEED_TITLE = "extars_webview_title";
    public static String EXTARS_WEBVIEW_RETURN = "extars_webview_return";
    public static String EXTARS_WEBVIEW_BOTTOMHIDE = "extars_webview_bottomhide";
    public static String EXTARS_WEBVIEW_REFRESH = "extars_webview_refresh";
    public static String EXTARS_WEBVIEW_HASCOOKIE = "extars_webview_hascookie";
    public static String EXTARS_WEBVIEW_ZOOMSUPPORT = "extars_webview_zoomsupport";
    public static String EXTARS_WEBVIEW_WEBONLY = "extars_webview_webonly";
    public static String EXTARS_WEBVIEW_PSPID = "extars_webview_pspid";
    /**
     * Prefix of String EventBus events that carry a psp id; onEventMainThread strips it and
     * compares the rest with mPspId.
     */
    public static String UNSUB_PSP = "unsub_psp_";
    boolean redesk;
    private String url;
    private final String TAG = "NewWebViewActivity";
    private ProgressBar progressBar;//加载页面的顶部bar
    private ImageView refresh_page;
    private Button backapppage;
    private ImageView homepage;//主页
    private ImageView backpage;//加载页面的后退
    private ImageView forwardpage;//加载页面的前转
    private ImageView reloadpage;//刷新页面
    private ViewGroup footViewGroup;//底部布局
    private TextView activitytitle;
    private LinearLayout homepagely;
    private LinearLayout backpagely;
    private LinearLayout forwardpagely;
    private LinearLayout reloadpagely;
    private WebView mWebView;
    private boolean webviewCanBack = true;//webview是否可以后退
    private boolean webViewBottomHide = false;
    private boolean webViewRefresh = false;
    /**
     * Fixed title from the intent; when non-empty it wins over the page title in onReceivedTitle.
     */
    private String needTitle = "";
    private boolean hasCookie = false;
    /**
     * Applied to both setSupportZoom and setBuiltInZoomControls in initWebViewComponent, so it
     * must be set before initComponent runs.
     */
    private boolean zoomsupport = true;
    /**
     * Lives on the main thread, so WebView callbacks and runOnUiThread tasks post here to change
     * views. 0 shows the top progress bar in place of the refresh icon, 1 reverses that and
     * re-evaluates back/forward availability, and SET_DATE sends mDateString to the page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        progressBar.setVisibility(View.VISIBLE);
                        refresh_page.setVisibility(View.GONE);
                        break;
                    case 1:
                        initToolbarImg();
                        progressBar.setVisibility(View.GONE);//隐藏顶部进度条
                        refresh_page.setVisibility(View.VISIBLE);
                        break;
                    case SET_DATE:
                        // Builds a javascript: URL such as javascript:setMonth('2015-7'), which
                        // runs the page's setMonth with the chosen date.
                        mWebView.loadUrl("javascript:setMonth('" + mDateString + "')");
                        break;
                    default:
                        break;
                }

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_web_view);
        mWebView = (WebView) findViewById(R.id.webview);
        // The URL is read straight from the extras; the same Bundle is then inspected for the
        // optional flags.
        url = getIntent().getExtras().getString(EXTARS_WEBVIEW_URL);
        Bundle bundle = getIntent().getExtras();
        // Every flag is read before initComponent, because initComponent and initWebViewComponent
        // read webViewBottomHide, zoomsupport and mIsWebOnly.
        if (bundle != null) {
            if (bundle.containsKey(EXTARS_WEBVIEW_NEED_TITLE)) {
                needTitle = bundle.getString(EXTARS_WEBVIEW_NEED_TITLE);
            }
            // Read without containsKey, so a missing key gives false.
            redesk = bundle.getBoolean(EXTARS_WEBVIEW_RETURN);
            if (bundle.containsKey(EXTARS_WEBVIEW_BOTTOMHIDE)) {
                webViewBottomHide = bundle
                        .getBoolean(EXTARS_WEBVIEW_BOTTOMHIDE);
            }

            if (bundle.containsKey(EXTARS_WEBVIEW_REFRESH)) {
                webViewRefresh = bundle.getBoolean(EXTARS_WEBVIEW_REFRESH);
            }

            if (bundle.containsKey(EXTARS_WEBVIEW_HASCOOKIE)) {
                hasCookie = bundle.getBoolean(EXTARS_WEBVIEW_HASCOOKIE);
            }

            if (bundle.containsKey(EXTARS_WEBVIEW_ZOOMSUPPORT)) {
                zoomsupport = bundle.getBoolean(EXTARS_WEBVIEW_ZOOMSUPPORT);
            }
            if (bundle.containsKey(EXTARS_WEBVIEW_PSPID)) {
                mPspId = bundle.getString(EXTARS_WEBVIEW_PSPID);
            }
            if (bundle.containsKey(EXTARS_WEBVIEW_WEBONLY)) {
                mIsWebOnly = bundle.getBoolean(EXTARS_WEBVIEW_WEBONLY);
            }
        }
        // Must run before the title is set, since it assigns activitytitle.
        initComponent();
        activitytitle.setText(needTitle);
        // With hasCookie set, the cookie is stored before this first request goes out.
        loadurl(mWebView, url);
        mDownloadManager = new ProgressDownloadManager();
        // Subscribes to String events delivered to onEventMainThread; the matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this, String.class);
    }

    /**
     * 初始化控件
     */
    @Override
    public void initComponent() {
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
        // One shared listener dispatches by view id, so these views' ids must match the branches
        // in imgOnClick.
        refresh_page.setOnClickListener(imgOnClick);
        homepagely.setOnClickListener(imgOnClick);
        backpagely.setOnClickListener(imgOnClick);
        forwardpagely.setOnClickListener(imgOnClick);
        reloadpagely.setOnClickListener(imgOnClick);
        backapppage.setOnClickListener(imgOnClick);
        mWebView = (WebView) findViewById(R.id.webview);
        if (webViewBottomHide) {
            footViewGroup.setVisibility(View.GONE);
        } else {
            footViewGroup.setVisibility(View.VISIBLE);
        }
        // The audio manager reports playback through audioAnimListener, which drives the popup
        // animation.
        mAudioAnimManager = new AudioAnimManager(this);
        mAudioAnimManager.setOnPlayAudioAnimListener(audioAnimListener);
        initWebViewComponent();
        // Page scripts reach JavaScriptInterface as the global object android.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "android");
        // Web-only mode hides the footer and header whatever the bottom-hide flag said, because it
        // runs after that choice.
        if (mIsWebOnly) {
            footViewGroup.setVisibility(View.GONE);
            findViewById(R.id.recent_header).setVisibility(View.GONE);
        }
    }

    /**
     * Bridges AudioAnimManager events to the popup: preparing shows it, each animation state is
     * forwarded to mAnimImageView, and finishing dismisses it.
     */
    private onPlayAudioAnimListener audioAnimListener = new onPlayAudioAnimListener() {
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
            // The view update is posted to the UI thread instead of being made directly on the
            // callback's thread.
            NewWebViewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mAnimImageView.showState(current);
                }
            });
        }
    };
    private PopupWindow mAnimPop;
    private AudioAnimManager mAudioAnimManager;
    private AnimImageView mAnimImageView;
    /**
     * Dismissing the popup, by an outside touch or after playback, stops the audio, so closing the
     * animation also silences playback.
     */
    private PopupWindow.OnDismissListener onAnimDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            mAudioAnimManager.stopPlay();
        }
    };

    /**
     * Creates the popup once and reuses it; each call resets the image to state 3 and centres the
     * popup over the WebView.
     */
    private void showAudioAnim() {
        if (mAnimPop == null) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.pop_audio_anim, null);
            mAnimImageView = (AnimImageView) view.findViewById(R.id.animAudio);
            mAnimImageView.setMyTalk(true);
            // A square of 100dp, converted to pixels for the current screen density.
            int w = DisplayUtil.dip2px(this, 100.0F);
            mAnimPop = new PopupWindow(view, w, w);
            mAnimPop.setOnDismissListener(onAnimDismissListener);
            // On older platforms a PopupWindow only dismisses on outside touches when it has a
            // background drawable, so an empty BitmapDrawable is set.
            mAnimPop.setBackgroundDrawable(new BitmapDrawable());
            mAnimPop.setOutsideTouchable(true);
        }
        mAnimImageView.showState(3);
        mAnimPop.showAtLocation(mWebView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // While the audio popup is showing, Back stops playback instead of leaving the activity.
        if (mAnimPop != null && mAnimPop.isShowing()) {
            mAudioAnimManager.stopPlay();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 初始化WebView的控件
     */
    public void initWebViewComponent() {
        // JavaScript is needed for the android bridge and for the setMonth calls.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 0 is View.SCROLLBARS_INSIDE_OVERLAY.
        mWebView.setScrollBarStyle(0);
        mWebView.getSettings().setSupportZoom(zoomsupport);
        mWebView.getSettings().setBuiltInZoomControls(zoomsupport);
        // Pages are loaded from the network rather than the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link navigation inside the WebView switches to the loading state; returning
                // the default result lets the WebView load the link itself.
                handler.sendEmptyMessage(0);
                return super.shouldOverrideUrlLoading(view, url);
            }

        });


        // The chrome client ends the loading state at 100% and supplies the title; the download
        // listener handles files the page links to.
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
    }



    /**
     * 在主线程中加载url，需要时先设置cookie
     *
     * @param view
     * @param url
     */
    public void loadurl(final WebView view, final String url) {
        // Posted to the UI thread so callers on any thread can load; the loading state is shown
        // before the request starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                try {
                    if (hasCookie) {
                        setCookie();
                    }
                    view.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 为当前url设置 Client-Type=mobile 的cookie，随请求发送到服务器
     */
    public void setCookie() {
        // The cookie is set for the url field rather than for loadurl's parameter; in onCreate the
        // two are the same page.
        CookieSyncManager cookieSyncManager = CookieSyncManager
                .createInstance(mWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "Client-Type=mobile");
        // sync writes the cookie to persistent storage before the page request.
        cookieSyncManager.sync();
    }

    /**
     * 在主线程中刷新页面
     *
     * @param view
     */
    public void reloadurl(final WebView view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the loading state; onProgressChanged reaching 100 ends it.
                handler.sendEmptyMessage(0);
                try {

                    view.reload();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 当WebView进行后退或者前行时对底部bar的图标实行处理
     */
    private void initToolbarImg() {
        // Disabled arrows are also made unclickable, so their footer layouts ignore taps.
        if (mWebView.canGoBack()) {
            backpage.setImageResource(R.drawable.toolbar_back_normal);
            backpagely.setClickable(true);
        } else {
            backpage.setImageResource(R.drawable.toolbar_back_disable);
            backpagely.setClickable(false);
        }
        if (mWebView.canGoForward()) {
            forwardpage.setImageResource(R.drawable.toolbar_forward_normal);
            forwardpagely.setClickable(true);
        } else {
            forwardpage.setImageResource(R.drawable.toolbar_forward_disable);
            forwardpagely.setClickable(false);
        }
    }

    OnClickListener imgOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final int imgId = v.getId();
            if (imgId == R.id.home_page_layout) {
                // 回到历史记录中的第一页
                int stepsToGoBack = -1;
                // Probes one step further back at a time until a step is out of range. With three
                // history entries and the third showing, -1 and -2 succeed and -3 fails, so the
                // loop ends at -3 and goBackOrForward(-2) lands on the first entry; on the first
                // entry already, the step passed is 0.
                while (mWebView.canGoBackOrForward(stepsToGoBack)) {
                    stepsToGoBack--;
                }
                mWebView.goBackOrForward(stepsToGoBack + 1);
            } else if (imgId == R.id.back_page_layout) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            } else if (imgId == R.id.forward_page_layout) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            } else if (imgId == R.id.app_header_btn_left) {
                // The header's left button closes the activity.
                finish();
            } else if (imgId == R.id.refresh_page || imgId == R.id.reload_page_layout) {
                // The header refresh icon and the footer reload button both reload the current
                // page.
                reloadurl(mWebView);
            }
        }
    };

    /**
     * Last year-month confirmed in the date popup, without zero padding, returned to the page by
     * getDate.
     */
    private String mDateString;
    private String[] mArrayDate;
    /**
     * Created on the first showDatePicker call and reused afterwards.
     */
    private DatePopupWindow mDatePicker;

    /***
     * 设置一些WebChromeClient类的监听响应事件
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only a full load ends the loading state; intermediate progress values are not shown.
            if (newProgress == 100) {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A non-empty title from the intent always wins; otherwise the page's own title is
            // shown.
            if (needTitle != null && needTitle.length() > 0) {
                activitytitle.setText(needTitle);
            } else {
                activitytitle.setText(title);
            }

        }

    }

    final class JavaScriptInterface {
        @JavascriptInterface
        public void quitGame() {
            // Lets the page close the activity.
            finish();
        }

        @JavascriptInterface
        public void showDatePicker(String date) {
            Log.d("debug", "showDatePicker:" + date);
            // Text such as 2015-07 splits into 2015 and 07, each passed to CommUtil.parseInt; a
            // null date or text without a dash leaves both values at 0.
            int year = 0;
            int month = 0;
            if (date == null) {
                com.nd.android.u.utils.Log.e("NewWebViewActivity", "date-->" + date);
            } else {
                mArrayDate = date.split("-");
                if (mArrayDate != null && mArrayDate.length > 1
                    && mArrayDate[0] != null && mArrayDate[1] != null) {
                    year = CommUtil.parseInt(mArrayDate[0]);
                    month = CommUtil.parseInt(mArrayDate[1]);

                }
            }

            // Copied to final locals so the UI-thread Runnable can capture them.
            final int fYear = year;
            final int fMonth = month;
            // Views may only be touched on the UI thread, so the popup work is posted there.
            NewWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDatePicker == null) {
                        LayoutInflater inflater = (LayoutInflater) NewWebViewActivity.this
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(
                                R.layout.datectrlyearmonth, null, false);
                        mDatePicker = new DatePopupWindow(dialogView,
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
                        mDatePicker.setOnDateSetListener(dateSetListener);
                        mDatePicker.setBackgroundDrawable(new BitmapDrawable());
                        mDatePicker.setOutsideTouchable(true);
                    }
                    // If either part is still 0, the picker falls back to today.
                    if (fYear != 0 && fMonth != 0) {
                        mDatePicker.SetDateInfo(fYear, fMonth);
                    } else
                        mDatePicker.SetToday();

                    mDatePicker.showAtLocation(mWebView, Gravity.CENTER, 0, 0);
                }
            });
        }

        @JavascriptInterface
        public String getDate() {
            // Null until the user confirms a date in the popup.
            return mDateString;
        }

    }

    /**
     * Confirms a picked date and ignores the day. For example, 2015 and 7 give 2015-7, which is
     * stored for getDate and passed straight to the page's setMonth.
     */
    private onDateSetListener dateSetListener = new onDateSetListener() {

        @Override
        public void onDateSet(int year, int month, int day) {
            mDateString = new StringBuilder(String.valueOf(year)).append("-").append(month).toString();
            mWebView.loadUrl("javascript:setMonth('" + mDateString + "')");
        }
    };

    /***
     * 下载监听：.amr 音频在本地播放，其它文件通过通知栏下载
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        /**
         * Audio is detected from the Content-Disposition header. It is split on semicolons, and
         * any part containing .amr after its first character marks audio, as in attachment;
         * filename="a.amr". Audio returns early either way; everything else falls through to the
         * notification download.
         */
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            com.nd.android.u.utils.Log.i("tag", "url=" + url);
            if (!TextUtils.isEmpty(contentDisposition)) {
                String[] content = contentDisposition.split(";");
                boolean isAudio = false;
                for (int i = 0, len = content.length; i < len; i++) {
                    if (content[i].indexOf(".amr") > 0) {
                        isAudio = true;
                        break;
                    }
                }
                if (isAudio) {
                    File file;
                    try {
                        // A cached copy of the audio is played directly. Otherwise, or if the
                        // lookup or playback throws, it is downloaded and played in
                        // listener.onSuccess.
                        file = FileHelper.getDefaultAudioFile(url);
                        if (file != null && file.exists()) {
                            com.nd.android.u.utils.Log.d("debug", "audio already download");
                            mAudioAnimManager.playAudio(file);
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    startDownloadAudio(url);
                    return;
                }
            }
            String downloadUrl = url;
            if (isOwnHost(url)) {
                downloadUrl = url + (url.contains("?") ? "&" : "?") + "sid="
                        + ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId();
            }
            startDownload(downloadUrl);
        }
    }

    /**
     * 判断下载地址是否属于应用自己的主机：配置的OAP、OA服务器，或本页面打开时url已带上会话的主机
     */
    private boolean isOwnHost(String downloadUrl) {
        // Compares against the page URL held in the url field as well as the download URL.
        if (url == null || downloadUrl == null) {
            return false;
        }
        String downloadHost = Uri.parse(downloadUrl).getHost();
        String sid = ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId();
        // Matches the host case-insensitively against the configured OAP or OA service host, or
        // against the page's own host when the page URL already carries sid equal to the current
        // session id. String.valueOf turns a null service URL into the text null, whose parsed
        // host is null and never matches.
        return downloadHost != null
                && (downloadHost.equalsIgnoreCase(Uri.parse(String.valueOf(Configuration.getOAPServiceUrl())).getHost())
                || downloadHost.equalsIgnoreCase(Uri.parse(String.valueOf(Configuration.getOAServiceUrl())).getHost())
                || !TextUtils.isEmpty(sid) && url.contains("sid=" + sid) && downloadHost.equalsIgnoreCase(Uri.parse(url).getHost()));
    }

    /**
     * Created in onCreate and used only for .amr audio; other files go through DownloadModule.
     */
    private ProgressDownloadManager mDownloadManager;

    /**
     * Downloads to the same default audio file that onDownloadStart checks, so a later tap plays
     * the cached copy.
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

    /**
     * Audio download callbacks: a failure shows a toast, a success plays the file, and progress is
     * ignored.
     */
    private ProgressDownloadManager.onDonwloadListener listener = new ProgressDownloadManager.onDonwloadListener() {

        @Override
        public void onProgress(long cur, long total) {
        }

        @Override
        public void onFail(int res, String error) {
            // A positive res is shown as a string resource, otherwise the error text is shown; the
            // error text is then also shown through the context-based overload.
            if (res > 0) {
                try {
                    ToastUtils.display(res);
                } catch (Exception e) {
                }
            } else
                ToastUtils.display(error);
            ToastUtils.display(NewWebViewActivity.this, error);
        }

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
     * 开始下载通过notification
     *
     */
    private void startDownload(String url) {
        // Each download gets a random UUID file name in the download directory and a notification
        // labelled with the app download string; the URL may already carry the session id.
        String localDir = FileHelper.getDownloadFilePath();

        DownloadModule downloadMdl = new DownloadModule(this);
        downloadMdl.setSoftName(getString(R.string.app_download));
        downloadMdl.setDownloadDirPath(localDir);
        downloadMdl.setDownloadFileName(UUID.randomUUID().toString());
        downloadMdl.setIntentClassName(null);
        downloadMdl.setSoftUrl(url);
        downloadMdl.setDownloadIco(Configuration.NOTIFICATION_ICON);
        downloadMdl.setNuseProxy(true);
        downloadMdl.setSoftUid(10001);
        downloadMdl.Start();

    }

    // ///////退出pspid///////////////////////////////////////////////
    // true:只显示webview内容，隐藏标题栏和底部按钮
    private boolean mIsWebOnly = false;
    /**
     * Psp id from the intent, compared with unsubscribe events in onEventMainThread; null when the
     * extra is absent.
     */
    private String mPspId;

    /**
     * Receives String events on the main thread. For unsub_psp_42 the prefix is removed, leaving
     * 42, and the activity closes only when it was opened with that psp id. Without
     * EXTARS_WEBVIEW_PSPID it never closes this way.
     */
    public void onEventMainThread(String param) {
        // 退出某个psp，如果当前页面是该pspid的详情页，则finish
        if (!TextUtils.isEmpty(param) && param.contains(UNSUB_PSP)) {
            String pspid = param.replace(UNSUB_PSP, "");
            if (mPspId == null || pspid == null) {
                return;
            }
            if (pspid.equals(mPspId)) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this, String.class);
        // Then points the WebView at a local asset URL, replacing the current page.
        mWebView.loadUrl("file:///android_asset/nonexistent.html");
    }
}
