/*
 * Shows an announcement page in a WebView loaded from XYSdkPresenter.settings.notice_url, with
 * only a close button. onCreate binds the views and calls initDatas, which sets the title, loads
 * the page and then calls setListeners. Closing starts the login flow first when
 * StringUtils.isUserAgreem is set.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;

/**
 * 公告界面
 */
public class XYAnnouncementActivity extends BaseControlActivity {
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    private RelativeLayout payQueryTitleBar;
    //公告页面背景布局
    private LinearLayout announcementBg;
    //全屏背景
    private RelativeLayout announcementBackground;
    //公告WebView
    private WebView noticeWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdResolver.getIdentifier(this,"layout","xyyou_activity_announcement"));
        titleView = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_title"));
        backButton = findViewById(ResourceIdResolver.getIdentifier(this,"id","iv_query_back"));
        closeButton = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_iv_close"));
        payQueryTitleBar = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_rl_payquery_title"));
        announcementBg = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_announcement_bg"));
        announcementBackground = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_rl_announ_bg"));
        noticeWebView = findViewById(ResourceIdResolver.getIdentifier(this,"id","web_noticeActivity"));
        initDatas();
    }
    @Override
    public void initDatas() {
        titleView.setText(getString(ResourceIdResolver.getIdentifier(this,"string","xyyou_announcement")));
        //隐藏返回按钮，显示关闭按钮
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        // Expects XYSdkPresenter.settings to be set before this screen opens, since notice_url is
        // read from it directly.
        noticeWebView.loadUrl(XYSdkPresenter.settings.notice_url);
        setListeners();
    }
    @Override
    public void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is set, closing hands over to the login flow and clears the flag,
                // so a later close of this screen only finishes.
                if(StringUtils.isUserAgreem){
                    XYLoginCenter.instance().startLogin(XYAnnouncementActivity.this, null);
                    StringUtils.isUserAgreem = false;
                    finish();
                }
                finish();
            }
        });

    }

}
