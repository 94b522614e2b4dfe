package cn.com.chinatelecom.account.sdk;

/**
 * Stand-in for China Telecom's one-click sign-in SDK: which layouts and view ids build the mini
 * auth page and the privacy web page, and the page's size and transitions.
 */
public class AuthPageConfig {
    int layoutId;
    /** navGoBack, maskedNumber, (unused), loginButton, loginLoading, loginText, otherLogin, (unused), privacyText */
    int[] viewIds = new int[9];
    int width, height, gravity;
    int webLayoutId, webGoBackId, webProgressId, webViewId;
    int startEnter, startExit, finishEnter, finishExit;

    public static class Builder {
        private final AuthPageConfig config = new AuthPageConfig();

        public Builder setAuthActivityLayoutId(int layoutId) {
            config.layoutId = layoutId;
            return this;
        }

        public Builder setAuthActivityViewIds(int navGoBack, int maskedNumber, int unused1, int loginButton, int loginLoading,
                                              int loginText, int otherLogin, int unused2, int privacyText) {
            config.viewIds = new int[]{navGoBack, maskedNumber, unused1, loginButton, loginLoading, loginText, otherLogin, unused2, privacyText};
            return this;
        }

        public Builder setMiniAuthActivityStyle(int width, int height, int gravity) {
            config.width = width;
            config.height = height;
            config.gravity = gravity;
            return this;
        }

        public Builder setWebviewActivityLayoutId(int layoutId) {
            config.webLayoutId = layoutId;
            return this;
        }

        public Builder setWebviewActivityViewIds(int goBack, int progressBar, int webView) {
            config.webGoBackId = goBack;
            config.webProgressId = progressBar;
            config.webViewId = webView;
            return this;
        }

        public Builder setStartActivityTransition(int enterAnim, int exitAnim) {
            config.startEnter = enterAnim;
            config.startExit = exitAnim;
            return this;
        }

        public Builder setFinishActivityTransition(int enterAnim, int exitAnim) {
            config.finishEnter = enterAnim;
            config.finishExit = exitAnim;
            return this;
        }

        public AuthPageConfig build() {
            return config;
        }
    }
}
