/*
 * Lets the user bind a phone number to the signed-in account, or replace one that is already
 * bound, with the flow chosen by the "code" intent extra ("1", "2" or "3"). One page is shown at a
 * time through switchPage: the start page 20, code entry 1, new-number entry 2 and success 3.
 * Forward moves are recorded in pageStack so that back can unwind them. Buttons call
 * requestSmsCode, which stores the returned verifyId and opens the code page; the six-digit code
 * then goes to bindMobile, changeMobile or verifyCode. Each request is built as a query string,
 * passed through StringUtils.AESencryption with an endpoint, sent with Soul, and its result
 * decrypted into JSON. A successful bind or change ends in fetchAccountStatus, which refreshes the
 * static StringUtils phone fields and finishes the activity.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;

/**
 * Relies on BaseControlActivity for showLoading, dismissLoading, sendMobileCode, showCode and
 * hideKeyboard, which it calls or overrides but does not define. Its state lives in fields shared
 * by the click listeners and the network callbacks, plus the static XYSdkPresenter.userInfo and
 * StringUtils.
 */
public class XYIsBindPhoneActivity extends BaseControlActivity {

    /**
     * The text of titleText also serves as page state: the back icon and onKeyDown compare it
     * against fixed titles to decide what back does.
     */
    private TextView titleText, explainText,inBindPhoneText,inBindPhoneOneText,loginPhoneText,encryptedPhoneText,
            encryptedLoginPhoneText,updateSuccessText,bindSuccessText;
    private ImageView closeIcon, backIcon, accountPhoneIcon,bindPhoneIcon;
    private View divider;
    private LinearLayout inBindPhoneOneLayout,encryptedPhoneLayout,titleLayout,
            loginPhoneLayout,bgShapeLayout,inputMobileLayout, inputCodeLayout,inBindPhoneLayout;
    private RelativeLayout titleBar,inputShapeLayout,bgLayout;
    private Button inputMobileButton, sendCodeButton, completeButton,inBindButton;
    private EditText phoneInput;
    private XY_CodeView codeView;
    private TextView codeSentText, codePhoneText;
    private Context context;
    private Boolean isSubmitting = false;
    /**
     * Code type of the most recent SMS request, 0 until the first one. The resend button repeats
     * it and showCode receives it.
     */
    private int lastCodeType;
    /**
     * History of page ids, seeded with 20. switchPage pushes a forward page only when it differs
     * from the top, and back pops the top and shows the new top.
     */
    private ArrayList<Integer> pageStack = new ArrayList<>();
    /**
     * verifyId comes from the SMS request and is replaced by verifyCode's response. boundPhone is
     * the currently bound number for the chosen flow. newPhone is the number that codes are sent
     * for, which is the typed number, or boundPhone when the old phone is being verified.
     */
    private String verifyId,actionCode,boundPhone,newPhone;
    /**
     * 1 for the security-phone flows (codes "1" and "3"), 2 for the login-phone flow ("2"). It is
     * sent to the server as type or verify_type and chooses the success toast; it stays 0 for any
     * other code.
     */
    private int bindType=0;
    /**
     * Set by a successful changeMobile; showSuccessToast reads it to choose "changed" rather than
     * "bound" wording.
     */
    private boolean isMobileChanged=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        lastCodeType = 0;
        // Seeding the history with the start page means pageStack.size() is 1 on the first page,
        // so back there finishes the activity instead of switching pages.
        pageStack.add(20);
        // Sticky immersive mode hides the navigation bar over the dialog-style screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Layout and view ids are looked up by resource name at run time through
        // ResourceIdResolver, so every name here must exist in the host app's resources or
        // findViewById returns null.
        setContentView(ResourceIdResolver.getIdentifier(this,"layout","xyyou_activity_isbind_phone"));
        titleBar = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_rl_payquery_title"));
        titleText = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_title"));
        closeIcon = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_iv_close"));
        divider = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_view"));
        backIcon = findViewById(ResourceIdResolver.getIdentifier(this,"id","iv_query_back"));
        divider.setVisibility(View.GONE);
        titleLayout= findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_ll_tile"));
        bgShapeLayout=findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_isbindphone_bg_shape"));
        bgLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_view_bg_isbind_phone"));
        titleLayout.setVisibility(View.VISIBLE);
        inputMobileLayout = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_input_mobile"));
        explainText=findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_bindphone_explain"));
        accountPhoneIcon=findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_iv_account_phone"));
        inputShapeLayout=findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_rl_gray_input_shape_phone"));
        phoneInput = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_edit_input_mobile"));
        inputMobileButton = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_bt_input_mobile"));
        inputCodeLayout = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_inputcode"));
        codeSentText = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_verification_code_sent"));
        codePhoneText = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_code_phone"));
        codeView = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_verificationcodeview"));
        sendCodeButton = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_bt_send_code"));
        completeButton = findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_bt_complete"));
        inBindPhoneLayout =findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_lly_inbind_phone"));
        inBindPhoneOneLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou2_ll_inbind_phoneone"));
        encryptedPhoneLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "lly_xyyou_encryptedphone"));
        loginPhoneLayout= findViewById(ResourceIdResolver.getIdentifier(this,"id","lly_xyyou_loginphone"));
        loginPhoneText=findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_loginphone"));
        bindPhoneIcon=findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_iv_account_bindphone"));
        inBindPhoneOneText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_inbind_phoneone"));
        encryptedLoginPhoneText =findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_encrypted_loginphone"));
        encryptedPhoneText=findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_encrypted_phone"));
        inBindPhoneText=findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_inbind_phone"));
        updateSuccessText=findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_bindphone_update_successfully"));
        inBindButton=findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_bt_inbind_phone"));
        bindSuccessText =findViewById(ResourceIdResolver.getIdentifier(this,"id","xyyou_tv_bindphone_successfully"));
        // Sizes, colors and corner radius come from the static XYTheme values, so the screen
        // follows whatever theme was loaded before launch.
        bgShapeLayout.setBackground(ViewStyles.createSizedCornerDrawable(this,bgShapeLayout,XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        ViewStyles.setSizedBackground(this, bgLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,"xyyou2_bigdialogbackground.png");
        ViewStyles.setBackgroundFromAsset(this,inputShapeLayout,"xyyou2_inputbox_bg.png");
        backIcon.setImageBitmap(AssetImageLoader.loadBitmap(this,"xyyou2_gray_back.png"));
        closeIcon.setImageBitmap(AssetImageLoader.loadBitmap(this,"xyyou2_new_cloes.png"));
        accountPhoneIcon.setImageBitmap(AssetImageLoader.loadBitmap(this,"xyyou2_account_bindphone.png"));
        bindPhoneIcon.setImageBitmap(AssetImageLoader.loadBitmap(this,"xyyou2_account_bindphone.png"));
        // This drawable resource replaces the asset background that was set on inputShapeLayout
        // above, because the later setBackground call wins.
        inputShapeLayout.setBackgroundResource(ResourceIdResolver.getIdentifier(this,"drawable","xyyou2_inputbox_bg"));
        ViewStyles.setTextStyle(inputMobileButton,XYTheme.buttonSize,XYTheme.buttonColor);
        ViewStyles.setTextStyle(completeButton,XYTheme.buttonSize,XYTheme.buttonColor);
        ViewStyles.setTextStyle(inBindButton,XYTheme.buttonSize,XYTheme.buttonColor);
        ViewStyles.setTextStyle(titleText, XYTheme.loginTipSize,XYTheme.primaryColor);
        ViewStyles.setTextStyle(explainText,XYTheme.buttonSize,XYTheme.supportColor);
        ViewStyles.setTextStyle(phoneInput,XYTheme.buttonSize,XYTheme.primaryColor);
        phoneInput.setHintTextColor(Color.parseColor(XYTheme.supportColor));
        ViewStyles.setTextStyle(codeSentText,XYTheme.buttonSize,XYTheme.secondaryColor);
        ViewStyles.setTextStyle(codePhoneText,XYTheme.buttonSize,XYTheme.secondaryColor);
        ViewStyles.setTextStyle(sendCodeButton,XYTheme.buttonSize,XYTheme.mainColor);
        ViewStyles.setTextStyle(loginPhoneText,XYTheme.accountSize,XYTheme.secondaryColor);
        ViewStyles.setTextStyle(inBindPhoneText,XYTheme.accountSize,XYTheme.secondaryColor);
        ViewStyles.setTextStyle(encryptedLoginPhoneText,XYTheme.accountSize,XYTheme.secondaryColor);
        ViewStyles.setTextStyle(encryptedPhoneText,XYTheme.accountSize,XYTheme.secondaryColor);
        ViewStyles.setTextStyle(inBindPhoneOneText,XYTheme.accountSize,XYTheme.secondaryColor);
        // When the shared button image asset can be loaded, all three buttons use it at the theme
        // button size; otherwise each gets a rounded rectangle in mainColor.
        if (AssetImageLoader.loadBitmapFromAssets(this,"xyyou2_clickbutton.png")!= null) {
            ViewStyles.setSizedBackground(this,inputMobileButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            ViewStyles.setSizedBackground(this,completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            ViewStyles.setSizedBackground(this,inBindButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            inputMobileButton.setBackground(ViewStyles.createSizedCornerDrawable(this,inputMobileButton,XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            completeButton.setBackground(ViewStyles.createSizedCornerDrawable(this,completeButton,XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            inBindButton.setBackground(ViewStyles.createSizedCornerDrawable(this,inBindButton,XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        ViewStyles.setTextStyle(updateSuccessText,XYTheme.buttonSize,XYTheme.supportColor);
        ViewStyles.setTextStyle(bindSuccessText,XYTheme.giftSize,XYTheme.supportColor);
        // Only "2" (login phone) and "3" (security phone) read a bound number from StringUtils;
        // for "1" or any other value boundPhone stays null and the fresh-bind branch below runs.
        actionCode = getIntent().getStringExtra("code");
        if (TextUtils.equals(actionCode,"2")){
            boundPhone= StringUtils.loginPhone;
        }else if (TextUtils.equals(actionCode,"3")){
            boundPhone= StringUtils.bindPhone;
        }
        backIcon.setVisibility(View.VISIBLE);
        Logger.logError("===bindPhone"+boundPhone+"code"+actionCode);
        // With no bound number the phone-input page is shown at once. With a bound number the
        // current number is shown with a button that starts verifying it before a new one can be
        // entered.
        if (TextUtils.isEmpty(boundPhone)) {
            inputMobileLayout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(actionCode,"1")){
                // In the "1" flow nothing precedes this page, so a close icon replaces the back
                // icon.
                closeIcon.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                titleText.setText("充值成功请升级账号");
                explainText.setText("请绑定手机，以防账号遗失，确保资金安全。");
                bindType=1;
            }else if (TextUtils.equals(actionCode,"2")){
                titleText.setText("绑定登录手机");
                explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过该\n手机号及短信登录。");
                bindType=2;
            }else if (TextUtils.equals(actionCode,"3")){
                titleText.setText("绑定密保手机");
                explainText.setText("绑定密保手机，可用于账号安全验证。");
                bindType=1;
            }
        } else {
            inputMobileLayout.setVisibility(View.GONE);
            inBindPhoneLayout.setVisibility(View.VISIBLE);
            inBindPhoneText.setVisibility(View.GONE);
            loginPhoneText.setText("当前绑定的手机号是：");
            encryptedPhoneLayout.setVisibility(View.GONE);
            bindSuccessText.setVisibility(View.GONE);
            loginPhoneText.setTextSize(13);
            loginPhoneLayout.setVisibility(View.VISIBLE);
            inBindPhoneOneLayout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(actionCode, "2") && !TextUtils.isEmpty(boundPhone)) {
                titleText.setText("换绑登录手机");
                // The bound number is displayed through StringUtils.getPhone rather than as the
                // raw string.
                inBindPhoneOneText.setText(StringUtils.getPhone(boundPhone));
                inBindButton.setText("立即换绑");
                bindType=2;
            } else if (TextUtils.equals(actionCode, "3") && !TextUtils.isEmpty(boundPhone) ) {
                titleText.setText("换绑密保手机");
                inBindPhoneOneText.setText(StringUtils.getPhone(boundPhone));
                inBindButton.setText("立即换绑");
                bindType=1;
            }
            // The hint is prepared now for the new-number page that switchPage shows later in the
            // rebinding flow.
            phoneInput.setHint(new SpannableString("请输入新手机号"));
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the new-number page, whose title is one of the two "bind new phone" titles,
                // back finishes the activity instead of returning to the old-number code page.
                // Otherwise the top entry is popped and the one beneath is shown with isBack=true;
                // for example, [20, 1] becomes [20] and the start page is redrawn.
                if (pageStack != null && pageStack.size() > 1) {
                    if (titleText.getText().toString().equals("绑定新登录手机") || titleText.getText().toString().equals("绑定新密保手机")){
                        KeyboardUtils.closeKeyboard(phoneInput, context);
                        finish();
                    }else {
                        int i = pageStack.get(pageStack.size() - 2);
                        Logger.logError("way : " + i);
                        pageStack.remove(pageStack.size() - 1);
                        KeyboardUtils.hideSoftInput(XYIsBindPhoneActivity.this);
                        switchPage(i, true);
                    }
                } else {
                    KeyboardUtils.closeKeyboard(phoneInput, context);
                    finish();
                }

            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.closeKeyboard(phoneInput, context);
                finish();
            }
        });

        inputMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means a number typed with surrounding spaces still passes the
                // 11-character check.
                newPhone= phoneInput.getText().toString().trim();
                if ("".equals(newPhone) || newPhone == null) {
                    ToastUtils.showSuccessTipAt(context, "请输入手机号", 1);
                    return;
                }
                // Only the length is checked: "1380013800" (10 characters) gives the format-error
                // toast, while any 11 characters pass on to the server.
                if (TextUtils.isEmpty(newPhone) || newPhone.length() != 11) {
                    ToastUtils.showSuccessTipAt(context, "手机号格式错误", 2);
                } else {
                    // A code is requested only when sendCodeButton shows the idle "resend code"
                    // label, which resendTimer.onFinish sets. While the 60-second countdown is
                    // running, the label differs and the user gets the "too frequent" toast.
                    if (sendCodeButton.getText().toString().equals("重发验证码")){
                        // Type 4 requests a code for a first-time bind. Type 5 is used when a
                        // number is already bound, and that path rejects a new number identical to
                        // the old one.
                        if (TextUtils.equals(boundPhone,null)||TextUtils.equals(boundPhone,"")) {
                            requestSmsCode(4);
                        }else {
                            if (newPhone.equals(boundPhone)){
                                ToastUtils.showSuccessTipAt(context,"新手机不能与老手机相同",2);
                            }else {
                                requestSmsCode(5);
                            }
                        }
                    } else {
                        ToastUtils.showSuccessTipAt(context, "操作频繁，请一分钟后再试", 1);
                    }
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resending clears the boxes, refocuses the first one, restarts the countdown and
                // repeats lastCodeType, so the code goes to the same number and purpose as the
                // previous request.
                codeView.clearCode();
                codeView.setFocus(0);
                resendTimer.cancel();
                resendTimer.start();
                requestSmsCode(lastCodeType);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly six characters are required. The action is chosen from page state: the
                // explainText wording set by switchPage's new-number page leads to changeMobile;
                // otherwise an empty boundPhone means a first bind, and a bound number means the
                // old phone is being verified.
                if (codeView.getCodeText().length() == 6) {
                    if (explainText.getText().toString().equals("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。") || explainText.getText().toString().equals("绑定密保手机，可用于账号安全验证")){
                        changeMobile(5);
                    }else {
                        if (TextUtils.equals(boundPhone,null)||TextUtils.equals(boundPhone,"")){
                            bindMobile(4);
                            // Only the first-bind path closes the keyboard here, because its
                            // success moves to the result page rather than to another input page.
                            StringUtils.closeSoftKeyboard(XYIsBindPhoneActivity.this);
                            codeView.hideSoftInput();
                        }else {
                            verifyCode(5);
                        }
                    }
                } else {
                    ToastUtils.showSuccessTipAt(context, "短信验证码错误", 2);
                }
            }
        });
        codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {
                // Same dispatch as the complete button, but triggered when the code view reports a
                // finished entry. Null, empty or shorter codes all give the "wrong code" toast,
                // and codes of six or more characters are accepted.
                if (!TextUtils.isEmpty(code)){
                    if (code.length() >= 6) {
                        if (explainText.getText().toString().equals("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。") || explainText.getText().toString().equals("绑定密保手机，可用于账号安全验证")){
                            changeMobile(5);
                        } else {
                            if (TextUtils.equals(boundPhone, null) || TextUtils.equals(boundPhone, "")) {
                                bindMobile(4);
                                StringUtils.closeSoftKeyboard(XYIsBindPhoneActivity.this);
                                codeView.hideSoftInput();
                            } else {
                                verifyCode(5);
                            }
                        }
                    }else {
                        ToastUtils.showSuccessTipAt(context, "短信验证码错误", 2);
                    }
                } else {
                    ToastUtils.showSuccessTipAt(context, "短信验证码错误", 2);
                }
            }
        });
        inBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button serves two pages: after switchPage case 3 relabels it "OK" it
                // just finishes. On the start page it begins verifying the old number by pointing
                // newPhone at boundPhone and requesting a type-5 code, again only when the
                // countdown is idle.
                if (inBindButton.getText().toString().equals("好的")){
                    XYIsBindPhoneActivity.this.finish();
                }else if (sendCodeButton.getText().toString().equals("重发验证码")) {
                    newPhone= boundPhone;
                    requestSmsCode(5);
                    } else {
                        ToastUtils.showSuccessTipAt(context, "操作频繁，请一分钟后再试", 1);
                    }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Unlike the back icon, there is no title check here, so from the new-number page [20, 1,
        // 2] this pops to 1 and redraws the code page in its back mode.
        if (pageStack != null && pageStack.size() > 1) {
            int i = pageStack.get(pageStack.size() - 2);
            Logger.logError("way : " + i);
            pageStack.remove(pageStack.size() - 1);
            KeyboardUtils.hideSoftInput(XYIsBindPhoneActivity.this);
            switchPage(i, true);
        }else {
            super.onBackPressed();
        }
    }
    /**
     * Forward navigation: the page is pushed onto pageStack unless it is already on top.
     */
    protected void openPage(int page) {
        switchPage(page, false);
    }

    // Pages: 1 = code input, 2 = new phone input, 3 = update success, 20 = start page.
    protected void switchPage(int page, boolean isBack) {
        // Duplicates are only filtered against the top entry: when a resend succeeds on page 1 and
        // calls openPage(1) with stack [20, 1], nothing is pushed, so one back press still leaves
        // the code page.
        if (!isBack) {
            int i = pageStack.get(pageStack.size() - 1).intValue();
            Logger.logError("config : " + page + "    i : " + i);
            if (i != page) {
                Logger.logError("add : " + page);
                pageStack.add(page);
            }
        } else {
            Logger.logError("isBack : " + page);
        }
        // Both input layouts are hidden first so each case only has to show its own; a page id
        // other than 1, 2, 3 or 20 leaves both hidden and changes nothing else.
        inputMobileLayout.setVisibility(View.GONE);
        inputCodeLayout.setVisibility(View.GONE);
        switch (page){
            case 1:
                codePhoneText.setText(StringUtils.getPhone(newPhone));
                if (TextUtils.equals(actionCode, "1")){
                    closeIcon.setVisibility(View.GONE);
                    backIcon.setVisibility(View.VISIBLE);
                }
                inputCodeLayout.setVisibility(View.VISIBLE);
                titleText.setText("输入短信验证码");
                // Arriving forward means a fresh code was just sent, so the boxes are cleared and
                // the 60-second countdown starts again.
                if (!isBack) {
                    codeView.clearCode();
                    inBindPhoneLayout.setVisibility(View.GONE);
                    codeView.setFocus(0);
                    resendTimer.cancel();
                    resendTimer.start();
                }else {
                    // When returning back from the new-number page, the countdown is stopped and
                    // onFinish is called directly so the button immediately reads "resend code".
                    // The displayed number switches to boundPhone, because the code page before
                    // the new-number page was for the old phone.
                    resendTimer.cancel();
                    resendTimer.onFinish();
                    codeView.clearCode();
                    codePhoneText.setText(StringUtils.getPhone(boundPhone));
                    codeView.hideSoftInput();
                    updateSuccessText.setVisibility(View.GONE);
                    inBindPhoneLayout.setVisibility(View.GONE);
                    inBindButton.setText("发送验证码");
                    if (TextUtils.equals(actionCode,"2")) {
                        explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过该\n手机号及短信登录。");
                    }else if (TextUtils.equals(actionCode,"3")){
                        explainText.setText("绑定密保手机，可用于账号安全验证。");
                    }
                }
                break;
            case 2:
                if (!isBack){
                    inputMobileLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(actionCode,"2")&& !TextUtils.isEmpty(boundPhone)){
                        titleText.setText("绑定新登录手机");
                        explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。");
                    }else if (TextUtils.equals(actionCode,"3")&& !TextUtils.isEmpty(boundPhone)){
                        titleText.setText("绑定新密保手机");
                        explainText.setText("绑定密保手机，可用于账号安全验证");
                    }
                    // Calling onFinish directly resets sendCodeButton to its idle label, which
                    // inputMobileButton requires before it will request a code for the new number.
                    resendTimer.cancel();
                    resendTimer.onFinish();
                    codeView.clearCode();
                    inputCodeLayout.setVisibility(View.GONE);
                    // Both focusable flags are set before requestFocus so the phone field can take
                    // focus and raise the keyboard in touch mode.
                    phoneInput.setFocusable(true);
                    phoneInput.setFocusableInTouchMode(true);
                    phoneInput.requestFocus();
                }else {
                    inputMobileLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(actionCode,"2")&& !TextUtils.isEmpty(boundPhone)){
                        titleText.setText("绑定新登录手机");
                        explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。");
                    }else if (TextUtils.equals(actionCode,"3")&& !TextUtils.isEmpty(boundPhone)){
                        titleText.setText("绑定新密保手机");
                        explainText.setText("绑定密保手机，可用于账号安全验证");
                    }
                    codeView.clearCode();
                    inputCodeLayout.setVisibility(View.GONE);
                    phoneInput.setFocusable(true);
                    phoneInput.setFocusableInTouchMode(true);
                    phoneInput.requestFocus();
                }
                break;
            case 3:
                // This title is also what onKeyDown checks to block the back key on the success
                // page.
                titleText.setText("绑定手机更新成功");
                loginPhoneLayout.setVisibility(View.GONE);
                encryptedPhoneLayout.setVisibility(View.GONE);
                inBindPhoneOneLayout.setVisibility(View.VISIBLE);
                inBindPhoneOneText.setText(StringUtils.getPhone(newPhone));
                inBindButton.setText("好的");
                inBindPhoneLayout.setVisibility(View.VISIBLE);
                loginPhoneText.setVisibility(View.GONE);
                updateSuccessText.setVisibility(View.VISIBLE);
                bindSuccessText.setVisibility(View.GONE);
                // The message depends on userInfo.type and StringUtils.islogin: type "1" with
                // islogin "1" gets the "login with this phone" text. Other types get "login and
                // security" or "security only". Type "1" with any other islogin leaves the text
                // unchanged.
                if (TextUtils.equals(XYSdkPresenter.userInfo.type,"1")){
                    if (TextUtils.equals(StringUtils.islogin,"1")){
                        updateSuccessText.setText("可使用该手机号登录本账号。");
                    }
                }else {
                    if (TextUtils.equals(StringUtils.islogin,"1")){
                        updateSuccessText.setText("当前手机可用于登录和密保。");
                    }else {
                        updateSuccessText.setText("当前手机号可用于密保。");
                    }
                }
                break;
            case 20:
                // Redraws the start page as onCreate built it: the bound-number view with the
                // rebinding title, or the phone-input view with the title for the flow code.
                if (!TextUtils.equals(boundPhone,null)&&!TextUtils.equals(boundPhone,"") ){
                    inputMobileLayout.setVisibility(View.GONE);
                    if (TextUtils.equals(actionCode,"2")&&!TextUtils.isEmpty(boundPhone)){
                        titleText.setText("换绑登录手机");
                    }else if (TextUtils.equals(actionCode,"3")&&!TextUtils.isEmpty(boundPhone)){
                        titleText.setText("换绑密保手机");
                    }
                    inBindPhoneLayout.setVisibility(View.VISIBLE);
                    inBindPhoneText.setText(StringUtils.getPhone(boundPhone));
                }else {
                    if (TextUtils.equals(actionCode,"1")) {
                        backIcon.setVisibility(View.GONE);
                        closeIcon.setVisibility(View.VISIBLE);
                        titleText.setText("充值成功请升级账号");
                    }else if (TextUtils.equals(actionCode,"2")){
                        titleText.setText("绑定登录手机");
                    }else if (TextUtils.equals(actionCode,"3")){
                        titleText.setText("绑定密保手机");
                    }
                    titleLayout.setVisibility(View.VISIBLE);
                    inputMobileLayout.setVisibility(View.VISIBLE);
                }
                codeView.clearCode();
                codeView.hideSoftInput();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the success title is shown, the back key is consumed, so the activity stays until
        // "OK" is pressed or fetchAccountStatus finishes it; every other key, and back on other
        // pages, goes to the default handling.
        if (titleText.getText().toString().equals("绑定手机更新成功")){
            if (keyCode == KeyEvent.KEYCODE_BACK ){
                return true;
            }else {
                return super.onKeyDown(keyCode, event);
            }
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 60000 ms total with 1000 ms ticks. With 42 999 ms left the label reads 42 plus the seconds
     * suffix, because integer division truncates. While ticking, the button is disabled and
     * greyed.
     */
    private CountDownTimer resendTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.supportColor));
            sendCodeButton.setText(millisUntilFinished / 1000L + "秒后重发");
        }

        @Override
        public void onFinish() {
            // Restores the highlight color and the "resend code" label that the click handlers
            // compare against to allow a new request.
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.highlightColor));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重发验证码");
        }
    };

    public void requestSmsCode(final int codeType) {
        // Recording the type before the call lets the resend button and showCode reuse it even if
        // this request fails.
        lastCodeType = codeType;
        // Sends the account, the target number newPhone, the code type, two empty strings, the
        // user id and token. The callback's success value is the new verifyId.
        sendMobileCode(XYSdkPresenter.userInfo.account, newPhone, codeType, "", "", XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, new XY2CodeCallback() {
            @Override
            public void success(String newVerifyId) {
                // The verifyId is kept both in the shared userInfo and in this activity, and the
                // submit methods send the activity's copy.
                XYSdkPresenter.userInfo.verifyId = newVerifyId;
                XYIsBindPhoneActivity.this.verifyId = newVerifyId;
                // Opening the code page also restarts the countdown; when a resend succeeds on
                // that page, nothing new is pushed onto the history.
                openPage(1);
            }

            @Override
            public void fail() {

            }
        });
    }


    public void bindMobile(int type) {
        // The loading indicator is dismissed only inside onSuccess, so it relies on the callback
        // class for any error path.
        showLoading();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("verifyId=" + verifyId);
        stringBuilder.append("&code=" + codeView.getCodeText());
        stringBuilder.append("&uid=" + XYSdkPresenter.userInfo.id);
        stringBuilder.append("&token=" + XYSdkPresenter.userInfo.token);
        // The server type is bindType (1 for a security phone, 2 for a login phone), together with
        // the typed number and the verifyId from the SMS request.
        stringBuilder.append("&type=" + bindType);
        stringBuilder.append("&mobile=" + newPhone);
        stringBuilder.append("&account=" + XYSdkPresenter.userInfo.account);
        // The query string and endpoint are combined by StringUtils.AESencryption into the URL
        // that Soul requests.
        String encryptedSign = StringUtils.AESencryption(context, stringBuilder, "https://www.sdk-service.example/sdkv3/profile/bindMobileV2");
        Soul.<XYCommonResp<TokenOrder>>get(encryptedSign).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {

        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                dismissLoading();
                XYCommonResp<TokenOrder> xyCommonResp = response.body();
                if (response.body().isSuccess()) {
                    // The payload is encrypted: result.orderNo and result.token are passed to
                    // AESdecrypt to get JSON for XY2BindPhone.
                    String json = StringUtils.AESdecrypt(xyCommonResp.result.orderNo, xyCommonResp.result.token);
                    Gson gson = new Gson();
                    final XY2BindPhone bindPhone = gson.fromJson(json, XY2BindPhone.class);
                    String status = bindPhone.status;
                    // Status "0" means bound. Any other status must be a numeric string because it
                    // is parsed with Integer.parseInt, and it is handed to showCode with the last
                    // code type and verifyId. showCode's success runs the same steps as status
                    // "0", and its failure shows the server message.
                    if (TextUtils.equals(status, "0")) {
                        // Moving to the success page here is followed by fetchAccountStatus, which
                        // finishes the activity once the refreshed status arrives.
                        openPage(3);
                        // fetchAccountStatus is asynchronous: the success page stays visible until
                        // the refreshed status arrives, and then the activity finishes.
                        fetchAccountStatus(2);
                        StringUtils.islogin = bindPhone.islogin;
                        showSuccessToast();
                    } else {
                        showCode(Integer.parseInt(status), lastCodeType, verifyId, new XY2CodeCallback() {
                            @Override
                            public void success(String code) {
                                openPage(3);
                                fetchAccountStatus(2);
                                StringUtils.islogin = bindPhone.islogin;
                                showSuccessToast();
                            }

                            @Override
                            public void fail() {
                                ToastUtils.showSuccessTipAt(context, response.body().msg, 2);
                            }
                        });
                    }
                } else {
                    ToastUtils.showSuccessTipAt(context, response.body().msg, 2);
                }
            }
        });
    }

    private void showSuccessToast(){
        // The four cases cover bindType 1 or 2 with and without a prior change; bindType 0 shows
        // no toast.
        if (!isMobileChanged && (bindType == 1)) {
            ToastUtils.showSuccessTipAt(context, "密保手机绑定成功", 3);
        }else if (!isMobileChanged && (bindType == 2)){
            ToastUtils.showSuccessTipAt(context, "登录手机绑定成功", 3);
        }
        if (isMobileChanged && (bindType == 1)) {
            ToastUtils.showSuccessTipAt(context, "密保手机换绑成功", 3);
        }else if (isMobileChanged && (bindType == 2)){
            ToastUtils.showSuccessTipAt(context, "登录手机换绑成功", 3);
        }
    }

    private void saveLoginAccount(String mobile){
        // The status refresh runs before the early returns, so the activity still finishes after a
        // change even when no local account record is updated.
        fetchAccountStatus(3);
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.autotoken)) {
            return;
        }
        // Only a login-phone change ("2") for user type "1" with an auto-login token rewrites the
        // saved record. The old entry is removed under the current account name before
        // userInfo.account is switched to the new mobile. The new record keeps the password, id,
        // token, type and auto token.
        if (TextUtils.equals(actionCode,"2")&&TextUtils.equals(XYSdkPresenter.userInfo.type,"1")) {
            AccountStore accountStore = new AccountStore(context);
            accountStore.removeAccount(XYSdkPresenter.userInfo.account);
            LoginRecord loginRecord = new LoginRecord(mobile, XYSdkPresenter.userInfo.password, System.currentTimeMillis(), XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token,XYSdkPresenter.userInfo.type);
            loginRecord.setAutoToken(XYSdkPresenter.userInfo.autotoken);
            XYSdkPresenter.userInfo.account = mobile;
            accountStore.saveAccount(loginRecord);
        }
    }

    public void changeMobile(int type) {
        showLoading();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("verifyId=" + verifyId);
        stringBuilder.append("&code=" + codeView.getCodeText());
        stringBuilder.append("&uid=" + XYSdkPresenter.userInfo.id);
        stringBuilder.append("&token=" + XYSdkPresenter.userInfo.token);
        stringBuilder.append("&type=" + bindType);
        stringBuilder.append("&mobile=" + newPhone);
        stringBuilder.append("&account=" + XYSdkPresenter.userInfo.account);
        // Same fields as bindMobile plus verify_type. The verifyId here is the one that verifyCode
        // stored from its response, not the one from the first SMS request.
        stringBuilder.append("&verify_type=" + bindType);
        String encryptedSign = StringUtils.AESencryption(context, stringBuilder, "https://www.sdk-service.example/sdkv3/profile/changeMobilev2");
        Soul.<XYCommonResp<TokenOrder>>get(encryptedSign).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {

        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                dismissLoading();
                XYCommonResp<TokenOrder> xyCommonResp = response.body();
                if (response.body().isSuccess()) {
                    String json = StringUtils.AESdecrypt(xyCommonResp.result.orderNo, xyCommonResp.result.token);
                    Gson gson = new Gson();
                    final XY2BindPhone bindPhone = gson.fromJson(json, XY2BindPhone.class);
                    String status = bindPhone.status;
                    if (TextUtils.equals(status, "0")) {
                        StringUtils.islogin = bindPhone.islogin;
                        // Saving the account also triggers fetchAccountStatus, which closes the
                        // activity when the refreshed status arrives; the toast shows the server's
                        // message rather than showSuccessToast's text.
                        saveLoginAccount(newPhone);
                        isMobileChanged = true;
                        ToastUtils.showSuccessTipAt(context, response.body().msg, 3);
                    } else {
                        // A non-zero status follows the same showCode path as in bindMobile, and
                        // must likewise be numeric.
                        showCode(Integer.parseInt(status), lastCodeType, verifyId, new XY2CodeCallback() {
                            @Override
                            public void success(String code) {
                                StringUtils.islogin = bindPhone.islogin;
                                saveLoginAccount(newPhone);
                                isMobileChanged = true;
                                ToastUtils.showSuccessTipAt(context, response.body().msg, 3);
                            }

                            @Override
                            public void fail() {
                                ToastUtils.showSuccessTipAt(context, response.body().msg, 2);
                            }
                        });
                    }
                } else {
                    ToastUtils.showSuccessTipAt(context, response.body().msg, 2);
                }
            }
        });
    }

    public void verifyCode(int type) {
        showLoading();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("verifyId=" + verifyId);
        // The entered code is sent as verifyToken, with type taken from the argument, verify_type
        // from bindType, and mobile being the old number that inBindButton copied into newPhone.
        stringBuilder.append("&verifyToken=" + codeView.getCodeText());
        stringBuilder.append("&uid=" + XYSdkPresenter.userInfo.id);
        stringBuilder.append("&token=" + XYSdkPresenter.userInfo.token);
        stringBuilder.append("&type=" + type);
        stringBuilder.append("&verify_type=" + bindType);
        stringBuilder.append("&mobile=" + newPhone);
        String encryptedSign = StringUtils.AESencryption(context, stringBuilder, "https://www.sdk-service.example/sdkv3/profile/verifyCode");
        Soul.<XYCommonResp<TokenOrder>>get(encryptedSign).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {

        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                dismissLoading();
                XYCommonResp<TokenOrder> xyCommonResp = response.body();
                if (response.body().isSuccess()) {
                    String json = StringUtils.AESdecrypt(xyCommonResp.result.orderNo, xyCommonResp.result.token);
                    Gson gson = new Gson();
                    XY2BindPhone bindPhone = gson.fromJson(json, XY2BindPhone.class);
                    // The response's verifyId replaces the current one and authorises the
                    // following changeMobile call for the new number.
                    verifyId = bindPhone.verifyId;
                    // Moving to the new-number page resets the countdown so a code for the new
                    // number can be requested at once.
                    openPage(2);
                    ToastUtils.showSuccessTipAt(context, response.body().msg, 3);
                } else {
                    ToastUtils.showSuccessTipAt(context, response.body().msg, 2);
                }
            }
        });
    }

    private void fetchAccountStatus(final int type) {
        StringBuilder stringBuilder = new StringBuilder();
        // Identifies the user by token and uid alongside the bd_vid and design_id values held in
        // StringUtils.
        stringBuilder.append("bd_vid=" + StringUtils.bdVid);
        stringBuilder.append("&design_id=" + StringUtils.desginId);
        stringBuilder.append("&token=" + XYSdkPresenter.userInfo.token);
        stringBuilder.append("&uid=" + XYSdkPresenter.userInfo.id);
        String encryptedSign = StringUtils.AESencryption(this, stringBuilder, "https://www.sdk-service.example/sdkv3/profile/getUserStatus");
        Soul.<XYCommonResp<TokenOrder>>get(encryptedSign).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {

        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                XYCommonResp<TokenOrder> xyCommonResp = response.body();
                // The decrypted account status overwrites the static StringUtils fields.
                // boundPhone is read from these fields in onCreate, so the next launch of this
                // screen sees the new number. On a non-success response nothing is updated and the
                // activity stays open.
                if (response.body().isSuccess()) {
                    String json = StringUtils.AESdecrypt(xyCommonResp.result.orderNo, xyCommonResp.result.token);
                    Gson gson = new Gson();
                    XY2AccountManagement accountManagement = gson.fromJson(json, XY2AccountManagement.class);
                    StringUtils.bindPhone = accountManagement.bindPhone;
                    StringUtils.loginPhone = accountManagement.loginMobile;
                    StringUtils.pwdPhone = accountManagement.pwdPhone;
                    StringUtils.ismodify = accountManagement.ismodify;
                    StringUtils.isetpass = accountManagement.isetpass;
                    StringUtils.isbang = accountManagement.isbang;
                    StringUtils.islogin = accountManagement.islogin;
                    // The keyboard is hidden through codeView's window before finishing, so the
                    // soft input does not linger over the next screen.
                    hideKeyboard(codeView.getWindowToken());
                    XYIsBindPhoneActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating sendCodeButton after the activity is
        // destroyed.
        if (resendTimer != null)
            resendTimer.cancel();
    }

    @Override
    protected void hideKeyboard(IBinder token) {
        // After the base handling, the soft input is also hidden for each box of the code view.
        // This casts every child of codeView to EditText, so the view must hold only EditText
        // children or a ClassCastException follows.
        super.hideKeyboard(token);
        int childCount = codeView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            EditText editText = (EditText) codeView.getChildAt(index);
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
