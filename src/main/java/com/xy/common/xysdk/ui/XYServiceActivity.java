/*
 * Hosts a WebView that loads the customer service page, with user, game, server and role details
 * from XYSdkPresenter and StringUtils in the query string. onCreate builds the URL and calls
 * initWebView, which applies the settings, attaches the two clients and loads the page. The chrome
 * client saves the page's file callback in a static field and opens an image picker under request
 * code 12202; onActivityResult then hands the picked URIs back to that callback. The back key
 * steps back through web history unless it is pressed twice within a second, and both the back
 * button and onDestroy tear down the WebView.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.LogUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;

public class XYServiceActivity extends BaseControlActivity {
    /**
     * WebView
     */

    WebView webView;

    private boolean backEnabled = true;

    /**
     * url
     */
    private String url;

    private ImageView backButton;
    private RelativeLayout.LayoutParams webViewLayoutParams;

    /**
     * webViewClient与webView进行交互
     */
    WebViewClient webViewClient = new WebViewClient() {

        // 证书错误时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }


        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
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
     * 设置回退
     * 覆盖Activity类的onKeyDown(int keyCode, KeyEvent event)方法
     */
    long[] backPressTimes = new long[2];

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // The callback is kept in a static field until onActivityResult delivers the result.
            // Returning true tells the WebView the chooser is handled here, so the callback must
            // later receive a value.
            multiUploadCallback = filePathCallback;
            XYServiceActivity.openFileChooser(XYServiceActivity.this);
            return true;
        }
    };


    /**
     * Static so the pending callback is reachable from onActivityResult. Each one is cleared after
     * it receives a value, so a later result is not delivered to it twice.
     */
    static ValueCallback<Uri> singleUploadCallback;
    static ValueCallback<Uri[]> multiUploadCallback;

    /**
     * 进行一些页面初始化操作
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_activity_server"));
        webView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_wv_webview"));
        webViewLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        backButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_serverquery_back"));


        // 回退按钮绑定点击事件
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Teardown order: the view is detached from its parent and its clients removed
                // before destroy(). The field is then set to null, so the same block in onDestroy
                // skips it.
                if (webView != null) {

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

        // With no logged-in user, uid is the fixed value 1; otherwise it is the logged-in user's
        // id. Role name and xattach are URI-encoded, and the other values go in as they are.
        if (XYLoginCenter.getUser() == null) {
            url = "https://www.gamesdk.example/kfsys?type=h5&uid=" + 1 + "&gid=" + XYSdkPresenter.gameId + "&sid=" + StringUtils.sid + "&rolename=" + Uri.encode(StringUtils.roleName)+ "&is_simulator=" + StringUtils.isSimulatorid + "&xattach=" + Uri.encode(StringUtils.xattach) + "&roleid=" + StringUtils.roleId;
        } else {
            url = "https://www.gamesdk.example/kfsys?type=h5&uid=" + XYSdkPresenter.userInfo.id + "&gid=" + XYSdkPresenter.gameId + "&sid=" + StringUtils.sid + "&rolename=" + Uri.encode(StringUtils.roleName) + "&is_simulator=" + StringUtils.isSimulatorid + "&xattach=" + Uri.encode(StringUtils.xattach) + "&roleid=" + StringUtils.roleId;

        }
        initWebView();

    }


    /**
     * JS 交互
     */
    class JsBridge {

    }

    /**
     * 初始化WebView相关设置
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        //支持缩放
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        //设置编码
        settings.setDefaultTextEncodingName("utf-8");

        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(false);
        // App cache limit of 8 * 1024 * 1024 = 8,388,608 bytes.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 在4.2版本以后，多媒体播放需要参数等于真
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Before API 17 a page's script reaches every Java method through the bridge.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.addJavascriptInterface(new JsBridge(), "JS");
        }
        //设置缓存路径
        settings.setAppCachePath(getFilesDir().getAbsolutePath());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Only low, medium and high densities set a default zoom (CLOSE, MEDIUM and FAR in turn);
        // any other density keeps the WebView default.
        int mDensity = metrics.densityDpi;
        if (mDensity == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        enableStorage(settings);
        configureWindow(settings);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // about:blank is loaded first, then the service URL, which is logged at debug level.
        webView.loadUrl("about:blank");
        LogUtils.logDebug("url", url);
        webView.loadUrl(url);
    }

    /**
     * 启用本地存储
     *
     * @param webSettings WebSettings类
     */
    private void enableStorage(WebSettings webSettings) {
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        // enableStorage runs after the setAppCachePath call in initWebView, so this cache
        // directory replaces the files directory as the path in effect.
        webSettings.setAppCachePath(this.getCacheDir().getAbsolutePath());
    }

    /**
     * 配置WebView的多窗口和JavaScript打开窗口设置
     *
     * @param webSettings WebSettings类
     */
    private void configureWindow(WebSettings webSettings) {
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * 监听用户点击回退按键
     * 并进行WebView的回退
     *
     * @param keyCode keyCode
     * @param event   KeyEvent
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two-slot timestamp buffer: slot 1 takes the current uptime, and a gap under 1000 ms from
        // slot 0 closes the screen. For example, presses at uptime 50,000 and 50,600 differ by 600
        // and close the screen. Presses at 50,000 and 51,500 differ by 1,500, so slot 0 becomes
        // 51,500 and the WebView goes back a page if it can. The first press is compared with the
        // initial 0, so it only closes the screen if the uptime itself is under 1000 ms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 将从开机到现在的运行时间（不包括深度休眠时间，单位毫秒）放到数组的后面位置
            backPressTimes[1] = SystemClock.uptimeMillis();
            if (backPressTimes[1] - backPressTimes[0] < 1000) { // 如果在1000毫秒之内点击了2次，则关闭页面
                super.onBackPressed();
                finish();
                return super.onKeyDown(keyCode, event);
            }
            // 如果1000毫秒内只点击一次，则放到数组的前面位置
            backPressTimes[0] = backPressTimes[1];
            if (webView.canGoBack()) { // 如果web可以返回跳转，点击一次返回action

                // Going back in history skips the cache, so the previous page is fetched again
                // rather than served from cache.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.goBack(); // 调用返回webactiton的方法。返回到上一个页面
            }
            // Consuming the key keeps a single press from closing the activity, even when there is
            // no web history.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //处理文件选择结果
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Only answers request 12202 with a pending multi-file callback. A cancelled or failed
        // pick sends null. Clip data fills in one URI per item; if the intent also carries a data
        // string, that single parsed URI replaces the clip list.
        if (requestCode == 12202 && multiUploadCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if(clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for(int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if(dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // The callback always gets a value, null included, and is then cleared.
            multiUploadCallback.onReceiveValue(results);
            multiUploadCallback = null;
        }
    }

    //处理文件选择结果
    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // The multi-file callback takes precedence. The single callback gets the intent's data
        // URI, or null when the result is not OK or the intent is null.
        if(requestCode == 12202){
            Uri result = intent == null || resultCode != RESULT_OK ? null: intent.getData();
            if(multiUploadCallback != null){
                handleFileChooserResult(requestCode, resultCode, intent);
            }else{
                if(singleUploadCallback != null){
                    singleUploadCallback.onReceiveValue(result);
                    singleUploadCallback = null;
                }
            }
        }
    }

    public static void openFileChooser(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*"); //选择图片
        // The chooser is limited to openable image content, and 12202 ties the result back to
        // onActivityResult.
        activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 12202);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same teardown as the back button, skipped when the back button has already destroyed the
        // view.
        if (webView != null) {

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
