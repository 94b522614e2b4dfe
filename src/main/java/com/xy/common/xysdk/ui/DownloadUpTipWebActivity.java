/*
 * Shows a help page in a WebView, with its address taken from the intent's url extra, JavaScript
 * and DOM storage on and file access off. onCreate binds the views, then initDatas configures and
 * loads the page and attaches the back button listener, so only the on-screen back button leaves
 * the page.
 */
package com.xy.common.xysdk.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.xy.common.xysdk.util.ResourceIdResolver;

/**
 * 更新提示网页
 */
public class DownloadUpTipWebActivity extends BaseControlActivity {

    private ImageView backButton;
    private WebView webView;
    String pageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_activity_updatetip"));
        this.webView = this.findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_useragreementprivacy_webview"));
        this.backButton = this.findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_useragreementprivacy_back"));
        // Read before initDatas, which loads it.
        pageUrl = this.getIntent().getStringExtra("url");
        this.initDatas();
    }

    @Override
    public void initDatas() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置支持运行JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN );
        // Pages cannot read local files through file URLs.
        webSettings.setAllowFileAccess( false );
        webSettings.setDomStorageEnabled( true );
        webSettings.setLoadsImagesAutomatically( true );
        webSettings.setJavaScriptCanOpenWindowsAutomatically( true );
        //设置缩放
        webSettings.setSupportZoom( true );
        //设置缩放控件
        webSettings.setBuiltInZoomControls( true );
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort( true ); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode( true ); // 缩放至屏幕的大小
        //缓存
        webSettings.setAppCacheEnabled( true );
        webSettings.setMediaPlaybackRequiresUserGesture( false );
        webSettings.setBlockNetworkImage(false);
        // The mixed-content setting exists from Lollipop on; it blocks insecure resources on
        // secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Loads only after all settings are applied, so they take effect for this page.
        webView.loadUrl(pageUrl);
        this.setListeners();
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 监听回退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware back key so it does not close the page; other keys return false
        // and are not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
