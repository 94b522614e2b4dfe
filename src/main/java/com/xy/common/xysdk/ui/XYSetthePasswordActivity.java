package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.Interface.XYResultCallback;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.widget.AccountStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sets or changes the login password (extra "isetpass", "1" when one is set: the old password is
 * asked for too); opened from account management, which shows the new state when it resumes.
 */
public class XYSetthePasswordActivity extends BaseControlActivity {

    private EditText oldPasswordEdit, passwordEdit, passwordAgainEdit;
    /**
     * True when the extra "isetpass" is "1". In that case the old-password row is shown and
     * required, and the title and success text say 修改.
     */
    private boolean changing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_activity_setpassword"));
        // A missing extra is null, which TextUtils.equals treats as not "1". The screen then opens
        // in setting mode.
        changing = TextUtils.equals("1", getIntent().getStringExtra("isetpass"));
        LinearLayout background = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_lly_setpassword_bg"));
        LinearLayout content = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_rl_setpassword_bg"));
        ImageView backButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_query_back"));
        TextView titleView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_title"));
        TextView actionButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_btn_action_setpassword"));
        oldPasswordEdit = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_et_oldpassword_setpassword"));
        passwordEdit = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_et_password_setpassword"));
        passwordAgainEdit = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_et_passwordagain_setpassword"));

        ViewStyles.setSizedBackground(this, background, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        content.setBackground(ViewStyles.createSizedCornerDrawable(this, content, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        backButton.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_gray_back.png"));
        titleView.setText(changing ? "修改密码" : "设置密码");
        ViewStyles.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        actionButton.setBackground(ViewStyles.createSizedCornerDrawable(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyles.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        if (changing) {
            findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_ll_oldpassword_setpassword")).setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Checks run in order, and the first one that fails shows its toast and stops. All three
     * fields are trimmed, so the length counts without outer spaces. For example, " abc123 "
     * counts as 6 and is saved as "abc123".
     */
    private void submit() {
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        // The old password is required only when changing. In setting mode it is still sent, as an
        // encoded empty value.
        if (changing && TextUtils.isEmpty(oldPassword)) {
            ToastUtils.showSuccessTipAt(this, "请输入原密码", 2);
        } else if (password.length() < 6 || password.length() > 20) {
            ToastUtils.showSuccessTipAt(this, "请输入6-20位新密码", 2);
        } else if (!password.equals(passwordAgainEdit.getText().toString().trim())) {
            ToastUtils.showSuccessTipAt(this, "两次输入的密码不一致", 2);
        } else {
            // The loading view stays up until the reply. The callback dismisses it on both
            // outcomes, since AESquery reports network errors as code 1 too.
            showLoading();
            final XYUserInfo user = XYSdkPresenter.userInfo;
            // The params start with "&", so withCommonParams appends them after the common params
            // as they are. Only the passwords are URL-encoded, because they may contain "&" or
            // "=".
            StringBuilder params = new StringBuilder().append("&uid=").append(user.id).append("&token=").append(user.token)
                    .append("&oldpassword=").append(encode(oldPassword)).append("&password=").append(encode(password));
            StringUtils.AESquery(this, params, "https://api.gamesdk.example/sdkv3/profile/setPassword", new XYResultCallback() {
                @Override
                public void onResult(int code, String message, String json) {
                    dismissLoading();
                    // On failure the screen stays open with the server's or the network message,
                    // so the user can try again.
                    if (code != 0) {
                        ToastUtils.showSuccessTipAt(XYSetthePasswordActivity.this, message, 2);
                        return;
                    }
                    // The saved account logs in with the new password from now on.
                    user.password = password;
                    new AccountStore(XYSetthePasswordActivity.this).saveAccount(new LoginRecord(user.account, password,
                            System.currentTimeMillis(), user.id, user.token, user.type));
                    // The login center saves the new password as well as the account store, so
                    // both lists hold the same password.
                    XYLoginCenter.instance().saveAccount(XYSetthePasswordActivity.this, new XYAccount(user.account, password));
                    ToastUtils.showSuccessTipAt(XYSetthePasswordActivity.this, changing ? "密码修改成功" : "密码设置成功", 3);
                    finish();
                }
            });
        }
    }

    /**
     * UTF-8 is a charset every Java runtime must support, so the raw-text fallback is not expected
     * to run.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
