/*
 * Hosts a fixed help page in a WebView with a back button, and exposes a JavaScript bridge named
 * "JS" to it. The page can call iosToast to show a hint for Android users, or appDownload.
 * appDownload launches a specific app when it is installed, or otherwise starts an UpdateChecker.
 * It then reports the click through StringUtils.openisclick, using the page id from the intent
 * extra "10001". When any permission request returns and StringUtils no longer reports the read
 * permissions as lacking, an ApkDownloader is started.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.ApkDownloader;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.UpdateChecker;
import com.xy.common.xysdk.util.PackageHelper;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;

public class XYHelpActivity extends BaseControlActivity {
    private TextView titleTextView;
    private ImageView backImageView;
    private WebView webView;
    private String pageId;
    private ApkDownloader downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "activity_xyhelp"));
        //注册控件
        titleTextView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_title"));
        backImageView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_query_back"));
        webView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "wb_app_download"));
        //获取数据
        initDatas();
    }

    @Override
    public void initDatas() {
        // pageId is read before initWebView. It stays null if the extra is absent and is passed on
        // as-is in the click report.
        pageId = getIntent().getStringExtra("10001");
        initWebView();
        // 设置事件监听
        setListeners();
    }

    @Override
    public void setListeners() {
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        //支持缩放
        webSettings.setSupportZoom(true);
        //内容适应屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        //支持viewport
        webSettings.setUseWideViewPort(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        //是否应该下载图片资源
        webSettings.setLoadsImagesAutomatically(true);
        //使用默认缓存策略
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 启用DOM Storage API
        webSettings.setDomStorageEnabled(true);
        // 启用数据库
        webSettings.setDatabaseEnabled(true);
        // 启用应用缓存
        webSettings.setAppCacheEnabled(true);
        // 设置app缓存目录
        webSettings.setAppCachePath(getFilesDir().getAbsolutePath() + "/qqqq");
        //打开js支持
        webSettings.setJavaScriptEnabled(true);
        // Runs after the app cache path above is set, so the cache directory set here is the path
        // in effect.
        configureCacheSettings(webSettings);
        configureWindowSettings(webSettings);
        webView.addJavascriptInterface(new HelpJsBridge(this, webView), "JS");
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.loadUrl("https://token.sdkportal.example/Lpage/index.html");
    }

    /**
     * Only defers to the base class; no progress is shown.
     */
    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private void configureCacheSettings(WebSettings wvSettings) {
        wvSettings.setDomStorageEnabled(true); // 启用DOM Storage API
        wvSettings.setDatabaseEnabled(true); // 启用数据库
        wvSettings.setAppCacheEnabled(true); // 启用应用缓存
        wvSettings.setAppCachePath(getCacheDir().getAbsolutePath()); // 设置app缓存目录
    }

    private void configureWindowSettings(WebSettings wvSettings) {
        wvSettings.setSupportMultipleWindows(false);
        wvSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public class HelpJsBridge {

        protected Activity activity;
        private WebView webView;

        public HelpJsBridge(Activity activity, WebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        /**
         * Both bridge methods are callable from page script as window.JS.iosToast and
         * window.JS.appDownload.
         */
        @JavascriptInterface
        public void iosToast() {
            ToastUtils.showSuccessTipAt(XYHelpActivity.this, "当前为安卓设备，请选择【安卓下载】", 1);
        }

        @JavascriptInterface
        public void appDownload() {
            openAppDownload();
        }
    }

    /**
     * Example: with the app installed, it is launched and a "CodeClick" report is sent, then the
     * pageId report below follows, giving two reports. Without it, only the update check starts
     * and a single pageId report is sent.
     */
    public void openAppDownload() {
        if (PackageHelper.getInstance().isInstalled(this, "com.xy.mobiletoken")) {
            PackageHelper.getInstance().launchApp(this, "com.xy.mobiletoken");
            StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo == null ? "" : XYSdkPresenter.userInfo.id, "CodeClick", "1");
        } else {
            new UpdateChecker(this).checkUpdate();
        }
        // Any exception from the report is printed and swallowed, so the bridge call still returns
        // normally.
        try {
            String origin = "1";
            // A missing user or user id is reported as an empty id.
            if (XYSdkPresenter.userInfo != null && XYSdkPresenter.userInfo.id != null) {
                StringUtils.openisclick(XYHelpActivity.this, origin, XYSdkPresenter.userInfo.id, pageId, "1");
            } else {
                StringUtils.openisclick(XYHelpActivity.this, origin, "", pageId, "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 检查权限
        if (!StringUtils.lacksPermissions(this, StringUtils.permissionsREAD)) {
            // The downloader is built once, with the StringUtils URL and MD5 values current at
            // that moment, and is reused on later grants.
            if (downloadTask == null) {
                downloadTask = new ApkDownloader(this, StringUtils.downloadUrl, "Nova游戏会员", "", StringUtils.fileMd5);
            }
            downloadTask.startDownload();
        } else {
            // 未授权，显示错误信息或进行相应的处理
            ToastUtils.showSuccessTipAt(this, "授权失败", 2);
        }
    }
}
