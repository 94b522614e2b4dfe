/*
 * Runs a multi-step forgot-password dialog inside one activity. The user picks a recovery method,
 * enters an account, verifies a code sent to the bound phone, sets a new password, and is then
 * logged in with it. showStep makes one section layout visible and rebinds the single shared
 * action button to that step's request, while stepHistory records visited steps so the back icon
 * and the system back key return to the previous one. The account, phone and password fields carry
 * data from step to step, and each server reply is AES-decrypted from its result orderNo and token
 * and parsed with Gson. Once the password is set, verifyRiskControl either queues the login
 * message on pollHandler directly or runs a risk check or slider captcha first; that delayed
 * message performs the login and closes the screen.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.Interface.XYResultCallback;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYOther;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.RiskCheckResult;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.RiskControlManager;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.xy.common.xysdk.widget.CharLimitInputFilter;
import com.xy.common.xysdk.widget.AccountStore;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 忘记密码页面
 */
public class XYForgetPWActivity extends BaseControlActivity {
    /**
     * The view fields are all assigned once in findViews. The five step sections among them are
     * shown one at a time by showStep, and the rest are styled once in applyTheme.
     */
    private LinearLayout mainLayout, accountLayout, passwordLayout, selfHelpButton, manualButton, appButton, inputAccountLayout, selectLayout;
    private View fillView1, fillView2, backgroundView, dialogView;
    private ImageView backIcon, closeIcon, phoneSelectIcon, manualSelectIcon, appSelectIcon, lockIcon, eyeIcon, accountIcon;
    private TextView titleText, actionButton, tipSelectText, phoneSelectText, manualSelectText, appSelectText, tipAccountText,
            passText, accountText, statusText, phoneText, sendCodeText, securityText, setPasswordAccountText, lowStrengthText, middleStrengthText,
            highStrengthText, safeText, resetText, loggingInText, changeAccountText;
    private EditText accountEdit, passwordEdit;
    private RelativeLayout topLayout, verifyLayout, passwordInputLayout, successLayout;
    /**
     * The code input view. hideKeyboard treats each of its children as an EditText, and its
     * completion listener can submit the code without the action button being pressed.
     */
    private XY_CodeView codeView;
    private View line1View, line2View;
    /**
     * Set from the getUserMobile reply: true on success and false on error number 204. showStep
     * reads it when rendering the verify step to choose between the code input and the unbound
     * notice. It is a boxed Boolean, so it is unboxed at that check.
     */
    private Boolean hasBoundPhone = false;
    /**
     * The account as typed and trimmed, stored when the account step's button is pressed. It is
     * shown unencoded on the verify and password steps, and each request encodes it separately.
     */
    private String account = "";
    /**
     * The bound phone number from the getUserMobile reply. It is sent with the authCode requests
     * and shown masked through StringUtils.settingphone.
     */
    private String phone = "";
    /**
     * The new password as typed and trimmed, stored on the password step. The success step,
     * verifyRiskControl and the delayed login in pollHandler all read it from here, so it must be
     * set before the success step runs.
     */
    private String password = "";
    /**
     * Created lazily on the first showOpenAppDialog call and reused on every later call.
     */
    private AlertDialog openAppDialog;
    private RelativeLayout dialogBackLayout, dialogContentLayout;
    /**
     * These step ids are used as case labels in showStep, so they must stay constant expressions.
     * Their values are only compared and stored in stepHistory, never used as indexes.
     */
    private final int stepSelect = 1;//选择
    private final int stepAccount = 2;//输入账号
    private final int stepVerify = 3;//手机验证
    private final int stepPassword = 4;//设置新密码
    private final int stepSuccess = 5;//提交成功

    //当前步骤
    private int currentStep = 0;
    //步骤历史记录，用于返回时回到上一页
    private ArrayList<Integer> stepHistory = new ArrayList<>();

