/*
 * Shows a web page in a full-screen activity, and the "code" intent extra picks which page. Code
 * "1" shows two tab buttons that switch between the agreement and privacy URLs in
 * XYSdkPresenter.settings. Code "2" loads settings.fcmurl, and code "3" loads the "url" extra
 * under the "title" extra. onCreate resolves views by resource name, wires the buttons and calls
 * initWebView, which reconfigures the one shared WebView and loads the URL chosen by
 * agreementType; selectTab changes agreementType and calls initWebView again. A page's
 * file-chooser request opens an image picker with request code 12202, and onActivityResult hands
 * the picked URIs back through the static callbacks.
 */
package com.xy.common.xysdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.LogUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.ViewStyles;

/**
 * 用户协议与隐私条款
 */
public class XYUserAgreementPrivacyActivity extends BaseControlActivity {
    /**
     * Single-URI callback, used in onActivityResult only when uploadMessageArray is null; it is
     * called with the picked URI (or null) and then cleared.
     */
    static ValueCallback<Uri> uploadMessage;
    /**
     * Set by onShowFileChooser and used once by handleFileChooserResult, which passes the results
     * and nulls it. Being static, it is shared by every instance of this activity.
     */
    static ValueCallback<Uri[]> uploadMessageArray;

    private String url;
    WebView webView;
    /**
     * Also takes 2 and 3 for codes "2" and "3". It defaults to 0, so code "1" or an unrecognised
     * code first loads the user agreement.
     */
    private int agreementType;  // 0 协议 1 隐私
    private XYUserAgreementPrivacyActivity selfActivity;
    private RelativeLayout titleLayout;
    private TextView titleView;
    private ImageView backImage;
    private LinearLayout leftTitleLayout;
    private Button leftButton;
    private Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfActivity = this;
        // Hides the navigation bar; with IMMERSIVE_STICKY a swipe shows it only for a while before
        // it hides again.
        XYUserAgreementPrivacyActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        try {
            //设定当前的横竖屏
            StringUtils.isLandScape = StringUtils.getOrentaionLandscape(StringUtils.gameActivity);
            // In landscape, SCREEN_ORIENTATION_BEHIND follows the orientation of the activity
            // beneath this one; otherwise the screen is locked to portrait. If detection throws,
            // the trace is printed and the default orientation stays.
            if (StringUtils.isLandScape) {
                XYUserAgreementPrivacyActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            } else {
                XYUserAgreementPrivacyActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layout and every view below are looked up by resource name at runtime, so these
        // names must exist in the app's resources.
        setContentView(ResourceIdResolver.getIdentifier(this, "layout",
                "xyyou_activity_useragreementprivacy"));

        webView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_useragreementprivacy_webview"));

        Intent intent = getIntent();
        // The extra may be absent. TextUtils.equals accepts null, so no branch runs, the layout's
        // defaults stay and agreementType stays 0.
        String code = intent.getStringExtra("code");

        titleLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_rl_payquery_title"));
        titleView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_useragreementprivacytitle"));
        backImage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_useragreementprivacy_back"));

        leftTitleLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_lly_lefttitle_head"));
        leftButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_lefttitle_head"));
        rightButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_righttitle_head"));
        TextView privacyPromptTv = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_privacy_prompt"));

        if (TextUtils.equals(code, "1")) {
            // Opening with code "1" clears the new-agreement flag and stores the current agreement
            // version as soon as the screen opens, but only when settings carry a version.
            StringUtils.isNewUserAgreem = false;
            if (null != XYSdkPresenter.settings && null != XYSdkPresenter.settings.agreementVersion) {
                PreferenceUtils.setAgreementVersion(this, XYSdkPresenter.settings.agreementVersion);
            }
            titleView.setText("用户协议及隐私协议");
            leftTitleLayout.setVisibility(View.VISIBLE);
            privacyPromptTv.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(code, "2")) {
            leftTitleLayout.setVisibility(View.GONE);
            titleView.setText("通知详情");
            privacyPromptTv.setVisibility(View.GONE);
            // No tabs are shown here; initWebView takes the URL from settings.fcmurl.
            agreementType = 2;
        } else if (TextUtils.equals(code, "3")) {
            leftTitleLayout.setVisibility(View.GONE);
            String title = intent.getStringExtra("title");
            titleView.setText(title);
            agreementType = 3;
            // url is assigned only here; for the other codes it stays null and is only logged.
            url = intent.getStringExtra("url");
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Teardown order: clear history, detach the view from its parent, load a blank
                // page, stop loading, unhook both clients, then destroy. Setting webView to null
                // makes onDestroy skip a second teardown.
                if (null != webView) {
                    webView.clearHistory();
                    ((ViewGroup) webView.getParent()).removeView(webView);
                    webView.loadUrl("about:blank");
                    webView.stopLoading();
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    webView.destroy();
                    webView = null;
                }
                finish();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab click restyles both buttons and re-runs initWebView, which reapplies every
                // setting and reloads the page.
                selectTab(0);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        initWebView();

        // Repeats the styling that selectTab(0) applies, matching the default agreementType 0, but
        // without a second page load.
        ViewStyles.setTextStyle(leftButton, XYTheme.buttonSize, XYTheme.buttonColor);
        leftButton.setBackground(ViewStyles.createSizedCornerDrawable(this, leftButton, 0, 0, XYTheme.mainColor, 0.0F));
        ViewStyles.setTextStyle(rightButton, XYTheme.buttonSize, XYTheme.mainColor);
        rightButton.setBackground(ViewStyles.createSizedCornerDrawable(this, rightButton, 0, 0, 1, XYTheme.mainColor, XYTheme.transparent, 0.0F, 0.0F, 0.0F, 0.0F));
    }

    /**
     * @param i 0用户协议1隐私
     */
    protected void selectTab(int i) {
        // Case 1 applies the mirror image of case 0's button styles. Any value other than 0 or 1
        // changes nothing and loads nothing.
        switch (i) {
            case 0:
                agreementType = 0;
                ViewStyles.setTextStyle(leftButton, XYTheme.buttonSize, XYTheme.buttonColor);
                leftButton.setBackground(ViewStyles.createSizedCornerDrawable(this, leftButton, 0, 0, XYTheme.mainColor, 0.0F));
                ViewStyles.setTextStyle(rightButton, XYTheme.buttonSize, XYTheme.mainColor);
                rightButton.setBackground(ViewStyles.createSizedCornerDrawable(this, rightButton, 0, 0, 1, XYTheme.mainColor, XYTheme.transparent, 0.0F, 0.0F, 0.0F, 0.0F));
                initWebView();
                break;
            case 1:
                agreementType = 1;
                ViewStyles.setTextStyle(rightButton, XYTheme.buttonSize, XYTheme.buttonColor);
                rightButton.setBackground(ViewStyles.createSizedCornerDrawable(this, rightButton, 0, 0, XYTheme.mainColor, 0.0F));
                ViewStyles.setTextStyle(leftButton, XYTheme.buttonSize, XYTheme.mainColor);
                leftButton.setBackground(ViewStyles.createSizedCornerDrawable(this, leftButton, 0, 0, 1, XYTheme.mainColor, XYTheme.transparent, 0.0F, 0.0F, 0.0F, 0.0F));
                initWebView();
                break;
            default:
                break;
        }
    }

    @SuppressLint({"JavascriptInterface", "NewApi", "AddJavascriptInterface"})
    private void initWebView() {
        // Runs once from onCreate and again on each tab switch, so all settings, both clients and
        // the bridge are reapplied to the same WebView each time.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        // 设置布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置是否和宽裕模式运行 默认fsle
        webSettings.setLoadWithOverviewMode(true);
        // A wide viewport together with overview mode zooms the page out so its full width fits
        // the screen.
        webSettings.setUseWideViewPort(true);
        // 设置默认编码为utf-8
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置是否加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        //用户可以抓取手机上的内容

        webSettings.setAllowFileAccess(true);
        // 8388608 bytes is 8 × 1024 × 1024, i.e. 8 MiB.
        webSettings.setAppCacheMaxSize(8388608L);
        webSettings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // The condition means API 17 and up, the same level as the check above. There, pages
        // loaded from file URLs can read neither other files nor other origins.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            //设置webView的访问文件权限
            webSettings.setAllowFileAccessFromFileURLs(false);
            //设置webView的跨域访问权限
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        //双向通信
        // Before API 17 a page's script reaches every Java method through the bridge.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // Exposes a JsBridge instance to page scripts under the global name "JS".
            webView.addJavascriptInterface(new JsBridge(), "JS");
        }
        // This path is later replaced by setupCacheSettings, which points the app cache at
        // getCacheDir(); the later call wins.
        webSettings.setAppCachePath(getFilesDir().getAbsolutePath());

        //获得密度Dpi
        //获得dpi
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        // Only low (120), medium (160) and high (240) dpi set a default zoom. Denser screens such
        // as 320 or 480 dpi keep the WebView default.
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {

            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {

            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {

            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        setupCacheSettings(webSettings);
        setupWindowSettings(webSettings);

        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(webViewClient);

        // Loading a blank page first clears the previous tab's content. If settings is null below,
        // the view stays blank instead of showing the old tab.
        webView.loadUrl("about:blank");
        LogUtils.logDebug("url", url);

        // A null settings object stops all loading, including code "3", whose URL comes from the
        // intent.
        if (XYSdkPresenter.settings == null) {
            return;
        }
        if (agreementType == 0) {//用户协议
            webView.loadUrl(XYSdkPresenter.settings.agreementUrl);
        } else if (agreementType == 1) {
            webView.loadUrl(XYSdkPresenter.settings.privacyUrl);
        } else if (agreementType == 2) {
            webView.loadUrl(XYSdkPresenter.settings.fcmurl);
        } else if (agreementType == 3) {
            webView.loadUrl(url);
        }
    }

    private void setupCacheSettings(WebSettings webSettings) {
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
    }

    private void setupWindowSettings(WebSettings webSettings) {
        // With multiple windows off, a link or script that targets a new window loads into this
        // same WebView.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    WebViewClient webViewClient = new WebViewClient() {
        // Any certificate error cancels that load; the handler needs either cancel or proceed for
        // the load to move on.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时不继续加载
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default returns false, so every link navigates inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    /**
     * Index 0 holds the uptime of the last back press that was handled, and index 1 the current
     * press. Both start at 0, so the first press is handled normally as long as uptime is at least
     * 1000 ms.
     */
    long clickTimes[] = new long[2];

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 5000 ms is handled (goes back or does nothing), and a press at 5600
        // ms closes the screen because 600 is under 1000; a second press at 6200 ms instead would
        // be handled again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickTimes[1] = SystemClock.uptimeMillis();
            // Back presses at least 1000 ms apart are handled here: the time is recorded, the page
            // goes back if there is history, and the key is consumed. A
            // second press within 1000 ms runs onBackPressed and finish, then falls through to
            // super.
            if (clickTimes[1] - clickTimes[0] >= 1000) {
                clickTimes[0] = clickTimes[1];
                if (webView.canGoBack()) {
                    // The cache is bypassed so the earlier page is fetched again. The mode is not
                    // reset later, so every later load in this WebView also skips the cache.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();
                }
                return true;
            } else {
                // After closing, control falls through to super.onKeyDown below.
                super.onBackPressed();
                XYUserAgreementPrivacyActivity.this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 支持文件上传的方法
     * *
     */
    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            //版本大于5.0
            uploadMessageArray = filePathCallback;
            // Returning true tells the WebView that this code will answer the callback; it must be
            // answered later, with null if nothing is chosen, so the page's request completes.
            openImageChooser(XYUserAgreementPrivacyActivity.this);
            return true;
        }
    };

    /**
     * 处理被选择的返回结果
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Acts only on the picker's request code and only when a page request is pending.
        if (requestCode == 12202 && uploadMessageArray != null) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                // With no data, results stays null, which reports that nothing was chosen.
                if (intent == null) {
                } else {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // ClipData carries a multiple selection with one URI per item.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    // When a data string is also present, it replaces the clip list: three clip
                    // items plus a data string give a one-element array.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }

            }
            // Clearing the callback after answering lets the next file-chooser request store a
            // fresh one.
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        }
    }

    /**
     * 接收文件选择器的返回结果
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When both callbacks are set, the array callback takes priority; the single-URI callback
        // gets data.getData() only on RESULT_OK with data.
        if (requestCode == 12202) {
            Uri uri = null;
            if (data != null && resultCode == RESULT_OK) {
                uri = data.getData();
            }
            if (uploadMessageArray != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else {
                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(uri);
                    uploadMessage = null;
                }
            }

        }
    }

    /**
     * The result goes to the given activity's onActivityResult with code 12202, so only an
     * activity that handles that code will answer the pending callback. Only image MIME types are
     * offered.
     */
    public static void openImageChooser(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*"); //选择图片
        activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 12202);
    }

    @SuppressLint("NewApi")
    class JsBridge {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the same teardown as the back image. The null check skips it when that button
        // already destroyed the view.
        if (null != webView) {
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }
}
