package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.chinatelecom.account.sdk.inter.UiHandler;

/**
 * Stand-in for China Telecom's one-click sign-in SDK: its mini auth page, built from the layout and
 * view ids the app passes (AuthPageConfig, AuthViewConfig). Back or the title's back button answers
 * 80200, "other login" 80201, the login button the codes. With an extra "url" it is instead the
 * privacy web page built from the config's web layout.
 */
public class MiniAuthActivity extends Activity {
    private final CtAuth auth = CtAuth.getInstance();
    private Runnable heldBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthPageConfig page = auth.pageConfig;
        AuthViewConfig view = auth.viewConfig;
        if (page == null) {
            finish();
            return;
        }
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            setTitle(getIntent().getStringExtra("title"));
            setContentView(page.webLayoutId);
            ((WebView) findViewById(page.webViewId)).loadUrl(url);
            View goBack = findViewById(page.webGoBackId);
            if (goBack instanceof ImageView && view.webGoBackDrawable != 0) {
                ((ImageView) goBack).setImageResource(view.webGoBackDrawable);
            }
            goBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }
        auth.authActivity = this;
        setContentView(page.layoutId);
        if (page.width > 0 && page.height > 0) {
            getWindow().setLayout(page.width, page.height);
        }
        getWindow().setGravity(page.gravity);
        View nav = findViewById(view.navParentId);
        if (nav != null) {
            nav.setBackgroundColor(view.navParentColor);
        }
        style(view.navTitleId, view.navTitle, view.navTitleColor, view.navTitleSize);
        style(page.viewIds[1], auth.maskedNumber(), view.numberColor, view.numberSize);
        style(view.loginTextId, view.loginText, view.loginTextColor, view.loginTextSize);
        style(view.otherLoginId, view.otherLoginText, view.otherLoginColor, view.otherLoginSize);
        if (view.otherLoginHidden && findViewById(view.otherLoginId) != null) {
            findViewById(view.otherLoginId).setVisibility(View.GONE);
        }
        final View loading = findViewById(page.viewIds[4]);
        if (loading != null) {
            if (loading instanceof ImageView && view.loadingDrawable != 0) {
                ((ImageView) loading).setImageResource(view.loadingDrawable);
            }
            loading.setVisibility(View.GONE);
        }
        TextView privacy = findViewById(view.privacyTextId);
        if (privacy != null && view.privacyText != null) {
            privacy.setText(view.privacyText);
            privacy.setMovementMethod(LinkMovementMethod.getInstance());
        }
        bind(page.viewIds[0], answer(CtAuth.CANCELLED, "用户取消登录"));
        bind(page.viewIds[6], answer(CtAuth.OTHER_LOGIN, "用户选择其他登录方式"));
        bind(page.viewIds[3], new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.setVisibility(View.VISIBLE);
                }
                auth.login();
            }
        });
        if (view.clickIds != null) {
            for (int i = 0; i < view.clickIds.size(); i++) {
                View v = findViewById(view.clickIds.get(i));
                if (v != null) {
                    v.setTag(String.valueOf(i));
                    if (!v.hasOnClickListeners()) {
                        bind(v.getId(), null);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getStringExtra("url") != null) {
            super.onBackPressed();
        } else {
            answer(CtAuth.CANCELLED, "用户取消登录").run();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (auth.authActivity == this) {
            auth.authActivity = null;
        }
    }

    /** The page as the app's click listener sees it. */
    private final UiHandler uiHandler = new UiHandler() {
        @Override
        public View findViewById(int id) {
            return MiniAuthActivity.this.findViewById(id);
        }

        @Override
        public void continueExecution() {
            Runnable action = heldBack;
            heldBack = null;
            if (action != null) {
                action.run();
            }
        }
    };

    /** A tap on id runs action, or hands it to the app's listener first when the app asked for that view. */
    private void bind(int id, final Runnable action) {
        final View v = findViewById(id);
        if (v == null) {
            return;
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                AuthViewConfig view = auth.viewConfig;
                if (view.clickListener != null && view.clickIds != null && view.clickIds.contains(clicked.getId())) {
                    heldBack = action;
                    view.clickListener.onClick(clicked, uiHandler);
                } else if (action != null) {
                    action.run();
                }
            }
        });
    }

    private Runnable answer(final int code, final String msg) {
        return new Runnable() {
            @Override
            public void run() {
                auth.authListener.onResult(CtAuth.result(code, msg, null));
            }
        };
    }

    private void style(int id, String text, int color, int sizeSp) {
        View v = findViewById(id);
        if (v instanceof TextView && text != null) {
            TextView tv = (TextView) v;
            tv.setText(text);
            tv.setTextColor(color);
            if (sizeSp > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            }
        }
    }
}
