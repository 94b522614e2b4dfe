package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.util.ResourceIdResolver;

/**
 * Cancels the account: the platform's cancellation page (settings.cancel_account_url) for the
 * logged-in user; opened from account management.
 */
public class XYAccountCancelActivity extends BaseControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and views are found by name at run time.
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_activity_account_cancel"));
        TextView titleView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_title"));
        ImageView backButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_query_back"));
        WebView webView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "wb_app_download"));
        titleView.setText("注销账号");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // JavaScript and DOM storage are turned on for the page; a plain WebViewClient keeps any
        // links it opens inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Needs settings and userInfo to be set. For example, uid 42 and token abc append
        // "?uid=42&token=abc" to the cancellation url.
        webView.loadUrl(XYSdkPresenter.settings.cancel_account_url + "?uid=" + XYSdkPresenter.userInfo.id
                + "&token=" + XYSdkPresenter.userInfo.token);
    }
}
