package com.ishumei.sdk.captcha;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import java.util.UUID;

/**
 * Stand-in for Shumei's captcha web view (com.ishumei.sdk.captcha), plain: no captcha page is
 * fetched. Set up with an organization and app id it is ready at once and shows a line to tap; a
 * tap passes the captcha and answers with a fresh result id.
 */
public class SmCaptchaWebView extends WebView {
    public static final int SMCAPTCHA_SUCCESS = 0;
    private static final int SMCAPTCHA_WRONG_OPTION = 1001;

    public interface ResultListener {
        void onReady();

        void onError(int code);

        void onSuccess(CharSequence rid, boolean pass);
    }

    public static class SmOption {
        String organization, appId, mode = "slide";

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }
    }

    public SmCaptchaWebView(Context context) {
        super(context);
    }

    public int initWithOption(SmOption option, final ResultListener listener) {
        if (TextUtils.isEmpty(option.organization) || TextUtils.isEmpty(option.appId)) {
            return SMCAPTCHA_WRONG_OPTION;
        }
        loadData("<p>点击完成验证 (" + option.mode + ")</p>", "text/html; charset=utf-8", "utf-8");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSuccess(UUID.randomUUID().toString(), true);
            }
        });
        listener.onReady();
        return SMCAPTCHA_SUCCESS;
    }
}