    /**
     * A shared 60-second resend cooldown that ticks once per second. It restarts after each
     * successful code send, and the account step reads the label it writes to decide whether
     * another lookup is allowed.
     */
    CountDownTimer resendTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeText.setClickable(false);
            // The cast binds before the division, so the long is narrowed to int first and then
            // divided. For example, 59400 ms becomes 59400 / 1000 = 59, and every value this 60000
            // ms timer produces fits in an int.
            sendCodeText.setText((int) millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            // The account step compares against this exact text, so any change here needs the
            // matching change in that check.
            sendCodeText.setText("重发验证码");
            sendCodeText.setClickable(true);
        }
    };
    /**
     * Handles message 0, which verifyRiskControl, submitSlidingCaptcha and onActivityResult queue
     * 3000 ms ahead. Each delivery sends one login request with the stored account and new
     * password, and nothing here queues another. Every sender removes any pending message 0 first,
     * so at most one login waits at a time, and the switch-account button removes it before
     * leaving.
     */
    private Handler pollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // expected to run and the encoded password replaces the empty default.
            String encodedPassword = "";
            try {
                encodedPassword = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            StringBuilder data = new StringBuilder();
            // Each field is prefixed with '&'. StringUtils.AESencryption receives the builder
            // together with the login endpoint, and its result is what Soul.get requests.
            data.append("&account=" + XYPayCenter.encode(account))
                    .append("&password=" + encodedPassword)
                    .append("&bd_vid=" + StringUtils.bdVid)
                    .append("&design_id=" + StringUtils.desginId);
            Soul.get(StringUtils.AESencryption(XYForgetPWActivity.this, data, "https://api.sdk.example/sdkv3/account/login"))
                    .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
                    }, XYForgetPWActivity.this) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                            XYCommonResp<TokenOrder> responseBean = response.body();
                            // On success, the reply's orderNo and token are passed to AESdecrypt.
                            // The decrypted JSON replaces the shared XYSdkPresenter.userInfo, and
                            // then the local account, password and type "0" overwrite the matching
                            // fields.
                            if (response.body().isSuccess()) {
                                String result = StringUtils.AESdecrypt(responseBean.result.orderNo, responseBean.result.token);
                                XYSdkPresenter.userInfo = new Gson().fromJson(result, XYUserInfo.class);
                                XYSdkPresenter.userInfo.account = account;
                                XYSdkPresenter.userInfo.password = password;
                                XYSdkPresenter.userInfo.type = "0";
                                // A status other than "0" is parsed as an int and passed to
                                // showCode with the verifyId, and login completes only in that
                                // call's success callback. A status of "0" completes login at
                                // once.
                                if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                    showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0,
                                            XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                                @Override
                                                public void success(String data) {
                                                    // Login is finished through XYLoginCenter with the
                                                    // shared userInfo, and then this screen closes.
                                                    XYLoginCenter.instance().handleLoginSuccess(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                                                    finish();
                                                }

                                                @Override
                                                public void fail() {
                                                    // After a failed extra check, the next screen
                                                    // depends on saved accounts. With at least one
                                                    // stored account the change-account screen opens;
                                                    // with none, the login dialog opens with code 2. In
                                                    // both cases this screen finishes.
                                                    if (new AccountStore(XYForgetPWActivity.this).loadAccounts().size() > 0) {
                                                        startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                                                    } else {
                                                        startActivity(new Intent(XYForgetPWActivity.this, XYLoginDialogActivity.class).putExtra("code", 2));
                                                    }
                                                    finish();
                                                }
                                            });
                                } else {
                                    XYLoginCenter.instance().handleLoginSuccess(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                                    finish();
                                }
                            } else {
                                // A server-side failure shows the server message and hands the
                                // user to the change-account screen instead of retrying.
                                ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, response.body().msg, 2);
                                finish();
                                startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                            }
                        }

                        @Override
                        public void onError(Response<XYCommonResp<TokenOrder>> response) {
                            // A transport error also lands on the change-account screen, with no
                            // message shown from this code.
                            finish();
                            startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                        }
                    });
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler. The login request has already been sent by this point.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before applyTheme and bindListeners, because both use the view fields
        // it fills. The layout is looked up by name through ResourceIdResolver rather than through
        // a generated constant.
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "activity_xyforget_pw"));
        findViews();
        applyTheme();
        bindListeners();
    }

    /**
     * 事件绑定
     */
    private void bindListeners() {
        //自助找回
        selfHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-selfHelp", "1");
                // goToStep only forwards to showStep(…, false), so this click pushes
                // stepAccount onto the history.
                goToStep(stepAccount);
            }
        });
        //人工申诉
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-support", "1");
                // The manual-appeal path does not finish this screen, so it stays in the back
                // stack beneath the service screen.
                startActivity(new Intent(XYForgetPWActivity.this, XYServiceActivity.class));
            }
        });
        //APP提交申诉
        appButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-app", "1");
                // The installed check scans the installed package list. When the package is found,
                // a confirmation dialog offers to launch the app; otherwise the download help page
                // opens. Each branch also sends its own click event.
                if (isPackageInstalled("com.xy.mobiletoken")) {
                    //点
                    StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "VipAppInstalled-installed", "1");
                    showOpenAppDialog();
                } else {
                    //点
                    StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "VipAppInstalled-null", "1");
                    // When the app is not installed, getAppHelp opens the help page for this tag.
                    // The open dialog falls back to the same tag when the app cannot be launched.
                    XYLoginCenter.instance().getAppHelp(XYForgetPWActivity.this, "ForgetVipApp_Android");//去下载
                }
            }
        });
        //返回键
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same pop logic as onBackPressed: read the second-to-last entry, drop
                // the last one, and redisplay without pushing. For example, history [1, 2, 3]
                // shows step 2 and leaves [1, 2]; with only [1] left, the screen finishes.
                if (stepHistory != null && stepHistory.size() > 1) {
                    int previousStep = stepHistory.get(stepHistory.size() - 2);
                    stepHistory.remove(stepHistory.size() - 1);
                    showStep(previousStep, true);
                } else {
                    finish();
                }
            }
        });
        //发送验证码
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend button passes type 2 and empty strings to sendMobileCode. On success
                // the code boxes are cleared, focus returns to the first box, and the cooldown
                // restarts at 60 seconds. A failure leaves the label and timer unchanged.
                sendMobileCode(account, phone, 2, "", "", "", "", new XY2CodeCallback() {
                    @Override
                    public void success(String data) {
                        codeView.clearCode();
                        codeView.setFocus(0);
                        // cancel clears any pending ticks before start restarts the full 60
                        // seconds, so only one countdown drives the label.
                        resendTimer.cancel();
                        resendTimer.start();
                    }

                    @Override
                    public void fail() {

                    }
                });
            }
        });
        //切换账号
        changeAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing pending message 0 stops a queued login from running after the user has
                // chosen to switch accounts.
                pollHandler.removeMessages(0);
                startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                finish();
            }
        });
        //密码可见
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the current visibility as a Boolean, which applyTheme must set
                // before any click. A false tag means hidden, so the click shows the text with the
                // open-eye icon; a true tag hides it again.
                if (!((Boolean) eyeIcon.getTag())) {
                    eyeIcon.setImageBitmap(AssetImageLoader.loadBitmap(XYForgetPWActivity.this, "xyyou2_eyesopen.png"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeIcon.setTag(true);
                } else {
                    eyeIcon.setImageBitmap(AssetImageLoader.loadBitmap(XYForgetPWActivity.this, "xyyou2_eyesclosed.png"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeIcon.setTag(false);
                }
                // Moves the caret to the end of the text after the transformation method is
                // swapped.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });

        //验证码
        codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String content) {
                // Runs when the code view reports completion. Content shorter than 6 characters is
                // rejected with a toast and no request is sent. Otherwise it sends the same
                // authCode request as the verify step's action button, so a completed entry
                // advances without a button press.
                if (TextUtils.isEmpty(content) || content.length() < 6) {
                    ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, "短信验证码错误", 2);
                } else {
                    showLoading();
                    StringBuilder data = new StringBuilder();
                    data.append("&account=" + XYPayCenter.encode(account))
                            .append("&mobile=" + phone)
                            .append("&code=" + content);
                    Soul.get(StringUtils.AESencryption(XYForgetPWActivity.this, data, "https://api.sdk.example/sdkv3/profile/authCode"))
                            .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
                            }, XYForgetPWActivity.this) {
                                @Override
                                public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                                    dismissLoading();
                                    XYCommonResp<TokenOrder> responseBean = response.body();
                                    // The decrypted reply's status decides whether showCode must
                                    // pass first. The password step is reached from showCode's
                                    // success, or directly when the status is "0". A failed
                                    // showCode leaves the user on the verify step.
                                    if (response.body().isSuccess()) {
                                        String result = StringUtils.AESdecrypt(responseBean.result.orderNo, responseBean.result.token);
                                        XY2BindPhone bindPhoneInfo = new Gson().fromJson(result, XY2BindPhone.class);
                                        if (!TextUtils.equals(bindPhoneInfo.status, "0")) {
                                            showCode(Integer.parseInt(bindPhoneInfo.status), 0, bindPhoneInfo.verifyId, new XY2CodeCallback() {
                                                @Override
                                                public void success(String data) {
                                                    goToStep(stepPassword);
                                                }

                                                @Override
                                                public void fail() {

                                                }
                                            });
                                        } else {
                                            goToStep(stepPassword);
                                        }
                                    } else {
                                        ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, response.body().msg, 2);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * 主题样式设置
     */
    private void applyTheme() {
        // Seeds the history with the method-choice step without calling showStep. The first
        // forward step therefore gives [1, 2], and back from there returns to the choice.
        // currentStep stays 0 until that first goToStep.
        stepHistory.add(stepSelect);
        // Unless assetDir is "xy3default/", the background is sized to the little-dialog
        // dimensions here. showStep resizes it on every later step.
        if (!TextUtils.equals("xy3default/", AssetImageLoader.assetDir)) {
            ViewStyles.setSizedBackground(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        }
        mainLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        // The button uses the image asset when it loads, and otherwise a rounded drawable in the
        // theme's main color.
        if (AssetImageLoader.loadBitmapFromAssets(this, "xyyou2_clickbutton.png") != null) {
            ViewStyles.setSizedBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            actionButton.setBackground(ViewStyles.createSizedCornerDrawable(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        ViewStyles.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);

        inputAccountLayout.setBackground(AssetImageLoader.loadDrawable(this, "xyyou2_inputbox_bg.png"));
        passwordInputLayout.setBackground(AssetImageLoader.loadDrawable(this, "xyyou2_inputbox_bg.png"));

        backIcon.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_gray_back.png"));
        closeIcon.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
        phoneSelectIcon.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_phone_forget.png"));
        manualSelectIcon.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_artificial_forget.png"));
        appSelectIcon.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_app_forget.png"));
        lockIcon.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_lock.png"));
        accountIcon.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou3_forgetpw_account.png"));

        // The eye first starts in the hidden state, but the block below switches it to shown. The
        // screen therefore opens with the password visible and the tag true, and the click handler
        // reads that final tag.
        eyeIcon.setTag(false);
        eyeIcon.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_eyesclosed.png"));
        backIcon.setVisibility(View.VISIBLE);

        //文本
        ViewStyles.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(tipSelectText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(phoneSelectText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyles.setTextStyle(manualSelectText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyles.setTextStyle(appSelectText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyles.setTextStyle(tipAccountText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(passText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyles.setTextStyle(accountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(statusText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyles.setTextStyle(phoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(sendCodeText, XYTheme.buttonSize, XYTheme.mainColor);//重发验证码
        ViewStyles.setTextStyle(setPasswordAccountText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyles.setTextStyle(safeText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(securityText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(resetText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyles.setTextStyle(loggingInText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyles.setTextStyle(changeAccountText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyles.setTextStyle(accountEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyles.setTextStyle(passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);

        line1View.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        line2View.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        // setFilters replaces any filters declared on the field in the layout.
        passwordEdit.setFilters(new InputFilter[]{new CharLimitInputFilter(20, 0)});

        //密码可见
        eyeIcon.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_eyesopen.png"));
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        eyeIcon.setTag(true);

        //页面
        titleText.setText("忘记密码");
        // The app-appeal option is forced visible and both filler views are removed, whatever the
        // layout declares.
        appButton.setVisibility(View.VISIBLE);
        fillView1.setVisibility(View.GONE);
        fillView2.setVisibility(View.GONE);
    }

    /**
     * 获取控件
     */
    private void findViews() {
        // Every view is looked up by resource name, so each name here must exist in
        // activity_xyforget_pw for the later styling and listener calls to find a view.
        backgroundView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_view_bg_forgetPW"));
        mainLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_ll_mainui_forgetpw"));
        actionButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_btn_action_forgetpw"));
        topLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_layout_top_forgetpw"));
        titleText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_title"));
        closeIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_close"));
        backIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_query_back"));
        selectLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_ll_select_forgetpw"));
        accountLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_ll_account_forgetpw"));
        verifyLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_rl_verify_forgetpw"));
        passwordLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_ll_password_forgetpw"));
        inputAccountLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_ll_inputaccount_forgetpw"));
        successLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_rl_succ_forgetpw"));

        tipSelectText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_tipselect_forgetpw"));
        phoneSelectText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_phoneselect_forgetpw"));
        manualSelectText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_rengongselect_forgetpw"));
        appSelectText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_appselect_forgetpw"));
        phoneSelectIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_phoneselect_forgetpw"));
        manualSelectIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_rengongelect_forgetpw"));
        appSelectIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_appselect_forgetpw"));

        tipAccountText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_tipaccount_forgetpw"));
        passText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_tongguo_forgetpw"));
        accountText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_showaccount_forgetpw"));
        statusText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_status_forgetpw"));
        phoneText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_phone_forgetpw"));
        sendCodeText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_send_forgetpw"));
        codeView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_cv_code_forgetpw"));

        securityText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_anquan_forgetpw"));
        setPasswordAccountText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_accountsetpw_forgetpw"));
        lockIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_lock_forgetpw"));
        eyeIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_eye_forgetpw"));
        lowStrengthText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_low_forgetpw"));
        middleStrengthText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_middle_forgetpw"));
        highStrengthText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_high_forgetpw"));

        safeText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_showsafe_forgetpw"));
        resetText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_chongzhi_forgetpw"));
        loggingInText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tv_logining_forgetpw"));

        changeAccountText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_btn_changeAccount_forgetpw"));

        accountIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_accounticon_forgetpw"));

        selfHelpButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_btn_zizhu_forgetpw"));
        manualButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_btn_rengong_forgetpw"));
        appButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_btn_app_forgetpw"));

        fillView1 = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tianchong1_forgetpw"));
        fillView2 = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_tianchong2_forgetpw"));
        accountEdit = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_et_account_forgetpw"));
        passwordInputLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_rl_password_forgetpw"));
        passwordEdit = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_et_password_login"));
        line1View = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_v_line1_forgetpw"));
        line2View = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_v_line2_forgetpw"));
    }

    /**
     * 切换到对应界面并记录步骤历史
     *
     * @param targetStep 目标步骤
     */
    private void goToStep(int targetStep) {
        // Forward navigation pushes the step, so the back icon and back key can return from the
        // step shown next to this one.
        showStep(targetStep, false);
    }

    /**
     * 根据step显示对应界面
     */
    private void showStep(int step, boolean fromBack) {
        // 记录步骤历史（如果不是返回操作）
        if (!fromBack) {
            // Only forward moves push. A back move has already removed its entry, so pushing here
            // would duplicate the step it returns to.
            stepHistory.add(step);
        }
        currentStep = step;
        // Every call first hides all five sections, shows the top bar and action button, hides the
        // close and back icons, and resets the title. Each case then turns on only what its step
        // needs, so sections never stack.
        topLayout.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        titleText.setText("忘记密码");
        // A value outside 1 to 5 matches no case. It leaves every section hidden, with only the
        // top bar and action button shown.
        switch (step) {
            case stepSelect:
                //选择忘记密码方式
                ViewStyles.setSizedBackground(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                selectLayout.setVisibility(View.VISIBLE);
                // The choice step has no action button, because the three option rows handle their
                // own clicks.
                actionButton.setVisibility(View.GONE);
                backIcon.setVisibility(View.VISIBLE);
                break;
            case stepAccount:
                //输入密保账户名
                ViewStyles.setSizedBackground(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                accountLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                // The shared action button gets a new listener each time this step is shown, which
                // replaces the listener of whichever step was shown before.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点
                        StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetAccountFind", "1");
                        account = accountEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(account)) {
                            ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, "请输入账号", 2);
                        } else {
                            //判断60秒限制
                            if (!TextUtils.equals("重发验证码", sendCodeText.getText().toString())) {
                                // The lookup is allowed only when the resend label shows the text
                                // that onFinish writes. While the cooldown runs, the label shows a
                                // countdown, so pressing again within 60 seconds of a code send
                                // only shows this toast.
                                ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, "操作频繁，请一分钟后再试", 1);
                            } else {
                                //网络请求
                                showLoading();
                                String encodedAccount = "";
                                try {
                                    encodedAccount = URLEncoder.encode(account, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                StringBuilder data = new StringBuilder();
                                // The account field stays raw for the screen; this screen's
                                // requests URL-encode it.
                                data.append("&account=" + encodedAccount);
                                Soul.get(StringUtils.AESencryption(XYForgetPWActivity.this, data, "https://api.sdk.example/sdkv3/profile/getUserMobile"))
                                        .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
                                        }, XYForgetPWActivity.this) {
                                            @Override
                                            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                                                dismissLoading();
                                                XYCommonResp<TokenOrder> responseBean = response.body();
                                                // A successful reply means a bound phone: phone and
                                                // hasBoundPhone are stored, the verify step is
                                                // shown, and a code is sent straight away. Error
                                                // number 204 shows the verify step in its unbound
                                                // form without sending anything. Any other error
                                                // only shows the server message.
                                                if (response.body().isSuccess()) {
                                                    // 绑定了自己的手机
                                                    String result = StringUtils.AESdecrypt(responseBean.result.orderNo, responseBean.result.token);
                                                    XYOther mobileInfo = new Gson().fromJson(result, XYOther.class);
                                                    // phone must be set before goToStep, because
                                                    // the verify step renders it right away.
                                                    phone = mobileInfo.mobile;
                                                    hasBoundPhone = true;
                                                    goToStep(stepVerify);//验证码页面
                                                    //发送验证码
                                                    sendMobileCode(account, phone, 2, "", "", "", "", new XY2CodeCallback() {
                                                        @Override
                                                        public void success(String data) {
                                                            codeView.clearCode();
                                                            codeView.setFocus(0);
                                                            resendTimer.cancel();
                                                            resendTimer.start();
                                                        }

                                                        @Override
                                                        public void fail() {

                                                        }
                                                    });
                                                } else if (TextUtils.equals(response.body().errNo, "204")) {
                                                    //未绑定手机
                                                    hasBoundPhone = false;
                                                    goToStep(stepVerify);//验证码页面
                                                } else {
                                                    ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, response.body().msg, 2);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                });
                break;
            case stepVerify:
                //手机验证
                ViewStyles.setSizedBackground(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");

                // accountText always shows the typed account. Everything else on this step depends
                // on hasBoundPhone as set by the last lookup.
                verifyLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                accountText.setText(account);
                if (hasBoundPhone) {
                    statusText.setText("密保手机验证");
                    phoneText.setText(StringUtils.settingphone(phone));
                    sendCodeText.setVisibility(View.VISIBLE);
                    codeView.clearCode();
                    codeView.setVisibility(View.VISIBLE);
                    codeView.setFocus(0);
                    actionButton.setText("完成验证");
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    //未绑定手机
                    statusText.setText("该账号未绑定手机");
                    // setText with an int treats the value as a string resource id, so the notice
                    // comes from the xyyou2_bindPhone_tip string.
                    phoneText.setText(ResourceIdResolver.getIdentifier(this, "string", "xyyou2_bindPhone_tip"));
                    sendCodeText.setVisibility(View.GONE);
                    codeView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                }
                // The listener is set in both branches, but the button is hidden in the unbound
                // branch, so it can only be pressed when a phone is bound.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the code view directly, so the button works even if the completion
                        // listener has not fired. Fewer than 6 characters are rejected before any
                        // request is sent.
                        String code = codeView.getCodeText();
                        if (TextUtils.isEmpty(code) || code.length() < 6) {
                            ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, "请输入验证码", 2);
                        } else {
                            //网络请求
                            showLoading();

                            StringBuilder data = new StringBuilder();
                            data.append("&account=" + XYPayCenter.encode(account))
                                    .append("&mobile=" + phone)
                                    .append("&code=" + code);
                            Soul.get(StringUtils.AESencryption(XYForgetPWActivity.this, data, "https://api.sdk.example/sdkv3/profile/authCode"))
                                    .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
                                    }, XYForgetPWActivity.this) {
                                        @Override
                                        public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                                            dismissLoading();
                                            XYCommonResp<TokenOrder> responseBean = response.body();
                                            if (response.body().isSuccess()) {
                                                String result = StringUtils.AESdecrypt(responseBean.result.orderNo, responseBean.result.token);
                                                XY2BindPhone bindPhoneInfo = new Gson().fromJson(result, XY2BindPhone.class);
                                                if (!TextUtils.equals(bindPhoneInfo.status, "0")) {
                                                    showCode(Integer.parseInt(bindPhoneInfo.status), 0, bindPhoneInfo.verifyId, new XY2CodeCallback() {
                                                        @Override
                                                        public void success(String data) {
                                                            goToStep(stepPassword);
                                                        }

                                                        @Override
                                                        public void fail() {

                                                        }
                                                    });
                                                } else {
                                                    goToStep(stepPassword);
                                                }
                                            } else {
                                                ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, response.body().msg, 2);
                                            }
                                        }
                                    });
                        }
                    }
                });
                break;

            case stepPassword:
                //设置新密码
                titleText.setText("设置新密码");
                // The field is cleared and refocused every time this step is shown, including a
                // return by back, so no earlier entry carries over.
                passwordEdit.setText("");
                setPasswordAccountText.setText("登录账号：" + account);
                passwordEdit.setFocusable(true);
                passwordEdit.setFocusableInTouchMode(true);
                passwordEdit.requestFocus();
                // Hooks the three strength labels and safeText to the password field. This runs
                // every time the step is shown.
                ViewStyles.bindPasswordStrength(this, passwordEdit, lowStrengthText, middleStrengthText, highStrengthText, safeText);
                ViewStyles.setSizedBackground(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                passwordLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed text goes into the password field first, because the success
                        // step and the later login read it from there, not from the edit box.
                        password = passwordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, "请输入密码", 2);
                        } else {
                            //网络请求
                            showLoading();
                            String encodedPassword = "";
                            try {
                                encodedPassword = URLEncoder.encode(password, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            StringBuilder data = new StringBuilder();
                            data.append("&account=" + XYPayCenter.encode(account))
                                    .append("&password=" + encodedPassword);
                            // pwdSet receives the account encoded by XYPayCenter.encode and the
                            // password URL-encoded.
                            Soul.get(StringUtils.AESencryption(XYForgetPWActivity.this, data, "https://api.sdk.example/sdkv3/profile/pwdSet"))
                                    .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
                                    }, XYForgetPWActivity.this) {
                                        @Override
                                        public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                                            dismissLoading();
                                            XYCommonResp<TokenOrder> responseBean = response.body();
                                            if (response.body().isSuccess()) {
                                                String result = StringUtils.AESdecrypt(responseBean.result.orderNo, responseBean.result.token);
                                                XY2BindPhone bindPhoneInfo = new Gson().fromJson(result, XY2BindPhone.class);
                                                // A status other than "0" routes through showCode
                                                // before the success step, as in the earlier steps.
                                                // A failed showCode keeps the user on the password
                                                // step.
                                                if (!TextUtils.equals(bindPhoneInfo.status, "0")) {
                                                    showCode(Integer.parseInt(bindPhoneInfo.status), 0, bindPhoneInfo.verifyId, new XY2CodeCallback() {
                                                        @Override
                                                        public void success(String data) {
                                                            goToStep(stepSuccess);
                                                        }

                                                        @Override
                                                        public void fail() {

                                                        }
                                                    });
                                                } else {
                                                    goToStep(stepSuccess);
                                                }
                                            } else {
                                                ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, response.body().msg, 2);
                                            }
                                        }
                                    });
                        }
                    }
                });
                break;

            case stepSuccess:
                //提交成功
                //关闭之前的activity
                Intent intent = new Intent("activity_control");
                // Broadcasts the activity_control action with close_all set to 2 so that screens
                // listening for it close, before the success layout is shown.
                intent.putExtra("close_all", 2);
                sendBroadcast(intent);
                // The success step returns to the little-dialog size used by the choice step; the
                // account, verify and password steps use the big size.
                ViewStyles.setSizedBackground(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                successLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                // Hiding the top bar and action button leaves only the success layout, and
                // onBackPressed ignores the key at this step. verifyRiskControl then runs with
                // type 2 to decide when the login message is queued.
                actionButton.setVisibility(View.GONE);

                //开始轮询
                verifyRiskControl(account, password, 2);
                break;
        }

    }

    private void showOpenAppDialog() {
        // Built once. dialogView and the two layout fields are set only inside this block, and
        // later calls reuse them.
        if (openAppDialog == null) {
            openAppDialog = new AlertDialog.Builder(this).create();

            dialogView = LayoutInflater.from(this).inflate(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog_select"), null);
            TextView contentText = dialogView.findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
            TextView okButton = dialogView.findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
            TextView cancelButton = dialogView.findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
            ViewStyles.setTextStyle(contentText, XYTheme.loginTipSize, XYTheme.primaryColor);
            dialogBackLayout = dialogView.findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_dialog_back"));
            dialogContentLayout = dialogView.findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_lly_content_dialog"));
            //设置两个按钮
            okButton.setText("取消");
            cancelButton.setText("打开");
            ViewStyles.setTextStyle(cancelButton, XYTheme.buttonSize, XYTheme.buttonColor);
            okButton.setBackground(ViewStyles.createCornerDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyles.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.mainColor);
            cancelButton.setBackground(ViewStyles.createSizedCornerDrawable(this, cancelButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
            contentText.setText("是否打开“Nova游戏会员”APP ？");
            //绑定事件
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLaunchIntentForPackage returns null if the installed app has no launcher
                    // entry or is disabled; it then cannot be opened, and the help page shows as
                    // when it is not installed.
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.xy.mobiletoken");
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        XYLoginCenter.instance().getAppHelp(XYForgetPWActivity.this, "ForgetVipApp_Android");
                    }
                    openAppDialog.dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppDialog.dismiss();
                }
            });

        }
        // show() is called before setContentView, and the content view and both backgrounds are
        // reapplied on every call, including reuses of the cached dialog.
        openAppDialog.show();
        openAppDialog.setContentView(dialogView);
        ViewStyles.setSizedBackground(this, dialogBackLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        dialogContentLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, dialogContentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
    }

    //判断App是否被安装
    private boolean isPackageInstalled(String packageName) {
        // getInstalledPackages is called with no extra info flags. A null list leaves the name
        // list empty, so the method returns false; otherwise it returns whether the given name is
        // among those the package manager lists.
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List pName = new ArrayList();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);

    }

    //用于处理物理返回键
    @Override
    public void onBackPressed() {

        //成功页面屏蔽返回键
        if (currentStep == stepSuccess) {
            // The success step ignores the back key entirely, which leaves the queued login flow
            // to finish the screen.
            return;
        }
        //定义返回逻辑，根据历史栈返回上一步
        if (stepHistory != null && stepHistory.size() > 1) {
            // For example, history [1, 2, 3, 4] shows step 3 and leaves [1, 2, 3].
            int previousStep = stepHistory.get(stepHistory.size() - 2);
            stepHistory.remove(stepHistory.size() - 1);
            showStep(previousStep, true);
        } else {
            // With only the seeded choice step left, back leaves the activity in the default way.
            super.onBackPressed();
        }
    }

    /**
     * 回收键盘
     *
     * @param token
     */
    @Override
    protected void hideKeyboard(IBinder token) {
        // After the base handling, each child of the code view is cast to EditText and the soft
        // keyboard for its window is hidden. The cast requires the code view to hold only EditText
        // children.
        super.hideKeyboard(token);
        //回收验证码键盘
        for (int i = 0; i < codeView.getChildCount(); i++) {
            EditText editText = (EditText) codeView.getChildAt(i);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

    }

    /*
     **轮询
     */
    private void verifyRiskControl(String account, String pwd, int type) {
        //判断风控状态
        if (XYSdkPresenter.settings != null && TextUtils.equals("1", XYSdkPresenter.settings.risk_control_status)) {
            //判断type类型
            try {
                // risk_control_select must be a JSON array string. Each entry is compared as a
                // string with the type, so type 2 matches either "2" or the number 2. For example,
                // [1, 3] has no match, so the login is queued after 3000 ms without any check.
                JSONArray jsonArray = new JSONArray(XYSdkPresenter.settings.risk_control_select);
                boolean isHave = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    String index = jsonArray.optString(i);
                    if (TextUtils.equals("" + type, index)) {
                        isHave = true;
                    }
                }
                if (!isHave) {
                    //不存在
                    pollHandler.removeMessages(0);
                    pollHandler.sendEmptyMessageDelayed(0, 3000);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse error queues the login without a check, exactly as when the type is
                // absent from the list.
                pollHandler.removeMessages(0);
                pollHandler.sendEmptyMessageDelayed(0, 3000);
                return;
            }

            // With risk control on and the type listed, the platform string selects the check.
            // This branch delegates to RiskControlManager with both credentials encoded, the next
            // branch uses the slider captcha, and any other value queues the login directly.
            if (TextUtils.equals("shumei", XYSdkPresenter.settings.risk_control_plat)) {
                RiskControlManager.getInstance().checkRisk(XYForgetPWActivity.this, XYPayCenter.encode(account), XYPayCenter.encode(pwd), XYSdkPresenter.settings.risk_control_plat, type, new RiskControlManager.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // A passed check queues the login after 3000 ms.
                        pollHandler.removeMessages(0);
                        pollHandler.sendEmptyMessageDelayed(0, 3000);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // An error only shows its message, and no login is queued from this
                        // callback.
                        ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, msg, 2);
                    }

                    @Override
                    public void onStep(int step) {
                        switch (step) {
                            // Step 1 opens the login dialog with code 9. Step 2 first requests a
                            // phone code and then opens the dialog with code 10. Both use request
                            // 10022, whose result onActivityResult handles, and any other step
                            // value does nothing.
                            case 1:
                                startActivityForResult(new Intent(XYForgetPWActivity.this, XYLoginDialogActivity.class).putExtra("code", 9).putExtra("isFromForgetPW", true), 10022);
                                break;
                            case 2:
                                RiskControlManager.getInstance().sendMobileCode(XYForgetPWActivity.this, new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
                                }, XYForgetPWActivity.this) {
                                    @Override
                                    public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                                        super.onSuccess(response);
                                        // The dialog opens only if the code request succeeded;
                                        // otherwise the server message is shown as a plain Toast.
                                        if (response.body().isSuccess()) {
                                            startActivityForResult(new Intent(XYForgetPWActivity.this, XYLoginDialogActivity.class).putExtra("code", 10).putExtra("isFromForgetPW", true), 10022);
                                        } else {
                                            Toast.makeText(XYForgetPWActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                break;
                        }
                    }
                });
            } else if (TextUtils.equals("xy", XYSdkPresenter.settings.risk_control_plat)) {
                //图片验证码
                if (XYSdkPresenter.XY2Pics == null || XYSdkPresenter.XY2Pics.pics.size() <= 0) {
                    // When no captcha pictures are loaded, because XY2Pics is null or its list is
                    // empty, the login is queued without a slider.
                    pollHandler.removeMessages(0);
                    pollHandler.sendEmptyMessageDelayed(0, 3000);
                } else {
                    // The slider result comes back through the static
                    // StringUtils.xy2SlidingCallback. It is assigned here and forwards the slide
                    // time and both values to submitSlidingCaptcha with the same type and
                    // credentials.
                    XYLoginCenter.instance().swipCaptcha(XYForgetPWActivity.this);
                    StringUtils.xy2SlidingCallback = new XYResultCallback() {
                        @Override
                        public void onResult(int sTime, String sValue, String mValue) {
                            //滑动验证码接口
                            submitSlidingCaptcha(type, account, pwd, sTime, sValue, mValue);
                        }
                    };
                }
            } else {
                pollHandler.removeMessages(0);
                pollHandler.sendEmptyMessageDelayed(0, 3000);
            }
        } else {
            // When risk control is off or the settings are missing, the login is queued after 3000
            // ms with no check.
            pollHandler.removeMessages(0);
            pollHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    //滑动完成 回调
    private void submitSlidingCaptcha(int type, String account, String pwd, int sTime, String sValue, String mValue) {
        //网络请求 滑动验证码接口
        StringBuilder data = new StringBuilder();
        // Sends the encoded account, the active platform string and the three slider values to
        // captchaVerify. The reply is decrypted like the others and read as a RiskCheckResult.
        data.append("&account=" + XYPayCenter.encode(account))
                .append("&plat=" + XYSdkPresenter.settings.risk_control_plat)
                .append("&sliding_time=" + sTime)
                .append("&sliding_value=" + sValue)
                .append("&m_value=" + mValue);
        Soul.get(StringUtils.AESencryption(this, data, "https://api.sdk.example/sdkv3/account/captchaVerify")).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                if (response.body().isSuccess()) {
                    //轮询
                    XYCommonResp<TokenOrder> responseBean = response.body();
                    String result = StringUtils.AESdecrypt(responseBean.result.orderNo, responseBean.result.token);
                    RiskCheckResult checkResult = new Gson().fromJson(result, RiskCheckResult.class);

                    // Only a riskLevel of "PASS" queues the login. Any other level, or a failed
                    // reply, shows the server message and queues nothing.
                    if (TextUtils.equals("PASS", checkResult.riskLevel)) {
                        pollHandler.removeMessages(0);
                        pollHandler.sendEmptyMessageDelayed(0, 3000);
                    } else {
                        ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, response.body().msg, 2);
                    }
                } else {
                    ToastUtils.showSuccessTipAt(XYForgetPWActivity.this, response.body().msg, 2);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10022 comes from the risk-check dialogs opened in onStep. Only result code 22001
        // queues the login; any other result leaves nothing queued.
        if (requestCode == 10022) {
            if (resultCode == 22001) {
                //轮询
                pollHandler.removeMessages(0);
                pollHandler.sendEmptyMessageDelayed(0, 3000);
            }
        }

    }
}
