/*
 * Shows a notice page in a WebView inside a dialog-style layout, with its address taken from the
 * intent's url extra and only the close button visible. When StringUtils.isUserAgreem is set,
 * closing first starts the login flow.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;

public class DownloadUpTipWindowtActivity extends BaseControlActivity {

    private ImageView closeButton;
    private String url;
    private TextView titleText;
    private ImageView queryBackButton;
    private WebView noticeWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_download_update_dialog"));
        this.titleText = this.findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_title"));
        this.queryBackButton = this.findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_query_back"));
        this.closeButton = this.findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_close"));
        // Read before initDatas, which loads it into the WebView.
        url = this.getIntent().getStringExtra("url");
        this.noticeWebView = this.findViewById(ResourceIdResolver.getIdentifier(this, "id", "web_noticeActivity"));
        this.initDatas();
    }

    @Override
    public void initDatas() {
        // The layout's title and back arrow are hidden, leaving close as the only control.
        this.titleText.setVisibility(View.GONE);
        this.queryBackButton.setVisibility(View.GONE);
        this.closeButton.setVisibility(View.VISIBLE);
        this.noticeWebView.loadUrl(url);
        this.setListeners();
    }

    @Override
    public void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the flag set, closing hands over to login and clears the flag so a later
                // close does not start login again; the activity finishes either way.
                if(StringUtils.isUserAgreem){
                    XYLoginCenter.instance().startLogin(DownloadUpTipWindowtActivity.this, null);
                    StringUtils.isUserAgreem =false;
                    finish();
                }
                finish();
            }
        });
    }
}
