/*
 * Collects a real name and ID number, sends them for verification, then refreshes the user's
 * status and resumes login or payment according to shared static flags in StringUtils and
 * XYSdkPresenter. onCreate looks up the layout and views by resource name, themes them from
 * XYSdkPresenter.settings and wires the close and confirm images. Confirm runs checkInput and then
 * submitVerification, whose success handler parses the returned limits into realNameStatus and
 * calls saveRealNameInfo, which starts queryUserStatus. queryUserStatus and the close handler both
 * branch on StringUtils.antiAddictionType to pick the follow-up: a broadcast, a limit dialog, the
 * pay handler or the login callback. Because so much of this is static state, several exit paths
 * end with StringUtils.init.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.UserLimitInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.util.Logger;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * The back key is consumed by dispatchKeyEvent, so the screen is left through the close image
 * handler, its dialogs or a successful verification.
 */
public class XYNewRealNameActivity extends BaseControlActivity {
    private EditText nameInput;
    private EditText idCardInput;
    private ImageView bgImage;
    private ImageView confirmImage;
    private ImageView closeImage;
    private ImageView nameBgImage;
    private ImageView idCardBgImage;
    private TextView agreementText;
    private RelativeLayout realNameLayout;
    /**
     * Both values are read from the inputs when confirm is tapped; the request and
     * saveRealNameInfo use these copies rather than the fields' later text.
     */
    private String realName;
    private String idCard;
    /**
     * Pipe-separated hex colors without a leading "#": index 0 colors the notice text, 1 the link
     * span and 2 the input text and hints. It stays null if splitting fails, and every reader sits
     * in a try block.
     */
    private String[] fontColors;
    /**
     * Assigned in the verification success handler before queryUserStatus is started; that
     * callback dereferences it in each anti-addiction branch.
     */
    private UserLimitInfo realNameStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceIdResolver.getIdentifier(this, "layout", "activity_new_real_name"));
        // findViews must run first, because applyTheme and bindClickListeners dereference the view
        // fields it fills.
        findViews();
        applyTheme();
        bindClickListeners();
    }

    private void bindClickListeners() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1, 2 and 3 are the values queryUserStatus also handles separately; any
                // other value, including 0 after a reset, takes the keyboard and login-callback
                // path further down.
                if (StringUtils.antiAddictionType == 1 ||
                        StringUtils.antiAddictionType == 3 ||
                        StringUtils.antiAddictionType == 2) {
                    // With both the login-type and unverified-limit flags at 1, closing is
                    // permitted: the screen finishes and, if no login has completed, finishLogin
                    // completes it anyway.
                    if (StringUtils.antiAddictionLoginType == 1 && StringUtils.unsmz_limit_login == 1) {
                        finish();
                        if (!StringUtils.isLogined) {
                            StringUtils.isOpenisclick = false;
                            finishLogin();
                        }
                        // A verification raised during payment logs the close event, then either
                        // ends the pay activity or shows the pay dialog frame again.
                        if (StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {
                            StringUtils.ispayAntiAddiction = false;
                            StringUtils.isPayAction = false;
                            StringUtils.openisclick(XYNewRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                            // The pay activity finishes when pay_smz is "2", or when it is "3" and
                            // realnamerules is 2. For example, pay_smz "3" with realnamerules 1
                            // fails both tests, so showDialogFrame runs instead.
                            if (XYSdkPresenter.settings != null && "3".equals(XYSdkPresenter.settings.pay_smz) && StringUtils.realnamerules == 2 || XYSdkPresenter.settings != null && "2".equals(XYSdkPresenter.settings.pay_smz)) {
                                StringUtils.payActivity.finish();
                            } else {
                                XYPayDialogActivity.showDialogFrame();
                            }
                        }
                        // Reset to 0 so the next time this screen opens it does not inherit this
                        // anti-addiction mode.
                        StringUtils.antiAddictionType = 0;
                    } else if (StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {

                        // Same pay handling as above, without the login allowance; the close event
                        // is logged before finish.
                        StringUtils.ispayAntiAddiction = false;
                        StringUtils.openisclick(XYNewRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                        finish();
                        StringUtils.isPayAction = false;
                        if (XYSdkPresenter.settings != null && "3".equals(XYSdkPresenter.settings.pay_smz) && StringUtils.realnamerules == 2 || XYSdkPresenter.settings != null && "2".equals(XYSdkPresenter.settings.pay_smz)) {
                            StringUtils.payActivity.finish();
                        } else {
                            XYPayDialogActivity.showDialogFrame();
                        }
                        StringUtils.antiAddictionType = 0;
                    } else {

                        // In every other anti-addiction case the screen does not close; the user
                        // is asked to confirm switching accounts instead.
                        showSwitchAccountDialog();
                    }
                    // Runs after whichever branch above ran, so the minor-ID case always closes
                    // the screen and clears the flag.
                    if (StringUtils.isAminorID) {
                        StringUtils.isAminorID = false;
                        finish();
                    }
                } else {
                    // Both inputs are passed, so the keyboard is hidden whichever one had focus.
                    KeyboardUtils.hideKeyboard(nameInput, XYNewRealNameActivity.this);
                    KeyboardUtils.hideKeyboard(idCardInput, XYNewRealNameActivity.this);

                    // With no login callback registered there is nobody to report to. The return
                    // also skips the StringUtils.init at the end of the handler.
                    if (StringUtils.loginCallBack == null) {
                        finish();
                        return;
                    } else {


                        if (StringUtils.isAminorID) {
                            StringUtils.isAminorID = false;
                            finish();
                            return;
                        } else {
                            // During a pay action with pay_smz "2", closing logs the event and
                            // reports failure to the login callback.
                            if (XYSdkPresenter.settings != null && TextUtils.equals(XYSdkPresenter.settings.pay_smz, "2") && StringUtils.isPayAction) {
                                StringUtils.openisclick(XYNewRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                                StringUtils.isPayAction = false;
                                StringUtils.loginCallBack.fail();
                            } else if (TextUtils.equals(XYSdkPresenter.userInfo.status, "3") && !StringUtils.isFromManger) {
                                StringUtils.loginCallBack.success("0");
                            } else if (TextUtils.equals(XYSdkPresenter.userInfo.status, "2")) {
                                showContinueDialog();
                                return;
                            }
                            // Also reached for statuses that match none of the branches above,
                            // which close the screen without calling the callback.
                            StringUtils.init();
                            finish();
                        }
                    }

                }
                StringUtils.init();
            }
        });

        confirmImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });

    }

    private void applyTheme() {
        try {
            // The pipe is escaped because split takes a regex. A null settings field, null
            // settings or an unparseable color is caught here, so the screen still shows with the
            // layout's colors.
            fontColors = XYSdkPresenter.settings.realname_auth_font_color.split("\\|");
            agreementText.setTextColor(Color.parseColor("#" + fontColors[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This parse is outside any try block, so XYTheme.tipDialogColor must be a valid color
        // string.
        realNameLayout.setBackgroundColor(Color.parseColor(XYTheme.tipDialogColor));

        // The clickable span below is placed by fixed character offsets into this text, so any
        // edit to the text requires recomputing them.
        SpannableStringBuilder builder = new SpannableStringBuilder("\u6839\u636e\u300a\u56fd\u5bb6\u65b0\u95fb\u51fa\u7248\u7f72\u5173\u4e8e\u8fdb\u4e00\u6b65\u4e25\u683c\u7ba1\u7406\u5207\u5b9e\u9632\u6b62\u672a\u6210\u5e74\u4eba\u6c89\u8ff7\u7f51\u7edc\u6e38\u620f\u7684\u901a\u77e5\u300b\uff0c\u8bf7\u60a8\u5b8c\u6210\u5b9e\u540d\u8ba4\u8bc1\u540e\u518d\u6e38\u620f\u3002");
        // the bracketed notice title opens the agreement page
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                try {
                    // If fontColors is null or too short, the exception is caught and the link
                    // keeps the paint's default color.
                    ds.setColor(Color.parseColor("#" + fontColors[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Opens XYUserAgreementPrivacyActivity with extra code "2" on top of this screen,
                // which stays open underneath.
                startActivity(new Intent(XYNewRealNameActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "2"));
            }
        }, 2, 36 + "\u300b".length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span above covers indices 2 up to 36 + 1 = 37 (the appended literal is one
        // character), exclusive of 37. LinkMovementMethod is what delivers taps to that
        // ClickableSpan.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(builder);
        // Landscape uses smaller sizes: 11 sp for the notice and 12 sp for the inputs, against 14
        // sp and 16 sp in portrait.
        if (StringUtils.getOrentaionLandscape(this)) {
            agreementText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            nameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            idCardInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            agreementText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            nameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            idCardInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // A fully transparent highlight stops the link from flashing a background color when it is
        // tapped.
        agreementText.setHighlightColor(Color.parseColor("#00000000"));
        nameInput.setHint("\u8bf7\u586b\u5199\u771f\u5b9e\u59d3\u540d");
        idCardInput.setHint("\u8bf7\u8f93\u516518\u4f4d\u8eab\u4efd\u8bc1\u53f7");
        // Text and hint share fontColors[2]; a failure leaves all four colors as they were.
        try {
            nameInput.setTextColor(Color.parseColor("#" + fontColors[2]));
            nameInput.setHintTextColor(Color.parseColor("#" + fontColors[2]));
            idCardInput.setTextColor(Color.parseColor("#" + fontColors[2]));
            idCardInput.setHintTextColor(Color.parseColor("#" + fontColors[2]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each remote image replaces the layout's drawable only when its settings URL is
        // non-empty; otherwise the layout's image stays.
        if (XYSdkPresenter.settings != null && !TextUtils.isEmpty(XYSdkPresenter.settings.realname_auth_icon)) {
            ImageLoader.with(this).load(XYSdkPresenter.settings.realname_auth_icon).into(bgImage);
        }

        if (XYSdkPresenter.settings != null && !TextUtils.isEmpty(XYSdkPresenter.settings.realname_auth_confirm_icon)) {
            ImageLoader.with(this).load(XYSdkPresenter.settings.realname_auth_confirm_icon).into(confirmImage);
        }

        if (XYSdkPresenter.settings != null && !TextUtils.isEmpty(XYSdkPresenter.settings.realname_auth_input_icon)) {
            // One input-background URL is loaded into both the name and the ID-card background
            // images.
            ImageLoader.with(this).load(XYSdkPresenter.settings.realname_auth_input_icon).into(nameBgImage);
            ImageLoader.with(this).load(XYSdkPresenter.settings.realname_auth_input_icon).into(idCardBgImage);
        }

        if (XYSdkPresenter.settings != null && !TextUtils.isEmpty(XYSdkPresenter.settings.realname_auth_close_icon)) {
            ImageLoader.with(this).load(XYSdkPresenter.settings.realname_auth_close_icon).into(closeImage);
        }
    }

    private void findViews() {
        // Every view id is looked up by name at runtime through ResourceIdResolver rather than
        // through generated R constants.
        bgImage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_bg_newrealnameActivity"));
        agreementText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_xieyi_newrealnameActivity"));
        nameInput = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_et_name_newrealnameActivity"));
        idCardInput = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_et_idcard_newrealnameActivity"));
        nameBgImage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_namebg_newrealnameActivity"));
        idCardBgImage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_idcardbg_newrealnameActivity"));
        confirmImage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_confirm_newrealnameActivity"));
        closeImage = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_close_newrealnameActivity"));
        realNameLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_rl_layout_newrealname"));
        ViewStyles.setTextStyle(nameInput, XYTheme.accountSize, XYTheme.enterTextColor);
        ViewStyles.setTextStyle(idCardInput, XYTheme.accountSize, XYTheme.enterTextColor);
    }


    /**
     * The name must be non-empty and pass isLegalName; the ID number only needs 15 to 18
     * characters, inclusive. For example, 17 characters pass and 14 fail; the characters
     * themselves are not checked here.
     */
    private void checkInput() {
        realName = nameInput.getText().toString();
        idCard = idCardInput.getText().toString();
        if (TextUtils.isEmpty(realName) || !StringUtils.isLegalName(realName)) {
            // Failure toasts pass 2 as the last argument, while the server's success message uses
            // 3.
            ToastUtils.showSuccessTipAt(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u59d3\u540d", 2);
        } else if (TextUtils.isEmpty(idCard)) {
            ToastUtils.showSuccessTipAt(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7\u7801", 2);
        } else if (idCard.length() < 15 || idCard.length() > 18) {
            ToastUtils.showSuccessTipAt(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7\u7801", 2);
        } else {
            // The request is started before the keyboard is closed; the response arrives later
            // through the callback.
            submitVerification();
            StringUtils.closeSoftKeyboard(this);
        }
    }

    private void submitVerification() {
        // Taps that isFastClick rejects return without sending a request, so a double tap sends
        // one verification.
        if (isFastClick()) {
            return;
        }
        // behavior_type is "2" when userInfo.isRegistered() is true and "1" otherwise. The
        // parameters then go through AESencryption before the request is made.
        StringBuilder params = new StringBuilder().append("account=" + XYSdkPresenter.userInfo.account)
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&name=" + (realName))
                .append("&behavior_type=" + (XYSdkPresenter.userInfo.isRegistered() ? "2" : "1"))
                .append("&idNumber=" + idCard);

        // The parameters are encrypted into the request URL by AESencryption before Soul.get.
        Soul
                .get(StringUtils.AESencryption(this, params, "https://sdk.example/sdkv3/profile/userVerified"))
                .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
                },this) {
                    @Override
                    public void onSuccess(com.ys.soul.model.Response<XYCommonResp<TokenOrder>> response) {
                        // The payload is decrypted from result.orderNo and result.token and then
                        // parsed from JSON into UserLimitInfo.
                        XYCommonResp<TokenOrder> body = response.body();
                        if (response.body().isSuccess()) {
                            if (StringUtils.isOpenisclick) {
                                StringUtils.isOpenisclick = false;
                            }
                            ToastUtils.showSuccessTipAt(XYNewRealNameActivity.this, response.body().msg, 3);
                            String info = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                            Logger.logError("====info" + info);
                            Gson gson = new Gson();
                            realNameStatus = gson.fromJson(info, UserLimitInfo.class);
                            // Copying the status into the shared userInfo lets the close handler's
                            // status checks see the new value.
                            XYSdkPresenter.userInfo.status = realNameStatus.status;
                            // Only an isReg of "reg" sets isreg to "1"; any other value leaves
                            // isreg unchanged.
                            if (!TextUtils.isEmpty(realNameStatus.isReg) && TextUtils.equals("reg", realNameStatus.isReg)) {
                                XYSdkPresenter.userInfo.isreg = "1";
                            }

                            StringUtils.unsmz_limit_login = realNameStatus.unsmzLimitLogin;

                            StringUtils.antiAddictionLoginType = realNameStatus.userType;
                            saveRealNameInfo();
                            // For a minor ID the screen finishes at once. The status query is
                            // already running, and its callback can still fire after finish.
                            if (StringUtils.isAminorID) {
                                StringUtils.isAminorID = false;
                                XYLoginCenter.instance().deltouristsToast();
                                finish();
                                return;
                            }
                            XYLoginCenter.instance().deltouristsToast();
                        } else {
                            // On failure the server's message is shown and the form stays open for
                            // another try.
                            ToastUtils.showSuccessTipAt(XYNewRealNameActivity.this, response.body().msg, 2);
                        }
                    }
                });

    }

    /**
     * Stores the entered values and marks the user as verified before the status query. That query
     * may replace realcard and realname with server values, or reset isRealName to false.
     */
    private void saveRealNameInfo() {
        StringUtils.realcard = idCard;
        StringUtils.realname = realName;
        StringUtils.isRealName = true;
        queryUserStatus();
    }

    /**
     * Public, so it is reachable from outside the class, but here it is only called from
     * saveRealNameInfo. The decrypted payload is parsed as XY2AccountManagement.
     */
    public void queryUserStatus() {
        StringBuilder params = new StringBuilder()
                .append("bd_vid=" + StringUtils.bdVid)
                .append("&design_id=" + StringUtils.desginId)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&uid=" + XYSdkPresenter.userInfo.id);
        Soul.get(StringUtils.AESencryption(this, params, "https://sdk.example/sdkv3/profile/getUserStatus")).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
        }, this) {
            @Override
            public void onSuccess(com.ys.soul.model.Response<XYCommonResp<TokenOrder>> response) {
                XYCommonResp<TokenOrder> body = response.body();
                if (response.body().isSuccess()) {
                    String info = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                    Gson gson = new Gson();
                    XY2AccountManagement accountManagement = gson.fromJson(info, XY2AccountManagement.class);
                    // Only an isbang of "1" copies the server's identity values and runs the
                    // routing below; any other value sets isRealName to false.
                    if (TextUtils.equals(accountManagement.isbang, "1")) {
                        StringUtils.realcard = accountManagement.realcard;
                        StringUtils.realname = accountManagement.realname;
                        StringUtils.agestatus = accountManagement.agestatus;
                        if (StringUtils.antiAddictionType == 2) {
                            Intent intent;
                            // Broadcasts the "activity_control" action with close_all 3;
                            // finishLogin sends the same action with close_all 2.
                            intent = new Intent("activity_control");
                            intent.putExtra("close_all", 3);
                            sendBroadcast(intent);
                            finish();
                            // If either limit flag is 1, a limit dialog opens over gameActivity in
                            // mode 2; otherwise the login is completed. For example, specLimit 0
                            // with accumLimit 1 shows the dialog.
                            if (realNameStatus.specLimit == 1 || realNameStatus.accumLimit == 1) {
                                XYLoginCenter.instance().AntiAddictionDialog(StringUtils.gameActivity, realNameStatus.userType, 2, realNameStatus.specLimit, realNameStatus.accumLimit, realNameStatus.unsmzLimitLogin);
                            } else {
                                finishLogin();
                            }
                        } else if (StringUtils.antiAddictionType == 1) {
                            // Type 1 shows the same dialog in mode 1, but the screen finishes
                            // whether or not it is shown.
                            if (realNameStatus.specLimit == 1 || realNameStatus.accumLimit == 1) {
                                XYLoginCenter.instance().AntiAddictionDialog(StringUtils.gameActivity, realNameStatus.userType, 1, realNameStatus.specLimit, realNameStatus.accumLimit, realNameStatus.unsmzLimitLogin);
                            }
                            finish();
                        } else if (StringUtils.antiAddictionType == 3) {
                            finish();
                            // Type 3 hands the parsed limits and the pending pay activity to
                            // PayResultHandler after this screen finishes.
                            PayResultHandler.getInstance().handlePayResult(realNameStatus, StringUtils.payActivity);
                        } else {
                            // Only status "0" resets state. From account management isbang is set
                            // to "1" first; otherwise a login callback that is still waiting gets
                            // success "0".
                            if (realNameStatus.status.equals("0")) {
                                if (StringUtils.isFromManger) {
                                    StringUtils.isbang = "1";
                                    StringUtils.init();
                                } else {
                                    StringUtils.init();
                                    // Only a login still waiting on the check hears of it; the
                                    // screen closes either way.
                                    if (StringUtils.loginCallBack != null && !StringUtils.isLogined) {
                                        StringUtils.loginCallBack.success("0");
                                    }
                                }
                            }
                            finish();
                        }
                        // Refreshes pay totals and online-time info for the now-verified user.
                        StringUtils.isRealName = true;
                        // Both refreshes run for every isbang "1" result, whichever branch above
                        // ran.
                        XYLoginCenter.instance().getSurPayNum(XYNewRealNameActivity.this, "");
                        XYLoginCenter.instance().getGameOnlineTimeInfo(XYNewRealNameActivity.this);
                    } else {
                        StringUtils.isRealName = false;
                    }
                    // Runs whether or not the account was bound, after the branch-specific init
                    // calls above.
                    StringUtils.init();
                }
            }
        });
    }

    /**
     * Completes a login that was waiting on verification. The toast shows uname, or account when
     * uname is empty.
     */
    private void finishLogin() {

        String name;
        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) {
            name = XYSdkPresenter.userInfo.uname;
        } else {
            name = XYSdkPresenter.userInfo.account;
        }
        try {
            ToastUtils.showLoginToast(StringUtils.gameActivity, name + "\uff0c\u6b22\u8fce\u767b\u5f55\uff01");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marking the login as finished and broadcasting close_all 2 happen before the optional
        // float window and loginMultiple.
        XYLoginCenter.instance().getPayUser(this, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.from);
        XYLoginCenter.instance().isAllowLogin = false;
        StringUtils.isLogined = true;
        Intent intent;
        intent = new Intent("activity_control");
        intent.putExtra("close_all", 2);
        sendBroadcast(intent);
        if (StringUtils.isLoginShowWindow) {
            XYLoginCenter.instance().isShowWindow(StringUtils.gameActivity, "2");
        }
        XYLoginCenter.instance().loginMultiple(this, XYSdkPresenter.userInfo);
        XYLoginCenter.instance().getGameOnlineTimeInfo(this);
        if (XYLoginCenter.callback != null) {
            // The success callback is posted 500 ms later through a Handler on the calling
            // thread's looper, not invoked directly.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    XYLoginCenter.callback.onLoginSuccess(XYSdkPresenter.userInfo);
                }
            }, 500);

        }

    }

    public void showContinueDialog() {
        // show() is called before setContentView so the dialog window exists; its views are then
        // found through dialog.getWindow().
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog_select"));
        RelativeLayout backgroundLayout = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_dialog_back"));
        RelativeLayout contentLayout = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_lly_content_dialog"));
        TextView contentText = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
        TextView okButton = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
        TextView cancelButton = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));

        // Falls back to fixed text when the settings content is empty.
        if (TextUtils.isEmpty(XYSdkPresenter.settings.realname_auth_content)) {
            contentText.setText("\u5e94\u76f8\u5173\u8981\u6c42\uff0c\u5fc5\u987b\u5b8c\u6210\u5b9e\u540d\u8ba4\u8bc1\u624d\u80fd\u8fdb\u5165\u6e38\u620f");
        } else {
            contentText.setText(XYSdkPresenter.settings.realname_auth_content);
        }
        ViewStyles.setSizedBackground(this, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        contentLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        cancelButton.setText("\u7ee7\u7eed\u5b9e\u540d");
        ViewStyles.setTextStyle(cancelButton, XYTheme.buttonSize, XYTheme.buttonColor);
        cancelButton.setBackground(ViewStyles.createSizedCornerDrawable(this, cancelButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        okButton.setBackground(ViewStyles.createCornerDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyles.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.mainColor);
        // The cancel view only dismisses the dialog, leaving the form open for another attempt.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ViewStyles.setTextStyle(contentText, XYTheme.loginTipSize, XYTheme.primaryColor);
        okButton.setText("\u5173\u95ed");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reports failure to the waiting login callback, then runs preLogin with
                // isHideLogin true and restores it to false afterwards.
                StringUtils.loginCallBack.fail();
                StringUtils.isHideLogin = true;
                StringUtils.isOneClickLogin = false;
                OneClickLoginManager.getInstance().preLogin(XYNewRealNameActivity.this);
                StringUtils.isHideLogin = false;
                StringUtils.init();
                finish();
            }
        });
    }

    /**
     * Asks the user to confirm an account switch. The view with the cancel id performs the logout,
     * and the view with the ok id only dismisses.
     */
    public void showSwitchAccountDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog_select"));
        TextView contentText = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
        TextView okButton = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
        TextView cannelButton = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
        okButton.setText("\u53d6\u6d88");
        cannelButton.setText("\u786e\u5b9a");
        ViewStyles.setTextStyle(cannelButton, XYTheme.buttonSize, XYTheme.buttonColor);
        cannelButton.setBackground(ViewStyles.createSizedCornerDrawable(this, cannelButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        okButton.setBackground(ViewStyles.createCornerDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyles.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.mainColor);
        contentText.setText("\u786e\u5b9a\u5207\u6362\u5176\u4ed6\u8d26\u53f7\uff1f");
        cannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginType is set to 1 before logout. Any open pay activity is finished as well,
                // so none is left behind.
                StringUtils.loginType = 1;
                dialog.dismiss();
                XYLoginCenter.instance().logout(XYNewRealNameActivity.this);
                finish();
                if (StringUtils.isOpenisclick) {
                    StringUtils.isOpenisclick = false;
                }
                if (StringUtils.payActivity != null) {
                    StringUtils.payActivity.finish();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up events for back are consumed, so the system back action never
        // reaches the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  // back key is swallowed
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
