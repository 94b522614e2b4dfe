/*
 * Shows a web page in a WebView, taking its address from the "url" intent extra. onCreate inflates
 * the layout by resource name and reads the extra. initWebView then configures the WebView
 * settings, exposes a JavaScript bridge under the name "JS", attaches the two client objects and
 * loads the page. The page can close the activity through the bridge's xyclosewebview call.
 * onResume and onPause pass lifecycle events on to the WebView, so its JavaScript timers stop
 * while the screen is hidden.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;

public class XYGPointsActivity extends BaseControlActivity {
    WebView webView;
    private ValueCallback<Uri[]> filePathCallback;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name at runtime, so these names must match the
        // resources packaged with the app.
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou2_activity_gpoints"));
        webView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou2_web_Activity"));
        // The url is read before initWebView because that method finishes by loading it.
        url = getIntent().getStringExtra("url");
        Logger.logError("turnNewPage url00000:" + url);
        initWebView();

    }

    private void initWebView() {
        // 获取WebView的设置
        WebSettings settings = webView.getSettings();
        // Text zoom is fixed at 100 percent, so the system font-size setting does not change the
        // page layout.
        settings.setTextZoom(100);
        // 支持缩放
        settings.setSupportZoom(true);
        // 适应内容大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 内容适应屏幕大小
        settings.setLoadWithOverviewMode(true);
        // 调整图片大小以适应WebView
        settings.setUseWideViewPort(true);
        // 设置编码方式
        settings.setDefaultTextEncodingName("utf-8");
        // 显示图片
        settings.setLoadsImagesAutomatically(true);

        // 是否启用缓存
        if (StringUtils.isNetworkAvailable(this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);//使用默认缓存策略
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
        }
        // 启用DOM Storage API
        settings.setDomStorageEnabled(true);
        // 启用数据库
        settings.setDatabaseEnabled(true);
        // 启用应用缓存
        settings.setAppCacheEnabled(true);

        settings.setAllowFileAccess(true);
        // 设置app缓存大小
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // This app cache path does not last: configureCacheSettings runs below and sets the path
        // again to the cache directory, and the later call is the one in effect.
        settings.setAppCachePath(getFilesDir().getAbsolutePath());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Only the low, medium and high densities set a default zoom. Any other density, for
        // example 320 dpi, leaves the WebView's own default.
        int densityDpi = metrics.densityDpi;
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        configureCacheSettings(settings, this);
        configureWindowSettings(settings);

        // The bridge is reachable from page script as window.JS. Only methods marked
        // @JavascriptInterface are callable, and this requires JavaScript to be enabled above.
        webView.addJavascriptInterface(new GiftPointsJsBridge(this, webView), "JS");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(url);
    }

    /**
     * Cancels the load on any SSL error, so a page with a certificate problem is not shown. The
     * other overrides only defer to the base class.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }
    };
    /**
     * Keeps the page's file-chooser callback in the activity field. Returning true tells the
     * WebView that the app has taken over the request.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            XYGPointsActivity.this.filePathCallback = filePathCallback;
            return true;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo("onActivityResult");
    }

    /**
     * Enables DOM storage, the database and the app cache again. It then points the app cache at
     * the activity's cache directory, replacing the files-directory path set earlier in
     * initWebView.
     */
    public void configureCacheSettings(WebSettings wvSettings, Activity activity) {
        wvSettings.setDomStorageEnabled(true); // 启用DOM Storage API
        wvSettings.setDatabaseEnabled(true); // 启用数据库
        wvSettings.setAppCacheEnabled(true); // 启用应用缓存
        wvSettings.setAppCachePath(activity.getCacheDir().getAbsolutePath()); // 设置app缓存目录
    }

    /**
     * Because multiple windows are unsupported, script that opens a window is not given a separate
     * WebView, even though automatic window opening is allowed.
     */
    public void configureWindowSettings(WebSettings wvSettings) {
        wvSettings.setSupportMultipleWindows(false);
        wvSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Holds the activity and WebView passed in. Its one callable method finishes the enclosing
     * activity directly.
     */
    public class GiftPointsJsBridge {

        protected Activity activity;
        private WebView webView;

        public GiftPointsJsBridge(Activity activity, WebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        @JavascriptInterface
        public void xyclosewebview() {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }
}
