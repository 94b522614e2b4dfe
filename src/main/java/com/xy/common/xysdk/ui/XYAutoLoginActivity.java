/*
 * Shows an auto-login screen for the most recently used saved account and signs it in without user
 * input. On creation the views are looked up and styled from XYTheme. The newest LoginRecord from
 * AccountStore then picks either the account-token or the mobile-token endpoint. A successful
 * reply is decrypted into the shared XYSdkPresenter.userInfo, optionally passed through showCode,
 * and saved back to the store. Saving posts message 0 to the handler, which two seconds later
 * records the login and reports success through XYLoginCenter, unless the switch button removes it
 * first; refused logins open XYLoginDialogActivity instead.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.widget.AccountStore;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XYAutoLoginActivity extends BaseControlActivity {
    private View viewBackground;
    private RelativeLayout mainLayout;
    private TextView tvAccount, tvTip, tvLogining;
    private TextView btnSwitch;
    /**
     * Runs on the main thread when the delayed message 0 from saveRecordAndContinue arrives; both
     * XYLoginCenter calls read XYSdkPresenter.userInfo at that moment, so it must already hold the
     * decoded user.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            XYLoginCenter.instance().recordLogin(XYAutoLoginActivity.this, XYSdkPresenter.userInfo);
            XYLoginCenter.instance().notifyLoginSuccess(XYAutoLoginActivity.this, XYSdkPresenter.userInfo);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by name at runtime through
        // ResourceIdResolver.
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "activity_xyauto_login"));
        // findViews must come first because the styling and event steps dereference the view
        // fields it fills.
        findViews();
        applyThemeAndShowAccount();
        bindEvents();
    }

    private void bindEvents() {
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Removing message 0 stops a login that was already saved from still being
                // reported to XYLoginCenter after the user chose to switch; finish() keeps this
                // screen from coming back.
                handler.removeMessages(0);
                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                dismissLoading();
                finish();
            }
        });

        // The tip is shown only on API 23 and above and only when StringUtils.isSimulator is
        // false; every other case uses INVISIBLE, which keeps its layout space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (StringUtils.isSimulator)
                tvTip.setVisibility(View.INVISIBLE);
            else
                tvTip.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.INVISIBLE);
        }
    }

    private void applyThemeAndShowAccount() {
        // The sized background image is applied only when AssetImageLoader.assetDir is not
        // "xy3default/"; with that directory the background view keeps what the layout gives it.
        if (!TextUtils.equals("xy3default/", AssetImageLoader.assetDir))
            ViewStyles.setSizedBackground(XYAutoLoginActivity.this, viewBackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        mainLayout.setBackground(ViewStyles.createSizedCornerDrawable(XYAutoLoginActivity.this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        ViewStyles.setTextStyle(tvAccount, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyles.setTextStyle(tvTip, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(tvLogining, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyles.setTextStyle(btnSwitch, XYTheme.buttonSize, XYTheme.highlightColor);
        // Nothing below runs when the store returns null or an empty list, so no greeting is shown
        // and no login starts, leaving the switch button as the way out.
        List<LoginRecord> lists = new AccountStore(this).loadAccounts();
        if (lists != null && lists.size() > 0) {
            //按最近登录时间倒序
            Collections.sort(lists, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    LoginRecord s1 = (LoginRecord) o1;
                    LoginRecord s2 = (LoginRecord) o2;
                    // Newer times sort first; for records at 2000 and 1000 the call (2000, 1000)
                    // gives -1, so index 0 after sorting is the most recent login.
                    return s1.getLastLoginTime() > s2.getLastLoginTime() ? -1 : 1;
                }
            });
            LoginRecord loginAccount = lists.get(0);
            String greeting;
            // Only a non-empty type other than "0" is masked through StringUtils.getPhone; an
            // empty type or "0" shows the account as stored.
            if (!TextUtils.isEmpty(loginAccount.getType()) && !TextUtils.equals(loginAccount.getType(), "0"))
                greeting = "亲爱的玩家 " + StringUtils.getPhone(loginAccount.getAccount());
            else
                greeting = "亲爱的玩家 " + loginAccount.getAccount();
            SpannableStringBuilder sb = new SpannableStringBuilder(greeting);
            ForegroundColorSpan accountSpan = new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor));
            // The span starts at 6 because the prefix "亲爱的玩家 " is five characters plus a space, so
            // only the account gets XYTheme.mainColor; account "abc" gives a 9-character string
            // and colors indices 6 to 9.
            sb.setSpan(accountSpan, 6, greeting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
            tvAccount.setText(sb);
            // Exactly "0" uses the uid/token account login; anything else, including an empty
            // type, goes to the mobile login with the stored auto token, so an empty type is shown
            // unmasked above yet still takes the mobile path.
            if (TextUtils.equals(loginAccount.getType(), "0")) {
                autoLoginByAccount(loginAccount.getAccount(), loginAccount.getUid(), loginAccount.getToken(), loginAccount.getPassword());
            } else {
                autoLoginByMobile(loginAccount.getAccount(), loginAccount.getAutoToken());
            }
        }
    }

    private void findViews() {
        viewBackground = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_view_bg_autologin"));
        mainLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_rl_mainui_autologin"));
        tvAccount = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_account_autologin"));
        tvTip = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_tip_autologin"));
        tvLogining = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_logining_autologin"));
        btnSwitch = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_btn_switch_autologin"));
    }


    /**
     * The query string, which starts with "&", and the endpoint are handed to
     * StringUtils.AESencryption, and its result is used as the GET URL; the loading view stays up
     * until onSuccess dismisses it.
     */
    private void autoLoginByAccount(final String uname, String uid, String token, final String password) {
        showLoading();
        String action = StringUtils.AESencryption(XYAutoLoginActivity.this, new StringBuilder()
                .append("&uid=" + uid)
                .append("&token=" + token)
                .append("&bd_vid=" + StringUtils.bdVid)
                .append("&design_id=" + StringUtils.desginId)
                .append("&uname=" + uname), "https://www.gamesdk.example/sdkv3/account/sdkAutoLogin");
        Soul.get(action).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
        }, XYAutoLoginActivity.this) {
            @Override
            public void onSuccess(com.ys.soul.model.Response<XYCommonResp<TokenOrder>> response) {
                dismissLoading();
                XYCommonResp<TokenOrder> resp = response.body();
                if (response.body().isSuccess()) {
                    // StringUtils.AESdecrypt is called with result.orderNo and result.token, and
                    // its output is parsed by Gson into a new XYUserInfo that replaces the shared
                    // XYSdkPresenter.userInfo.
                    String userJson = StringUtils.AESdecrypt(resp.result.orderNo, resp.result.token);
                    XYSdkPresenter.userInfo = new Gson().fromJson(userJson, XYUserInfo.class);
                    // These fields are overwritten from the local values after parsing, so the
                    // record saved next carries this login's name and password, and type "0"
                    // routes the next start back to autoLoginByAccount.
                    XYSdkPresenter.userInfo.account = uname;
                    XYSdkPresenter.userInfo.password = password;
                    XYSdkPresenter.userInfo.type = "0";
                    XYSdkPresenter.userInfo.isreg = "0";
                    // Status "0" saves at once; any other value is converted with Integer.parseInt
                    // and passed to showCode with the verifyId, and only its success callback
                    // saves.
                    if (TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                        saveRecordAndContinue();
                    } else {
                        showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                            @Override
                            public void success(String account) {
                                saveRecordAndContinue();
                            }

                            @Override
                            public void fail() {
                                // A failed check sends the user to the account switch screen
                                // instead of retrying.
                                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                                finish();
                            }
                        });
                    }
                } else {
                    // On a refused login the server message is shown and the login dialog opens
                    // with code 2, isset true and the account name under the key "showAccout".
                    ToastUtils.showSuccessTipAt(XYAutoLoginActivity.this, response.body().msg, 2);
                    startActivity(new Intent(XYAutoLoginActivity.this, XYLoginDialogActivity.class).putExtra("code", 2).putExtra("isset", true).putExtra("showAccout", uname));
                    finish();
                }
            }
        });
    }

    /**
     * Without both a mobile number and a stored auto token the phone login screen opens with the
     * number filled in, as for a refused login.
     */
    private void autoLoginByMobile(final String mobile, String token) {
        // This check runs before showLoading, so returning early leaves no loading view open.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(token)) {
            startActivity(new Intent(this, XYLoginDialogActivity.class).putExtra("code", 1).putExtra("isset", true).putExtra("showPhone", mobile));
            finish();
            return;
        }
        showLoading();
        // Same request shape as the account path, but with the mobile number, the stored auto
        // token and an empty code parameter.
        String action = StringUtils.AESencryption(XYAutoLoginActivity.this, new StringBuilder()
                .append("&mobile=" + mobile)
                .append("&token=" + token).append("&code=")
                .append("&bd_vid=" + StringUtils.bdVid)
                .append("&design_id=" + StringUtils.desginId), "https://www.gamesdk.example/sdkv3/account/autoMobileLogin");
        Soul.get(action).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
        }, XYAutoLoginActivity.this) {
            @Override
            public void onSuccess(com.ys.soul.model.Response<XYCommonResp<TokenOrder>> response) {
                dismissLoading();
                XYCommonResp<TokenOrder> resp = response.body();
                if (response.body().isSuccess()) {
                    String userJson = StringUtils.AESdecrypt(resp.result.orderNo, resp.result.token);
                    XYSdkPresenter.userInfo = new Gson().fromJson(userJson, XYUserInfo.class);
                    // No password is assigned here, so the password left from parsing is what gets
                    // saved; type "1" sends the next start back to autoLoginByMobile.
                    XYSdkPresenter.userInfo.account = mobile;
                    XYSdkPresenter.userInfo.type = "1";
                    XYSdkPresenter.userInfo.isreg = "0";
                    if (TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                        saveRecordAndContinue();
                    } else {
                        showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                            @Override
                            public void success(String account) {
                                saveRecordAndContinue();
                            }

                            @Override
                            public void fail() {
                                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                                finish();
                            }
                        });
                    }
                } else {
                    ToastUtils.showSuccessTipAt(XYAutoLoginActivity.this, response.body().msg, 2);
                    // A refused mobile login reopens the login dialog with code 1 and the number
                    // under "showPhone", as for the missing-token case.
                    startActivity(new Intent(XYAutoLoginActivity.this, XYLoginDialogActivity.class).putExtra("code", 1).putExtra("isset", true).putExtra("showPhone", mobile));
                    finish();
                }
            }
        });
    }

    private void saveRecordAndContinue() {
        AccountStore store = new AccountStore(this);
        // The record is stamped with the current time, so it sorts first the next time this screen
        // loads; the auto token is set separately and is what autoLoginByMobile later reads
        // through getAutoToken.
        LoginRecord record = new LoginRecord(XYSdkPresenter.userInfo.account, XYSdkPresenter.userInfo.password, System.currentTimeMillis(), XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.type);
        record.setAutoToken(XYSdkPresenter.userInfo.autotoken);
        store.saveAccount(record);
        // The 2000 ms delay keeps this screen up before XYLoginCenter is told, and during that
        // window the switch button can still cancel by removing message 0.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Back presses are ignored, so the screen is left only through the switch button or a login
     * outcome.
     */
    @Override
    public void onBackPressed() {
        //拦截
        return;
    }
}
