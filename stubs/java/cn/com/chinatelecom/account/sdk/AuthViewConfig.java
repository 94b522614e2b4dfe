package cn.com.chinatelecom.account.sdk;

import android.text.SpannableStringBuilder;

import cn.com.chinatelecom.account.sdk.inter.OnViewClickListener;

import java.util.List;

/**
 * Stand-in for China Telecom's one-click sign-in SDK: texts, colours and sizes of the mini auth
 * page's views, and which taps the app hears. Offsets and sizes are accepted; the stand-in keeps
 * the layout's own.
 */
public class AuthViewConfig {
    int navParentId, navParentColor;
    int navTitleId, navTitleColor, navTitleSize;
    String navTitle;
    int numberColor, numberSize;
    int loginTextId, loginTextColor, loginTextSize;
    String loginText;
    int loadingDrawable;
    int otherLoginId, otherLoginColor, otherLoginSize;
    String otherLoginText;
    boolean otherLoginHidden;
    int privacyTextId;
    SpannableStringBuilder privacyText;
    int webGoBackDrawable;
    List<Integer> clickIds;
    OnViewClickListener clickListener;

    public static class Builder {
        private final AuthViewConfig config = new AuthViewConfig();

        public Builder setNavParentView(int id, int backgroundColor) {
            config.navParentId = id;
            config.navParentColor = backgroundColor;
            return this;
        }

        public Builder setNavTitleView(int id, String text, int color, int textSize) {
            config.navTitleId = id;
            config.navTitle = text;
            config.navTitleColor = color;
            config.navTitleSize = textSize;
            return this;
        }

        public Builder setDesinNumberView(int id, int color, int textSize, int offsetY) {
            config.numberColor = color;
            config.numberSize = textSize;
            return this;
        }

        public Builder setLoginParentView(int id, int left, int top, int width, int height, int offsetY) {
            return this;
        }

        public Builder setLoginBtnView(int id, String text, int color, int textSize) {
            config.loginTextId = id;
            config.loginText = text;
            config.loginTextColor = color;
            config.loginTextSize = textSize;
            return this;
        }

        public Builder setLoginLoadingView(int id, int drawable) {
            config.loadingDrawable = drawable;
            return this;
        }

        public Builder setOtherLoginView(int id, int offsetY, String text, int color, int textSize, boolean hidden) {
            config.otherLoginId = id;
            config.otherLoginText = text;
            config.otherLoginColor = color;
            config.otherLoginSize = textSize;
            config.otherLoginHidden = hidden;
            return this;
        }

        public Builder setPrivacyParentView(int id, int offsetY) {
            return this;
        }

        public Builder setPrivacyTextView(int id, SpannableStringBuilder text) {
            config.privacyTextId = id;
            config.privacyText = text;
            return this;
        }

        public Builder setPrivacyGoBackResId(int id, int drawable) {
            config.webGoBackDrawable = drawable;
            return this;
        }

        public Builder setViewClickListener(List<Integer> ids, OnViewClickListener listener) {
            config.clickIds = ids;
            config.clickListener = listener;
            return this;
        }

        public AuthViewConfig build() {
            return config;
        }
    }
}
