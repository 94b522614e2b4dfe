/*
 * Shows the user agreement screen, with the intent extra "code" choosing between a first-time
 * agreement prompt and an agreement-update prompt ("3"). onCreate finds views by resource name and
 * hands off to initDatas. initDatas configures the WebView, loads the guide page or the
 * privacy-update page from XYSdkPresenter.settings, sets the texts and calls setListeners.
 * Agreeing stores the accepted agreement version and, for "3", reports it to the server before
 * closing. Refusing either starts a four-second countdown that ends in restartApp or, for "3",
 * offers to log out. The back key is swallowed, so the screen is left only through its buttons.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.widget.ClickSpanHelper;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

/**
 * 同意协议界面
 */
public class XYUserAgreementActivity extends BaseControlActivity {

    /**
     * Filled in onCreate; initDatas and setListeners use them without null checks, so every lookup
     * must run before initDatas.
     */
    private TextView titleText, privacyLinkText, disagreeButton, agreeButton;
    private View dividerOne, dividerTwo;
    private RelativeLayout agreementLayout, agreementBgLayout, userBgLayout;
    private WebView webView;
    /**
     * Value of the "code" extra. "3" selects the update-prompt page, texts and button actions,
     * while "1" and "2" choose what follows a first-time agreement. A missing extra is null and
     * falls into the non-"3" branches.
     */
    private String entryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view ID are resolved by name at runtime through ResourceIdResolver
        // rather than through R constants.
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "activity_user_agreement"));

        titleText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_title"));
        privacyLinkText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_useragreement_privacy"));
        agreeButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_xyyou_agree"));
        disagreeButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_xyyou_disagree"));
        agreementLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "in_useragreement"));
        agreementBgLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_useragreement_bg"));
        userBgLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_rl_user_bg"));
        dividerOne = findViewById(ResourceIdResolver.getIdentifier(this, "id", "line_one"));
        dividerTwo = findViewById(ResourceIdResolver.getIdentifier(this, "id", "line_two"));
        webView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou2_web_Activity"));

        // Read before initDatas, which branches on it.
        entryCode = getIntent().getStringExtra("code");
        initDatas();
    }

    @Override
    public void initDatas() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21, hence the version guard; it blocks HTTP
        // resources inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // Without server settings neither URL is known, so the method returns here. None of the
        // titles, button texts, click listeners or the WebViewClient below are then applied.
        if (XYSdkPresenter.settings == null) {
            return;
        }
        // Example: code "3" loads privacyUpdateUrl, while "1", "2" or a missing extra load
        // guideUrl.
        if (TextUtils.equals("3", entryCode)) {
            webView.loadUrl(XYSdkPresenter.settings.privacyUpdateUrl);
        } else {
            webView.loadUrl(XYSdkPresenter.settings.guideUrl);
        }

        if (TextUtils.equals("3", entryCode)) {
            titleText.setText("用户协议更新提示");
        } else {
            titleText.setText(getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_user_agreement")));
        }
        // For non-"3" codes only the refuse button is relabelled; the agree button keeps its
        // layout text.
        if (TextUtils.equals("3", entryCode)) {
            disagreeButton.setText("不同意");
            agreeButton.setText("同意");
        } else {
            disagreeButton.setText("拒绝");
        }

        dividerOne.setBackground(ViewStyles.createCornerDrawable(this, XYTheme.mainColor, 0f));
        dividerTwo.setBackground(ViewStyles.createCornerDrawable(this, XYTheme.mainColor, 0f));
        setListeners();
        // Links to the protocol page open in XYUserAgreementPrivacyActivity instead of inside this
        // WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse pages with invalid SSL certificates
                handler.cancel();
            }

            // Overload taking a plain URL string, used on older API levels. Returning true stops
            // the WebView from loading the link itself, and false lets it navigate normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("=====url", url);
                if(url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code","1"));
                    return true;
                }

                return false;
            }

            // Overload used from API 24 on; it applies the same substring match as the string
            // version, so both paths treat links alike.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("=====url", url);
                if(url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code","1"));
                    return true;
                }

                return false;
            }
        });

    }

    @Override
    public void setListeners() {
        String privacyText = getString(ResourceIdResolver.getIdentifier(this, "string", "xyyou_useragreement_privacy"));
        // The string resource is shown with a highlighted clickable span. Tapping it opens the
        // privacy page with code "1", the same target as protocol links in the WebView.
        ClickSpanHelper.setLinkSpan(this, privacyLinkText, privacyText, false, XYTheme.highlightColor, 39, 50, 0, false, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XYUserAgreementActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code","1"));
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update prompt: the accepted version is saved locally and then sent to the
                // server. The activity closes from submitPrivacyAgreement's onFinish, not here.
                if (TextUtils.equals("3", entryCode)) {
                    // Agreed: the new version is not asked for again.
                    StringUtils.isNewUserAgreem = false;
                    PreferenceUtils.setAgreementVersion(XYUserAgreementActivity.this, XYSdkPresenter.settings.agreementVersion);
                    submitPrivacyAgreement(XYUserAgreementActivity.this, XYSdkPresenter.userInfo);
                } else {
                    // First-time agreement: toasts and any running refusal countdown are stopped
                    // first, so an earlier tap on refuse cannot lead to restartApp after the user
                    // agrees.
                    ToastUtils.dismissAll();
                    exitCountDown.cancel();
                    PreferenceUtils.setUserAgreem(XYUserAgreementActivity.this, true);
                    if (null != XYSdkPresenter.settings) {
                        if (null != XYSdkPresenter.settings.agreementVersion) {
                            PreferenceUtils.setAgreementVersion(XYUserAgreementActivity.this, XYSdkPresenter.settings.agreementVersion);
                        }
                    }
                    // Code "1" shows the notice on the game activity, code "2" reports success to
                    // the registered callback, and any other code only closes the screen.
                    if (TextUtils.equals(entryCode, "1")) {
                        XYSdkPresenter.showNotice(StringUtils.gameActivity);
                    } else if (TextUtils.equals(entryCode, "2")) {
                        // With code "2" and no callback set, the method returns before finish(),
                        // leaving this screen open.
                        if (null == StringUtils.xy2UserAgreementCallback) {
                            return;
                        }
                        StringUtils.xy2UserAgreementCallback.success();
                    }
                    finish();
                }
            }

        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("3", entryCode)) {
                    // 更新提醒时，拒绝表示拒绝登录
                    showLogoutDialog();
                } else {
                    // Refusing disables the button, records the refusal and runs the countdown
                    // from the full 4000 ms. cancel before start discards any run already in
                    // progress.
                    disagreeButton.setEnabled(false);
                    PreferenceUtils.setUserAgreem(XYUserAgreementActivity.this, false);
                    exitCountDown.cancel();
                    exitCountDown.start();
                }
            }
        });
    }

    /**
     * A 4000 ms timer with 1000 ms ticks. The integer division truncates, so 2999 ms left shows 2.
     * A tick with under 1000 ms left shows nothing; the timer's own onFinish follows.
     */
    private CountDownTimer exitCountDown = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int second = (int) (millisUntilFinished / 1000);
            if (second > 0) ToastUtils.showLoginToast(XYUserAgreementActivity.this, "拒绝将无法使用应用，即将退出APP（" + second + "）");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, ActivityControlReceiver.restartApp is called, so a refusal
            // not followed by agreeing leaves this screen.
            ActivityControlReceiver.restartApp(XYUserAgreementActivity.this);
        }
    };

    /**
     * Reports acceptance of the current agreement version for the logged-in user. The version is
     * sent as empty when settings or its agreementVersion are missing.
     */
    private void submitPrivacyAgreement(final Context context, XYUserInfo userInfo) {
        String agreementVersions = "";
        if (null != XYSdkPresenter.settings) {
            if (!TextUtils.isEmpty(XYSdkPresenter.settings.agreementVersion)) {
                agreementVersions = XYSdkPresenter.settings.agreementVersion;
            }
        }
        showLoading();

        // Example: a user whose type is "0" sends its token, and any other type sends autotoken.
        // The query string starts with "&" and is combined with the endpoint by
        // StringUtils.AESencryption.
        StringBuilder params = new StringBuilder().append("&uid=").append(userInfo.id)
                .append("&token=").append(TextUtils.equals("0", userInfo.type) ? userInfo.token : userInfo.autotoken)
                .append("&privacy_version=").append(agreementVersions).append("&is_agree=").append("yes");

        String url = StringUtils.AESencryption(context, params, "https://www.sdk-host.example/sdkv3/notice/tanPrivacy");
        // onSuccess ignores the body, and onFinish hides the loading indicator and closes the
        // activity, so the result of the request does not change what the user sees.
        Soul.get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoading();
                        finish();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }

    //退出登录对话框
    private void showLogoutDialog() {
        // The dialog is shown before setContentView because the custom layout and the
        // getWindow().findViewById lookups need its window to exist.
        final AlertDialog xy_logoutDialog = new AlertDialog.Builder(this).create();
        xy_logoutDialog.show();
        xy_logoutDialog.setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog_select"));
        RelativeLayout xyyouRlDialogBack = xy_logoutDialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_dialog_back"));
        RelativeLayout xyyouLllContentDialog = xy_logoutDialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_lly_content_dialog"));
        TextView xyyouTvContentDialog = xy_logoutDialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
        ViewStyles.setSizedBackground(this, xyyouRlDialogBack, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        xyyouLllContentDialog.setBackground(ViewStyles.createSizedCornerDrawable(this,xyyouLllContentDialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        TextView tv_logout_comfirm = xy_logoutDialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
        TextView tv_logout_cancel = xy_logoutDialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
        // The view with the "ok" id is labelled 取消 and only dismisses the dialog. The view with
        // the "cancel" id is labelled 确定 and performs the logout.
        tv_logout_comfirm.setText("取消");
        tv_logout_cancel.setText("确定");
        ViewStyles.setTextStyle(tv_logout_cancel, XYTheme.buttonSize, XYTheme.buttonColor);
        tv_logout_cancel.setBackground(ViewStyles.createSizedCornerDrawable(this, tv_logout_cancel, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        tv_logout_comfirm.setBackground(ViewStyles.createCornerDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyles.setTextStyle(tv_logout_comfirm, XYTheme.buttonSize, XYTheme.mainColor);
        xyyouTvContentDialog.setText("是否确认退出登录？");
        ViewStyles.setTextStyle(xyyouTvContentDialog, XYTheme.loginTipSize, XYTheme.primaryColor);

        // Confirming opens XYChangeAccountActivity and finishes this screen without saving any
        // agreement version, leaving the update unanswered.
        tv_logout_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xy_logoutDialog.dismiss();
                startActivity(new Intent(XYUserAgreementActivity.this, XYChangeAccountActivity.class));
                finish();
            }
        });
        tv_logout_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xy_logoutDialog.dismiss();
            }
        });

    }

    /**
     * Only the back key is consumed, so the screen cannot be dismissed with it. Other keys return
     * false without calling super, so they are not handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
        }
        return handled;
    }

}
